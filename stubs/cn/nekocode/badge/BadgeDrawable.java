// Stand-in for the nekocode Badge library's BadgeDrawable: a drawable painting its text centred on a
// rounded rectangle of the badge colour, sized from the text.
package cn.nekocode.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class BadgeDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private int textColor = Color.WHITE;
    private int badgeColor = Color.RED;
    private float cornerRadius;

    private BadgeDrawable(String text) {
        this.text = text;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidateSelf();
    }

    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
        invalidateSelf();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        invalidateSelf();
    }

    /** The badge as text: one character shown as this drawable. */
    public SpannableString toSpannable() {
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        SpannableString spannable = new SpannableString(" ");
        spannable.setSpan(new ImageSpan(this), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (paint.measureText(text) + paint.getTextSize());
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (paint.getTextSize() * 1.5f);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        paint.setColor(badgeColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private String text1 = "";

        /** The badge's layout in the library; here every badge shows text1. */
        public Builder type(int type) {
            return this;
        }

        public Builder text1(String text1) {
            this.text1 = text1;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(text1);
        }
    }
}
