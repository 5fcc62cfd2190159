/*
 * Builds a black screen with a centred column of two buttons: open, which starts a WebViewActivity
 * with the campaign and settings, and cancel. Either button ends the ad through onUserCancel. The
 * column starts invisible, and a LandingShowRunnable is posted to run after the platform's short
 * animation time.
 */
package com.bridano.sdkandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridano.sdkandroid.core.BaseAdFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SdkSettings;

/**
 * Shown once the video has been watched: opens the campaign's landing page in a WebViewActivity, or closes the ad.
 */
public class LandingFragment extends BaseAdFragment implements View.OnClickListener {

    View landingView;
    private Button openButton;

    /**
     * Campaign and settings go in as serializable arguments under the keys BaseAdFragment.onCreate
     * reads, so they are kept when the fragment is recreated.
     */
    public static LandingFragment newInstance(Campaign campaign, SdkSettings settings) {
        LandingFragment fragment = new LandingFragment();
        Bundle args = new Bundle();
        args.putSerializable("campaign", campaign);
        args.putSerializable("settings", settings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.VERTICAL);
        openButton = new Button(getActivity());
        // Labels the button with the campaign's title, or with its landing URL when there is no
        // title.
        openButton.setText(campaign.getTitle() != null ? campaign.getTitle() : campaign.getLandingUrl());
        // Without a landing URL the open button is gone and only cancel remains.
        openButton.setVisibility(campaign.getLandingUrl() != null ? View.VISIBLE : View.GONE);
        openButton.setOnClickListener(this);
        Button closeButton = new Button(getActivity());
        closeButton.setText(android.R.string.cancel);
        closeButton.setOnClickListener(this);
        buttons.addView(openButton);
        buttons.addView(closeButton);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Shown once the fragment has faded in
        landingView = buttons;
        landingView.setVisibility(View.INVISIBLE);
        landingView.postDelayed(new LandingShowRunnable(this), getResources().getInteger(android.R.integer.config_shortAnimTime));
        return root;
    }

    @Override
    public void onClick(View v) {
        // Passes the same extras that WebViewActivity reads back.
        if (v == openButton) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("campaign", campaign);
            intent.putExtra("settings", settings);
            startActivity(intent);
        }
        // Runs for both buttons, so opening the landing page also finishes the ad's activity,
        // leaving the web view on top.
        onUserCancel();
    }
}
