package com.bridano.sdkandroid;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Object able to resize the text size of a TextView to fit its container
 */
class TextViewAutoSizer {

    // region Variables
    private TextView textView;
    private TextPaint textPaint;
    private float defaultTextSize;
    private float minTextSize;
    private float maxTextSize;
    private float precision;
    private int maxLines;
    private boolean enabled;
    /**
     * Created once so setEnabled(false) can remove the same instances it added.
     */
    private TextWatcher textWatcher = new AutoSizeTextWatcher(this);
    private View.OnLayoutChangeListener layoutChangeListener = new AutoSizeLayoutChangeListener(this);

    // endregion

    // region Constructor
    /**
     * Constructor
     * @param textView The textView to resize
     */
    private TextViewAutoSizer(TextView textView) {

        // Get screen density
        Resources resources = textView.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float scaledDensity = metrics.scaledDensity;

        // Ensure that the Paints Font match to text view one
        this.textView = textView;
        this.textPaint = new TextPaint();
        setDefaultTextSize(textView.getTextSize());

        // Read once here; later changes to the view's max lines are not seen.
        this.maxLines = getMaxLines(this.textView);
        // 12 sp in pixels, including the user font scale; scaledDensity 3.0 gives 36 px.
        this.minTextSize = scaledDensity * 12;
        // The size at construction is the ceiling, so text is never enlarged past it.
        this.maxTextSize = defaultTextSize;
        this.precision = 0.5f;
    }

    // endregion

    // region Static methods
    /**
     * get the max lines of a TextView
     * @param textView The text view to get the max lines from
     * @return The max lines
     */
    private static int getMaxLines(TextView textView) {
        // Stays -1 below Jelly Bean for multi-line views, which makes autoSizeText skip resizing.
        int maxLines = -1;
        TransformationMethod textTransformMethod = textView.getTransformationMethod();
        if (textTransformMethod != null && textTransformMethod instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            maxLines = textView.getMaxLines();
        }
        return maxLines;
    }

    /**
     * Search, by dichotomy within a range, the text size in PX that fits the available width and the
     * maximum allowed lines for the given string.
     * @param text The string to check
     * @param paint The textPaint to check
     * @param width The width to check
     * @param maxlines The maxlines to check
     * @param start The range min to check
     * @param end The range max to check
     * @param precision The precision
     * @param displayMetrics the DisplayMetrics
     * @return The text size found
     */
    private static float findMaxTextSize(CharSequence text, TextPaint paint, float width, int maxlines, float start, float end, float precision, DisplayMetrics displayMetrics) {

        // Binary search on the size in px; range 0 to 48 tries 24 first.
        float mid = (start + end) / 2;

        // COMPLEX_UNIT_PX returns the value unchanged, so mid is applied as pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));
        int linecount = 1;
        // Count the lines needed at this size (a single line needs no layout)
        StaticLayout layout = null;
        // With one line no layout is built; width is checked with measureText further down.
        if (maxlines != 1) {
            layout = new StaticLayout(text, paint, (int) width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            linecount = layout.getLineCount();
        }

        if (linecount > maxlines) {
            // Font Size too big to fit given view size... resize down
            if (end - start < precision) {
                // Returns the lower bound of the narrowed range.
                return start; // precision achieved
            } else {
                // Find middle between current font size & low limit
                return findMaxTextSize(text, paint, width, maxlines, start, mid, precision, displayMetrics);
            }
        } else if (linecount < maxlines) {
            // Font Size too small to fit given view size, resize up
            return findMaxTextSize(text, paint, width, maxlines, mid, end, precision, displayMetrics);
        } else {
            float maxLineWidth = 0;
            if (maxlines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                // The widest line decides whether to shrink or grow.
                for (int i = 0; i < linecount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if (end - start < precision) {
                return start; // precision achieved
            } else if (maxLineWidth > width) {
                return findMaxTextSize(text, paint, width, maxlines, start, mid, precision, displayMetrics);
            } else if (maxLineWidth < width) {
                return findMaxTextSize(text, paint, width, maxlines, mid, end, precision, displayMetrics);
            } else {
                // Exact width match: mid is the answer.
                return mid;
            }
        }
    }

    /**
     * Return how many lines a CharSequence will fill base on the size of a TextView, text size and given max width<br>
     * Can be used with findMaxTextSize to check if the given string fit in the TextView
     *
     * @param text      The text passed in the TextView
     * @param paint     The paint object that will be used to draw
     * @param size      The size in PX for the TextPaint object
     * @param maxWidth  The maximum allowed width in PX
     * @return The line count the given CharSequence will fills over the TextView
     */
    private static int getLineCountAt(CharSequence text, TextPaint paint, float size, float maxWidth, DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
        StaticLayout layout = new StaticLayout(text, paint, (int) maxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        return layout.getLineCount();
    }

    /**
     * Create a new instance a TextViewAutoSizer
     * @param textView The TextView to manage
     * @return The TextViewAutoSizer instance, enabled
     */
    static TextViewAutoSizer create(TextView textView) {
        TextViewAutoSizer autoSizer = new TextViewAutoSizer(textView);
        autoSizer.setEnabled(true);
        return autoSizer;
    }

    /**
     * The instance is dropped, but its listeners stay registered on the view, so resizing
     * continues.
     */
    static void fit(TextView textView) {
        create(textView);
    }

    // endregion

    // region Package-private methods
    /**
     * Auto-resize the text size of the TextView. (Font size)
     */
    final void autoSize() {
        autoSizeText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
    }

    /**
     * Update the current default text size value
     */
    private void setDefaultTextSize(float newDefaultTextSize) {
        if (this.defaultTextSize != newDefaultTextSize) {
            this.defaultTextSize = newDefaultTextSize;
        }
    }

    // endregion

    // region Static private methods
    /**
     * Auto-resize the text size of a TextView to fit its content
     *
     * @param textView          The text view
     * @param textPaint         The paint to measure the pixel of the text
     * @param minTextSize       The minimum allowed text size to draw the text
     * @param maxTextSize       The maximum allowed text size to draw the text
     * @param maxLines          The limit number of lines that can fit in the TextView
     * @param precision         The allowed precision to calculate the text size
     */
    private static void autoSizeText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {

        // No usable line limit (-1, or Integer.MAX_VALUE for unlimited): leave the size alone.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }

        // Content width without horizontal padding; width 300 with 16 px each side gives 268.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Before layout the width is 0, so nothing is resized.
        if (targetWidth <= 0) {
            return;
        }

        // Got the text, transform it if needed
        CharSequence text = textView.getText();
        TransformationMethod textTransformMethod = textView.getTransformationMethod();

        if (textTransformMethod != null) {
            // Measure the text as displayed, e.g. single-line mode turns newlines into spaces.
            text = textTransformMethod.getTransformation(text, textView);
        }

        // Get context to have the display metrics (for px conversion)
        Context context = textView.getContext();
        // Fallback when the view has no context.
        Resources res = Resources.getSystem();
        if (context != null) {
            res = context.getResources();
        }
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        // Let's create a text paint using the same text size than the text view
        textPaint.set(textView.getPaint());

        // The target text size
        float targetTextSize = maxTextSize;
        // Starts from a copy of the view's paint, so typeface and style match what is drawn.
        textPaint.setTextSize(targetTextSize);

        // Check if the text fit in the text view at maximum text size
        boolean onLine = maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth;
        // Search only when the text overflows at the maximum size; otherwise the maximum is kept.
        if (onLine || getLineCountAt(text, textPaint, targetTextSize, targetWidth, displayMetrics) > maxLines) {
            targetTextSize = findMaxTextSize(text, textPaint, targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
        }

        // Don't let the size goes less than the minimum text size
        if (targetTextSize < minTextSize) {
            // The floor wins even if the text then overflows.
            targetTextSize = minTextSize;
        }
        // All sizes here are pixels; applying them as sp would scale them a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
    }

    // endregion

    // region Public methods
    public TextViewAutoSizer setEnabled(boolean enabled) {

        // Repeated calls are no-ops, so listeners are never added or removed twice.
        if (this.enabled == enabled) return this;

        this.enabled = enabled;
        if (enabled) {
            textView.addTextChangedListener(textWatcher);
            // Layout change listeners exist only from Honeycomb; earlier, only text changes are
            // watched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.textView.addOnLayoutChangeListener(layoutChangeListener);
            }

            autoSize();

        } else {
            textView.removeTextChangedListener(textWatcher);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.textView.removeOnLayoutChangeListener(layoutChangeListener);
            }
            // Disabling restores the size captured at construction.
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        }

        return this;
    }

    // endregion
}
