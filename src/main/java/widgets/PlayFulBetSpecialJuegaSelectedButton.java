/*
 * Multiline special button that, in each constructor, inflates spelcialbutton_multiline_cell over
 * the base layout and adds a subtitle and a pressed flag. It overrides neither setPressedStatus
 * nor setSelected, so its background is whatever the multiline layout defines.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.galvedex.LogBZ;
import com.mibezo.mobile_application.R;

import utils.MasterActivity;

public class PlayFulBetSpecialJuegaSelectedButton extends PlayFulBetSpecialButton {
    boolean pressed = false;
    public PlayFulBetSpecialJuegaSelectedButton(Context context) {
        super(context);
        configTypeface();

    }
    public boolean isPressed() {
        return pressed;
    }

    /**
     * Passes the state on to View and records it in the flag that isPressed reads.
     */
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        this.pressed = pressed;
    }


    public PlayFulBetSpecialJuegaSelectedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configTypeface();
    }

    public PlayFulBetSpecialJuegaSelectedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configTypeface();
    }

    PlayFulBetTextView subtitle;
    /**
     * Finds the subtitle anew on each call and caches it for getSubTitle; failures are logged, not
     * thrown.
     */
    public void setSubTitle(String text){
        try{
            subtitle = (PlayFulBetTextView)findViewById(R.id.subtitle);
            subtitle.setText(text);
        }catch(Exception e){
            LogBZ.printStackTrace(e);
        }
    }


    /**
     * Returns null until setSubTitle has run once.
     */
    public PlayFulBetTextView getSubTitle() {
        return subtitle;
    }


    private void configTypeface() {
        try {
            removeAllViews();
            addView(MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.spelcialbutton_multiline_cell, null));
            setPressedStatus();
        } catch (Exception eio) {
            LogBZ.printStackTrace(eio);
        }
    }
}
