/*
 * Custom compound button that inflates a layout into itself and caches the inner views it needs.
 * Each constructor calls configTypeface, which clears the children, inflates spelcialbutton_cell
 * through the current MasterActivity and then calls setPressedStatus to look up secondlayout,
 * rootLayout and title. Setters such as setTitleTextColor then work on those cached references,
 * and subclasses override setPressedStatus to restyle the views right after the lookup.
 */
package widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galvedex.LogBZ;
import com.zendesk.sdk.R;

import utils.MasterActivity;

public class PlayFulBetSpecialButton extends RelativeLayout {

    public RelativeLayout getSecondLayout() {
        return secondLayout;
    }

    RelativeLayout rootLayout;
    RelativeLayout secondLayout;
    /**
     * Field initializers run before the constructor body, so this lookup happens before anything
     * is inflated; setPressedStatus assigns the field again afterwards.
     */
    PlayFulBetTextView title = (PlayFulBetTextView)findViewById(R.id.title);

    int action_down_x=0;
    int action_up_x=0;
    int difference = 0;
    Handler h = new Handler();

    public PlayFulBetSpecialButton(Context context) {
        super(context);
        configTypeface();

    }



    public PlayFulBetSpecialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            configTypeface();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public PlayFulBetSpecialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configTypeface();
    }

    public void setTitle(String text){
        try{
            title = (PlayFulBetTextView)findViewById(R.id.title);
            if(title!=null){
                if(text!=null){
                    title.setText(text);
                }

            }

        }catch(Exception e){
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Uses the cached title without a fresh lookup, so both setters throw NullPointerException if
     * no title view was found.
     */
    public void setTitleTextColor(int color){title.setTextColor(color);}
    public void setTitleTextSize(float size){title.setTextSize(size);}

    public PlayFulBetTextView getTitle() {
        return title;
    }

    /**
     * The argument goes to setBackgroundResource, so it must be a drawable resource id rather than
     * a color value.
     */
    public void setBackGroundColor(int customDrawable) {
        secondLayout = (RelativeLayout) findViewById(com.mibezo.mobile_application.R.id.secondlayout);
        secondLayout.setBackgroundResource(customDrawable);
    }

    /**
     * When no activity is available, nothing is inflated and the button stays empty. Any exception
     * during inflation is logged and the current activity is finished.
     */
    private void configTypeface() {
        try {
            removeAllViews();
            if (MasterActivity.getActivity() != null) {
                addView(MasterActivity.getActivity().getLayoutInflater().inflate(com.mibezo.mobile_application.R.layout.spelcialbutton_cell, null));
                setPressedStatus();
            }
        } catch (Exception eio){
            LogBZ.printStackTrace(eio);
            MasterActivity.getActivity().finish();
        }
    }
    /**
     * Overridable, so when a subclass is being constructed, this call from the base constructor
     * already runs the subclass version.
     */
    protected void setPressedStatus(){
        secondLayout = (RelativeLayout) findViewById(com.mibezo.mobile_application.R.id.secondlayout);
        rootLayout = (RelativeLayout) findViewById(com.mibezo.mobile_application.R.id.rootLayout);
        title = (PlayFulBetTextView) findViewById(R.id.title);

    }
    private SpecialButtonClickListener onSpecialClickListener;

    public SpecialButtonClickListener getOnSpecialClickListener() {
        return onSpecialClickListener;
    }

    /**
     * The listener is both kept for getOnSpecialClickListener and registered as the view's own
     * click listener.
     */
    public void setOnSpecialClickListener(SpecialButtonClickListener onSpecialClickListener) {
        this.onSpecialClickListener = onSpecialClickListener;
        this.setOnClickListener(onSpecialClickListener);
    }

}
