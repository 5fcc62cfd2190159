// Stand-in for the SimpleTooltip library: a popup showing the contentView layout (a TextView) with the
// text and colours set, above (Gravity.TOP) or below its anchor view. The arrow, animation and overlay
// settings are accepted and not drawn.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builder only stores settings, and build inflates contentView at once, so that layout's root must
 * be a TextView. show measures that view on each call to place the popup.
 */
public class SimpleTooltip {

    private final PopupWindow popup;
    private final View anchor;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        TextView content = (TextView) LayoutInflater.from(builder.context).inflate(builder.contentView, null);
        content.setText(builder.text);
        content.setTextColor(builder.textColor);
        content.setBackgroundColor(builder.backgroundColor);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        anchor = builder.anchorView;
        gravity = builder.gravity;
    }

    public void show() {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown puts the popup under the anchor, so for TOP it is lifted by both heights:
        // an anchor of 40 px and content of 30 px give y = -70, just above the anchor.
        int y = gravity == Gravity.TOP ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        popup.showAsDropDown(anchor, 0, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int backgroundColor;
        private int textColor;
        private int gravity;
        private int contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder contentView(int layoutId) {
            this.contentView = layoutId;
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            return this;
        }

        public Builder modal(boolean modal) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
