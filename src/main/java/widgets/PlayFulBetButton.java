/*
 * Button that, after the superclass constructor has applied any XML attributes, replaces its
 * typeface with one from the shared FontsHelper instance. The face is chosen from the current
 * typeface's style, so a layout's bold or italic setting survives the font swap.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import utils.FontsHelper;

public class PlayFulBetButton extends Button {

    public PlayFulBetButton(Context context) {
        super(context);
        configTypeface();
    }

    public PlayFulBetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configTypeface();
    }

    public PlayFulBetButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(this.isInEditMode()){

        }
        configTypeface();
    }

    /**
     * Maps the current style to a FontsHelper face: BOLD to bold, ITALIC to italic, BOLD_ITALIC to
     * bold-italic. A null typeface, or any other style such as NORMAL, falls through to medium.
     */
    private void configTypeface(){
        if(this.getTypeface()==null){
            this.setTypeface(FontsHelper.getInstance().getMedium());
        }else if(this.getTypeface().getStyle() == Typeface.BOLD) {
            this.setTypeface(FontsHelper.getInstance().getBold());
        }else if(this.getTypeface().getStyle() == Typeface.ITALIC) {
            this.setTypeface(FontsHelper.getInstance().getItalic());
        }else if(this.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
            this.setTypeface(FontsHelper.getInstance().getBoldItalic());
        }else {
            this.setTypeface(FontsHelper.getInstance().getMedium());
        }

    }


}
