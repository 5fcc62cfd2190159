/*
 * RelativeLayout that builds a solid background behind its children out of three views: two square
 * image views in the fill color at the ends, and a rectangle between them. The constructors read
 * layout_height. init then settles the height and color and schedules configBackground 50 ms
 * later. configBackground reads the view's width, builds the pieces and inserts them beneath the
 * existing children. setHeight and setColor redraw the pieces afterwards.
 */
package widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvedex.LogBZ;
import com.galvedex.images.RoundedImageView;
import com.mibezo.mobile_application.R;

public class RoundedSideLayout extends RelativeLayout {
    private RoundedImageView leftCircle;
    private RoundedImageView rightCircle;
    private LinearLayout rectangle;
    private int height;
    private int color;

    public RoundedSideLayout(Context context) {
        super(context);
        init();
    }

    public RoundedSideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutDimension returns a pixel size, the MATCH_PARENT or WRAP_CONTENT constant, or
        // the default 0 when the attribute is absent.
        height = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height}).getLayoutDimension(0, 0);
        init();
    }

    public RoundedSideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        height = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height}).getLayoutDimension(0, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedSideLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        height = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height}).getLayoutDimension(0, 0);
        init();
    }

    private void init() {

        // Any height that is not a fixed size (0, WRAP_CONTENT or MATCH_PARENT) falls back to the
        // height40 dimension, because Bitmap.createBitmap needs a positive pixel size.
        if(height == 0 || height == LayoutParams.WRAP_CONTENT || height == LayoutParams.MATCH_PARENT){
            height = (int) getContext().getResources().getDimension(R.dimen.height40);
        }

        color = getContext().getResources().getColor(R.color.general_lgt);
        // Deferring this makes getWidth() read after the delay rather than in the constructor,
        // where it is still 0.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                configBackground();
            }
        },50);
    }

    private void configBackground() {
        // The first existing child is centered; its params must be RelativeLayout.LayoutParams, or
        // the cast throws.
        if(this.getChildCount() > 0)
            ((RelativeLayout.LayoutParams)getChildAt(0).getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);


        Bitmap bitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);

        leftCircle = new RoundedImageView(getContext());
        LayoutParams leftParams = new LayoutParams(height,height);
        leftParams.setMargins(0, 0, 0, 0);
        leftCircle.setLayoutParams(leftParams);
        leftCircle.setImageBitmap(bitmap);

        rectangle = new LinearLayout(getContext());
        // Example: with width 300 and height 40, the rectangle is 260 wide with margins 20 and
        // -20, so it spans 20 to 280. The left piece covers 0 to 40. The right piece sits RIGHT_OF
        // the rectangle, whose right margin is -20, so it covers 260 to 300. Each end piece
        // overlaps a rectangle end by half the height.
        int rectangleWidth = this.getWidth() - height;
        LayoutParams rectangleParams = new LayoutParams(rectangleWidth, height);
        rectangleParams.setMargins(height/2, 0, -(height/2), 0);
        rectangle.setLayoutParams(rectangleParams);
        rectangle.setMinimumWidth(height);
        rectangle.setBackgroundColor(color);
        rectangle.setOrientation(LinearLayout.HORIZONTAL);
        rectangle.setGravity(Gravity.CENTER);
        rectangle.setId(1111);

        // Each piece is inserted at index 0, so the final order is rectangle, right piece, left
        // piece, then the original children, which are drawn on top.
        addView(leftCircle, 0);

        rightCircle = new RoundedImageView(getContext());
        LayoutParams rightParams = new LayoutParams(height,height);
        rightParams.addRule(RelativeLayout.RIGHT_OF, rectangle.getId());
        rightCircle.setLayoutParams(rightParams);
        rightCircle.setImageBitmap(bitmap);

        addView(rightCircle, 0);

        addView(rectangle, 0);

    }

    /**
     * Before configBackground has run, the pieces are null: the NullPointerException is logged and
     * only the stored height changes, which configBackground then uses.
     */
    public void setHeight(int height){
        this.height = height;

        try {
            int rectangleWidth = this.getWidth() - height;
            LayoutParams rectangleParams = new LayoutParams(rectangleWidth, height);
            rectangleParams.setMargins(height / 2, 0, -(height / 2), 0);
            rectangle.setLayoutParams(rectangleParams);

            Bitmap bitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            leftCircle.setImageBitmap(bitmap);
            rightCircle.setImageBitmap(bitmap);
        } catch(Exception e){
            LogBZ.printStackTrace(e);
        }
    }
    /**
     * As with setHeight, a call before the delayed setup only stores the color for
     * configBackground to use.
     */
    public void setColor(int color){
        this.color = color;

        try {
            Bitmap bitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            leftCircle.setImageBitmap(bitmap);
            rightCircle.setImageBitmap(bitmap);
            rectangle.setBackgroundColor(color);
        } catch(Exception e){
            LogBZ.printStackTrace(e);
        }
    }
}
