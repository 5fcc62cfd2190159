/*
 * Draws one circle for each page of the attached ViewPager's adapter, filling the current page's
 * circle and outlining the rest. Attaching a pager makes this view the pager's page-change
 * listener, and each callback is passed on to the optional outer listener. Page selection and
 * setCurrentItem both update currentPage and invalidate, so onDraw repaints. setViewPager has to
 * run before setCurrentItem, which calls into the pager.
 */
package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indicador de paginas: un circulo por pagina, relleno el de la pagina actual
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels, so at density 2 it is 8 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        // Both paints share one colour; fillPaint keeps the default FILL style, and strokePaint
        // only outlines.
        strokePaint.setStyle(Paint.Style.STROKE);
        int color = getResources().getColor(com.mibezo.mobile_application.R.color.general_drk);
        strokePaint.setColor(color);
        fillPaint.setColor(color);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This takes the pager's single page-change slot, so outside code gets page callbacks
        // through setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one circle's diameter plus the vertical padding plus one pixel: a radius
        // of 8 px with no padding gives 17, which resolveSize may then adjust to the parent's
        // spec.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the count is 0, and nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float step = 3 * radius;
        // Centres sit 3 radii apart and the row is centred: a width of 200, a radius of 8 and four
        // pages give a step of 24 and centres at 64, 88, 112 and 136.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}
