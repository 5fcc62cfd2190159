/*
 * EditText that, after the superclass constructor has applied any XML attributes, replaces its
 * typeface with one from the shared FontsHelper instance. The face is picked from the existing
 * style, so bold or italic set in a layout is kept.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import utils.FontsHelper;

public class PlayFulBetEditText extends EditText {

    public PlayFulBetEditText(Context context) {
        super(context);
        configTypeface();
    }

    public PlayFulBetEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configTypeface();
    }

    public PlayFulBetEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configTypeface();
    }

    /**
     * Maps the style to a face: BOLD to bold, ITALIC to italic, BOLD_ITALIC to bold-italic. A null
     * typeface or any other style, for example NORMAL, gets medium.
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
