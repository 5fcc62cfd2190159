/*
 * Twitter-styled special button. Each constructor clears the child views, inflates
 * spelcialbutton_cell via MasterActivity's activity, and then styles it. Failures are only logged,
 * with no retry.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galvedex.LogBZ;
import com.mibezo.mobile_application.R;

import utils.MasterActivity;

public class PlayFulBetSpecialTwitterButton extends PlayFulBetSpecialButton {



    public PlayFulBetSpecialTwitterButton(Context context) {
        super(context);
        configTypeface();
    }

    public PlayFulBetSpecialTwitterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configTypeface();
    }

    public PlayFulBetSpecialTwitterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        configTypeface();
    }

    private void configTypeface() {
        try {
            removeAllViews();
            addView(MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.spelcialbutton_cell, null));
            setPressedStatus();
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
    }


    @Override
    protected void setPressedStatus() {
        super.setPressedStatus();
        // This is looked up again on every call, because configTypeface replaces the children. If
        // the layout has no secondlayout child, the next line throws, and configTypeface catches
        // and logs that exception.
        secondLayout = (RelativeLayout) findViewById(R.id.secondlayout);
        secondLayout.setBackgroundResource(R.drawable.specialbuttonbackgroundtwitter);

    }


}
