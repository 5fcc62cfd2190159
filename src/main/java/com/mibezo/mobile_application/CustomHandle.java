/*
 * Polls for video availability on a timer and shows or hides a badge on the home screen to match.
 * startRepeatingTask waits 3000 ms, then runs mStatusChecker, which calls VideoPlayer.check with
 * this object and re-posts itself every mInterval ms until stopRepeatingTask clears the handler.
 * Reports arrive through videoAvailable and build up in the available list until isAvailable reads
 * and empties it. updateVideoButton uses the badgeshow flag so the flicker animation starts only
 * once per hidden-to-shown change. The constructor builds the badge, puts it in the text view, and
 * starts with the badge hidden.
 */
package com.mibezo.mobile_application;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nekocode.badge.BadgeDrawable;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;

public class CustomHandle {
    private int mInterval = 1000;
    private Handler mHandler;
    ArrayList<Boolean> available;
    Boolean badgeshow = false;
    Boolean tooltipCreated = false;
    HomeActivity homeActivity;
    ImageView bullseyeBadge;
    TextView textBadge;

    BadgeDrawable badgeVideos;

    public CustomHandle(HomeActivity activity, int interval) {
        homeActivity = activity;
        mInterval = interval;
        mHandler = new Handler();
        available = new ArrayList<>();
        bullseyeBadge = (ImageView) homeActivity.findViewById(R.id.rankingbutton);
        textBadge = (TextView) homeActivity.findViewById(R.id.videosBadge);

        // createBadge reads homeActivity through dpToPx, so it must run after homeActivity is
        // assigned, and before badgeVideos.toSpannable is called.
        createBadge();
        SpannableString spannableString = badgeVideos.toSpannable();

        if (textBadge != null)
            textBadge.setText(spannableString);
        // Starts hidden: the badge text has alpha 0, the ranking button has alpha 0.4 and
        // badgeshow is false.
        updateVideoButton(false, 0.4f);

    }

    public TextView getBadgeVideos() {
        return textBadge;
    }


    public Boolean getTooltipCreated() {
        return tooltipCreated;
    }

    /**
     * Scales by the screen's horizontal dpi over the 160 dpi baseline and rounds the result; for
     * example, 10 dp at 320 xdpi gives 10 * 2.0 = 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = homeActivity.getApplicationContext().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi/ DisplayMetrics.DENSITY_DEFAULT));
    }

    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                updateVideosAvailables();
            } finally {
                // always reschedule, even if the update throws an exception
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    Boolean running = true;

    /**
     * The first check runs after 3000 ms, no matter what interval was given; later checks follow
     * every mInterval ms.
     */
    public void startRepeatingTask() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStatusChecker.run();
            }
        }, 3000);
    }

    /**
     * The handler belongs to this object, so clearing it with a null token drops only this
     * object's pending runnables.
     */
    public void stopRepeatingTask() {
        running = false;
        // Quita tambien la primera comprobacion si aun no ha empezado
        mHandler.removeCallbacksAndMessages(null);
    }

    private void updateVideosAvailables() {
        VideoPlayer.check(this);
    }


    public void videoAvailable(Boolean av) {
        available.add(av);

    }

    /**
     * Returns true if at least one report since the last call was true, and false when no reports
     * came in. Clearing the list makes each call cover only the reports received since the
     * previous one.
     */
    public Boolean isAvailable() {
        Boolean av = available.contains(true);
        available.clear();
        return av;

    }

    public void updateVideoButton(Boolean show, float alpha) {
        // Checking badgeshow keeps repeated show calls from restarting the animation; a show call
        // while the badge is already visible only updates the button alpha below.
        if (show && !badgeshow) {
            badgeshow = true;

            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(homeActivity, R.animator.flickr_videos);
            set.setTarget(textBadge);
            textBadge.setAlpha(1);
            set.start();


        } else if (!show) {
            badgeshow = false;
            if (textBadge.getAnimation() != null)
                textBadge.getAnimation().cancel();
            textBadge.setAlpha(0);

        }
        // The ranking button's alpha is applied on every call, whichever branch ran.
        bullseyeBadge.setAlpha(alpha);
    }

    public Boolean getBadgeshow() {
        return badgeshow;
    }


    public void createBadge() {

        badgeVideos = new BadgeDrawable.Builder()
                .type(2)
                .text1(" + ")
                .build();
        badgeVideos.setTextColor(0xFFFFFFFF);
        badgeVideos.setCornerRadius(dpToPx(10));
        badgeVideos.setTextSize(dpToPx(8));

        badgeVideos.setBadgeColor(homeActivity.getResources().getColor(R.color.reload_color));
    }

    public void createTooltip() {
        // The flag is set before the activity is checked, so it reads true even when the tooltip
        // is never shown.
        tooltipCreated = true;
        final SimpleTooltip tooltip = new SimpleTooltip.Builder(homeActivity)
                .anchorView(bullseyeBadge)
                .text("-1h")
                .backgroundColor(homeActivity.getResources().getColor(R.color.reload_color))
                .textColor(0xFFFFFFFF)
                .gravity(Gravity.TOP)
                .animated(true)
                .arrowHeight(13)
                .arrowWidth(17)
                .modal(true)
                .contentView(R.layout.tooltip_layout)
                .arrowColor(homeActivity.getResources().getColor(R.color.reload_color))
                .transparentOverlay(true)
                .build();

        if (!homeActivity.isFinishing()) {
            tooltip.show();

        }
        final Handler h = new Handler();
        // Dismissal is scheduled 4000 ms later whether or not show was called.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                tooltip.dismiss();
            }
        }, 4000);

    }

}
