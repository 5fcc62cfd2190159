/*
 * Actionbar variant of PlayFulBetSpecialButton. Each constructor clears the child views and
 * inflates spelcialbutton_actionbar_cell through the activity returned by
 * MasterActivity.getActivity(). It then runs the pressed-state setup, which ends with the
 * actionbar background. If any of this throws, one retry is posted 500 ms later, guarded by
 * allowReload.
 */
package widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.galvedex.LogBZ;
import com.mibezo.mobile_application.R;

import utils.MasterActivity;

public class PlayFulBetSpecialActionbarButton extends PlayFulBetSpecialButton{

    public PlayFulBetSpecialActionbarButton(Context context) {
        super(context);
        configTypeface();
    }

    public PlayFulBetSpecialActionbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            configTypeface();
        }catch(Exception e){

        }
    }

    public PlayFulBetSpecialActionbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        configTypeface();
    }

    /**
     * Field initializers run after super(...) returns and before configTypeface is called, so this
     * is true for the first attempt.
     */
    boolean allowReload= true;
    private void configTypeface() {
        try {
            removeAllViews();
            addView(MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.spelcialbutton_actionbar_cell, null));
            setPressedStatus();
        } catch (Exception e) {
            // new Handler() binds to the constructing thread's Looper, so the retry runs on that
            // same thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (allowReload) {
                        configTypeface();
                        // The flag is cleared only after the retry returns. If the retry fails
                        // too, it posts another runnable, but that one finds false and does
                        // nothing, so there is at most one retry.
                        allowReload = false;
                    }
                }
            }, 500);
            LogBZ.printStackTrace(e);
        }
    }
    @Override
    protected void setPressedStatus() {
        // The superclass step runs first, so this background on the view itself is the one left in
        // place.
        super.setPressedStatus();
        this.setBackgroundResource(R.drawable.specialbuttonbackgroundactionbar);

    }


}
