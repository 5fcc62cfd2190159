/*
 * Multiline variant of the special button with a separate background for the selected state. After
 * the base constructor has inflated spelcialbutton_cell, this class's configTypeface replaces it
 * with spelcialbutton_multiline_cell and runs setPressedStatus again, which sets secondlayout to
 * juega_background. setSelected then swaps that background between the normal and the selected
 * drawable.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galvedex.LogBZ;
import com.mibezo.mobile_application.R;

import utils.MasterActivity;

public class PlayFulBetSpecialJuegaButton extends PlayFulBetSpecialButton {
    boolean pressed = false;
    public PlayFulBetSpecialJuegaButton(Context context) {
        super(context);
        configTypeface();

    }
    public boolean isPressed() {
        return pressed;
    }

    /**
     * Keeps the View pressed state and a local flag in step; isPressed reports the flag.
     */
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        this.pressed = pressed;
    }


    public PlayFulBetSpecialJuegaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configTypeface();
    }

    public PlayFulBetSpecialJuegaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configTypeface();
    }

    PlayFulBetTextView subtitle;
    /**
     * The subtitle view is looked up again on each call; a missing view or any other failure is
     * only logged, not thrown.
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
     * false gives juega_background and true gives juega_background_selected; secondlayout is
     * resolved again here rather than taken from the cached field.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        secondLayout = (RelativeLayout) findViewById(R.id.secondlayout);
        if(selected==false){
            secondLayout.setBackgroundResource(R.drawable.juega_background);
        } else {
            secondLayout.setBackgroundResource(R.drawable.juega_background_selected);
        }
    }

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

    @Override
    protected void setPressedStatus(){
        super.setPressedStatus();
        secondLayout = (RelativeLayout) findViewById(R.id.secondlayout);
        secondLayout.setBackgroundResource(R.drawable.juega_background);

    }
}
