/*
 * Runs the on-screen controls of a video ad while a separate worker fragment does the playback and
 * calls back here with state changes, progress, taps, errors and the end of the video. Progress
 * drives the progress bar, the countdown, the skip button and the tracking events for video and
 * guaranteed-window quartiles. A shared Handler and runnable fade the controls out after a delay.
 * The fields controlsHidden, guaranteedComplete, playbackState and playerEnded decide what each
 * callback shows. onCreate must read the campaign and settings before onCreateView binds the
 * views, sets up the controls and attaches the worker that plays the matching cached video file.
 */
package com.bridano.sdkandroid;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.SdkSettings;
import com.bridano.sdkandroid.core.VolumeChangeReceiver;
import com.bridano.sdkandroid.core.SdkInstance;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.AnalyticsReporter;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SessionManager;
import com.bridano.sdkandroid.core.BaseAdFragment;
import com.bridano.sdkandroid.core.CacheManager;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Contains the view for the video: the controls shown around the player.
 * This is only responsible for UI, playback itself is delegated to PlayerWorkerFragment.
 * @see com.bridano.sdkandroid.PlayerWorkerFragment
 */
public class PlayerFragment extends BaseAdFragment implements View.OnClickListener, View.OnKeyListener, PlaybackListener {

    /**
     * The fade pair is used both for fading the controls and for the fragment transaction that
     * opens the landing page.
     */
    private final int fadeOutAnimRes = R.anim.vc__fade_out;
    private final int fadeInAnimRes = R.anim.vc__fade_in;
    private final int playImageRes = R.drawable.vc_play_image;
    private final int pauseImageRes = R.drawable.vc_pause_image;
    /**
     * Compared in onConfigurationChanged so the worker is told only when the orientation really
     * differs; first set in onCreateView.
     */
    private int lastOrientation;

    /**
     * Lets the first ready state pass silently, so only later ready states (resumes) report
     * AdVideoPlay.
     */
    private boolean firstPlay = true;
    /**
     * Holds -1 until the worker reports a state; 1 is ready and 2 is set when playback ends.
     */
    private int playbackState = -1;
    /**
     * Set in onSaveInstanceState and cleared in onCreate and onResume; while it is set,
     * onPlaybackEnded does not open the landing page, and onResume opens it later through
     * playerEnded.
     */
    private boolean isSavingState;
    /**
     * Saved under "player_ended" and restored in onCreateView; when it is true, onResume goes
     * straight to the landing page.
     */
    private boolean playerEnded = false;
    /**
     * OK unless onPlayerError sets ERROR or onUserCancel sets CANCEL; openLandingPage stores it in
     * the SessionManager.
     */
    private Campaign.AdResult finishReason = Campaign.AdResult.OK;
    /**
     * Highest non-quartile percentages already reported, so a progress percent is sent only when
     * it exceeds every earlier one, and never again after seeking backwards.
     */
    private int maxProgressPercent = 0, maxGuaranteedPercent = 0;
    /**
     * Last rounded percent handled, so several progress ticks that round to the same whole percent
     * fire at most one event.
     */
    private String lastPercent = "";
    private String lastGuaranteedPercent = "";
    /**
     * Created in onCreate only when the campaign has both mute and unmute tracking URLs;
     * registered in onResume and unregistered in onPause.
     */
    private VolumeChangeReceiver volumeReceiver = null;
    /**
     * The "#" pattern formats with no decimals, using DecimalFormat's default HALF_EVEN rounding,
     * so 24.6 becomes "25" and 24.5 becomes "24".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#");

    /**
     * Turns milliseconds played into a whole-number percent of the full video and reports
     * quartiles or a progress percent. For a 20 s video, 5000 ms gives 5000 / 20000 * 100 = 25, so
     * "25" reports AdVideoFirstQuartile. 3000 ms gives "15", which is reported as
     * AdVideoProgressXX if 15 is above maxProgressPercent.
     */
    private void reportQuartile(int millisecondsPlayed) {
        if (campaign != null) {
            // The video duration is stored in seconds, so it is multiplied by 1000 to match the
            // millisecond progress.
            String percentStr = percentFormat.format((double) millisecondsPlayed
                    / (double) (campaign.getVideoDuration() * 1000) * 100);

            // If the moment to report the quartile is reached.
            // Check if it's already reported.
            if (!lastPercent.equals(percentStr)) {
                // Only consecutive repeats are blocked; after a seek back, a quartile percent that
                // is reached again is reported again.
                lastPercent = percentStr;
                switch (percentStr) {
                    case "25":
                        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoFirstQuartile, null, settings, "PlayerFragment");
                        break;
                    case "50":
                        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoMidpoint, null, settings, "PlayerFragment");
                        break;
                    case "75":
                        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoThirdQuartile, null, settings, "PlayerFragment");
                        break;
                    default:
                        // The quartile cases do not raise maxProgressPercent. Because it starts at
                        // 0, "0" is never reported, while "100" at the end is reported if it is
                        // the new maximum.
                        if (maxProgressPercent < Integer.valueOf(percentStr)) {
                            maxProgressPercent = Integer.valueOf(percentStr);
                            AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoProgressXX, percentStr, settings, "PlayerFragment");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Views below are looked up in bindViews and wired in setUpControls.
     */
    RelativeLayout continueLayout;
    private PlayerWorkerFragment workerFragment;
    private TextView continueTextView;
    TextView timeLeftView,
            topTextView;
    ProgressBar progressBar;
    ImageButton playPauseButton;
    ImageButton topImageButton;
    Animation fadeOutAnimation;

    /**
     * The three gradient frames fade in and out together with the controls.
     */
    FrameLayout[] gradientOverlays;

    /**
     * Sets up all controls used by this fragment.
     * Sets text in controls and attaches click events to them.
     */
    private void setUpControls() {
        // One fade-out animation is loaded here and shared by every view that fades out, so every
        // fade-out started in updateControlsVisibility goes through this listener.
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), fadeOutAnimRes);
        fadeOutAnimation.setAnimationListener(new FadeAnimationListener(this));

        if(settings != null && continueTextView != null){
            continueTextView.setText(settings.getLocalizedString("android_player_button_continue"));
        }

        //Reset the progressbar to the beginning.
        progressBar.setProgress(0);
        // The bar counts milliseconds of the guaranteed window and the countdown starts at its
        // seconds; a 15 s guaranteed window gives max 15000 and the text "15".
        if (campaign != null) {
            progressBar.setMax(campaign.getGuaranteedDuration() * 1000);
            timeLeftView.setText(String.valueOf(campaign.getGuaranteedDuration()));
        }

        // The worker may already be ready when the view is rebuilt, so the button shows pause to
        // match.
        if(playbackState == 1 /*ready*/){
            playPauseButton.setImageDrawable(getResources().getDrawable(pauseImageRes));
        }

        topTextView.setText(settings.getLocalizedString("android_player_label_watch"));
        // A new view starts with its controls visible and the guaranteed window not yet complete.
        controlsHidden = false;
        guaranteedComplete = false;
        controlsHidden = false;

        playPauseButton.setOnClickListener(this);
        topImageButton.setOnClickListener(this);
        continueLayout.setOnClickListener(this);
        // The Handler is created on the thread that builds the view and schedules the first
        // auto-hide of the controls.
        handler = new Handler();
        controlsRunnable = new ControlsHideRunnable(this);
        handler.postDelayed(controlsRunnable, getControlsDelay());
    }

    /**
     * If true, controls are hidden behind a fade animation.
     */
    boolean controlsHidden;
    /**
     * Null until setUpControls runs, which is why most callers check it before posting or removing
     * the runnable.
     */
    Handler handler;
    private Runnable controlsRunnable;

    /**
     * Shows or hides the player controls with a fade animation.
     *
     * @param progress Progress of the video, measured in milliseconds.
     */
    final void updateControlsVisibility(int progress) {
        if(campaign != null){
        if (controlsHidden) {
            // A single fade-in instance is started on every view so they animate together.
            Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), fadeInAnimRes);
            topTextView.startAnimation(fadeInAnim);
            for(FrameLayout gradientOverlay : gradientOverlays){
                gradientOverlay.startAnimation(fadeInAnim);
            }

            playPauseButton.startAnimation(fadeInAnim);

            if (!guaranteedComplete) {
                // Strictly less-than: at exactly the skip delay the skip button is not brought
                // back here, although onProgress shows it from that moment on.
                if (campaign.getSkipDelay() * 1000 < progress) {
                    topImageButton.startAnimation(fadeInAnim);
                    topImageButton.setVisibility(View.VISIBLE);
                }
            }

            // Before the guaranteed window ends the countdown returns; afterwards the continue
            // button takes its place.
            if(!guaranteedComplete) {
                timeLeftView.startAnimation(fadeInAnim);
                timeLeftView.setVisibility(View.VISIBLE);
            }else{
                continueLayout.startAnimation(fadeInAnim);
                continueLayout.setVisibility(View.VISIBLE);
            }

            playPauseButton.setVisibility(View.VISIBLE);
            topTextView.setVisibility(View.VISIBLE);

            for(FrameLayout gradientOverlay : gradientOverlays){
                gradientOverlay.setVisibility(View.VISIBLE);
            }

            // Auto-hide is rescheduled only while progress is still inside the guaranteed window
            // and playbackState is not 0.
            if(progress < campaign.getGuaranteedDuration() * 1000 && handler != null && playbackState != 0) {
                handler.postDelayed(controlsRunnable, getControlsDelay());
            }

            controlsHidden = false;
        } else {
            // Stops a pending auto-hide from toggling the controls straight back after the user
            // has hidden them.
            if(handler != null) {
                handler.removeCallbacks(controlsRunnable);
            }

            if (!guaranteedComplete) {
                timeLeftView.startAnimation(fadeOutAnimation);
                if (campaign.getSkipDelay() * 1000 < progress) {
                    topImageButton.startAnimation(fadeOutAnimation);
                }
            }

            // This branch only starts the animations and changes no visibility.
            topTextView.startAnimation(fadeOutAnimation);
            playPauseButton.startAnimation(fadeOutAnimation);

            //Hide everything.
            controlsHidden = true;

            if (guaranteedComplete) {
                continueLayout.startAnimation(fadeOutAnimation);
            }

            for(FrameLayout gradientOverlay : gradientOverlays){
                gradientOverlay.startAnimation(fadeOutAnimation);
            }
        }
        }
    }

    /**
     * The campaign's delay wins unless it is -1, then the settings' delay unless it is 0, and
     * otherwise 5000 ms. Both are in seconds: a campaign value of -1 with settings 3 gives 3000
     * ms, and a campaign value of 0 gives 0 ms.
     */
    private int getControlsDelay(){
        int delayInMs = 5000;
        if (campaign != null && campaign.getControlsHideDelay() != -1) {
            delayInMs = campaign.getControlsHideDelay() * 1000;
        }else if(settings != null && settings.getControlsHideDelay() != 0){
            delayInMs = settings.getControlsHideDelay() * 1000;
        }

        return delayInMs;
    }

    /**
     * Set by onGuaranteedComplete and reset in setUpControls. It swaps the countdown and skip
     * button for the continue button and makes onKey swallow the back key.
     */
    boolean guaranteedComplete;

    /**
     * Gets fired when the guaranteed view time has passed: hides the countdown and the skip button
     * and shows the continue button.
     */
    final void onGuaranteedComplete(int progress) {
        guaranteedComplete = true;

        reportGuaranteedQuartile(progress);
        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoGuaranteedComplete, null, settings, "PlayerFragment");

        timeLeftView.setVisibility(View.GONE);
        topImageButton.setVisibility(View.GONE);

        if(handler != null){
            handler.removeCallbacks(controlsRunnable);
        }

        Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), fadeInAnimRes);

        // When the controls were hidden, the overlays and the top text come back too, so the
        // continue button does not appear on its own.
        if(controlsHidden){
            for(FrameLayout gradientOverlay : gradientOverlays){
                gradientOverlay.setVisibility(View.VISIBLE);
            }

            topTextView.setVisibility(View.VISIBLE);
            topTextView.startAnimation(fadeInAnim);

            for(FrameLayout gradientOverlay : gradientOverlays){
                gradientOverlay.startAnimation(fadeInAnim);
            }
        }

        continueLayout.setVisibility(View.VISIBLE);
        continueLayout.startAnimation(fadeInAnim);

        // Unlike the other call sites, this uses the handler without checking it for null.
        handler.postDelayed(controlsRunnable, getControlsDelay());
        controlsHidden = false;
    }

    /**
     * Creates a new instance of PlayerFragment.
     *
     * @param cmpgn         The campaign whose video is shown.
     * @param params        General SDK settings.
     * @return PlayerFragment fragment.
     */
    public static PlayerFragment newInstance(final Campaign cmpgn, final SdkSettings params) {
        // The campaign and settings go into the arguments Bundle so the system can rebuild the
        // fragment; onCreate reads them back under the same keys.
        PlayerFragment frag = new PlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("campaign", cmpgn);
        args.putSerializable("settings", params);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Every view is looked up in the inflated layout, so this must run before setUpControls
     * touches them.
     */
    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.vc__progress_bar);
        playPauseButton = (ImageButton) view.findViewById(R.id.vc_play_pause_imageview);
        timeLeftView = (TextView) view.findViewById(R.id.vc__time_left_textview);
        continueTextView = (TextView) view.findViewById(R.id.vc__player_continue_textview);
        continueLayout = (RelativeLayout) view.findViewById(R.id.vc__player_continue);
        topImageButton = (ImageButton) view.findViewById(R.id.vc__player_top_imageview);
        topTextView = (TextView) view.findViewById(R.id.vc__player_top_textview);

        gradientOverlays = new FrameLayout[]{
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child1),
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child2),
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child3)
        };

        // The text auto-sizer runs only on API 11 (Honeycomb) and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            TextViewAutoSizer.fit(topTextView);
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onStateChanged(int playbackState) {
        this.playbackState = playbackState;
        if (playbackState == 1 /*ready*/) {
            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(getResources().getDrawable(pauseImageRes));
            }

            if (settings != null && campaign != null) {
                if (!firstPlay) {
                    //Not the first time the video plays, so it must've been continued by the user.
                    AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoPlay, null, settings, "PlayerFragment");
                }
            }

            // Cleared even when settings or campaign is null, so a later resume still counts as a
            // replay.
            firstPlay = false;

            if(handler != null) {
                handler.postDelayed(controlsRunnable, getControlsDelay());
            }
        } else {
            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(getResources().getDrawable(playImageRes));
            }

            if (settings != null && campaign != null) {
                AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoPause, null, settings, "PlayerFragment");
            }

            if(handler != null) {
                handler.removeCallbacks(controlsRunnable);
            }
        }
    }

    /**
     * The icon changes first, and then the worker's pause result is returned to the caller.
     */
    public boolean pauseVideo() {
        //Set the play or pause button.
        playPauseButton.setImageResource(playImageRes);
        return workerFragment.pause();
    }

    public void playVideo() {
        playPauseButton.setImageResource(pauseImageRes);
        workerFragment.play();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == topImageButton.getId()) {
            //User cancelled the video.
            onUserCancel();
        } else if (v.getId() == continueLayout.getId()) {
            //Open the landing page.
            try {
                // If opening the landing page throws, the error is reported and an OK result is
                // sent, which finishes the activity only when the campaign has a landing URL.
                openLandingPage();
            } catch (Exception e) {
                ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                onResultReceived(Campaign.AdResult.OK);
            }
        } else if (v.getId() == playPauseButton.getId()) {
            if(guaranteedComplete && playerEnded){
                try {
                    openLandingPage();
                } catch (Exception e) {
                    ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                    onResultReceived(Campaign.AdResult.OK);
                }
            } else {
                if (workerFragment != null) {
                    workerFragment.togglePlayPause();
                }
            }
        }
    }

    /**
     * Sends a VIEWLANDING analytics call only when an endpoint and a session id are available. It
     * then stops playback, stores finishReason as the session result and swaps the container to
     * the landing fragment. The transaction is added to the back stack so back returns here, and
     * AdVideoGuaranteedValidate is tracked last.
     */
    private void openLandingPage() {
        if (settings != null && settings.getLandingEndpoint() != null && VideoAdPlayer.getInstance() != null && VideoAdPlayer.getInstance().getSession() != null && VideoAdPlayer.getInstance().getSession().getSessionId() != null) {
            AnalyticsReporter.send(AnalyticsReporter.AnalyticsAction.VIEWLANDING, null, settings.getLandingEndpoint(), null, null, VideoAdPlayer.getInstance().getSession().getSessionId());
        }

        if(workerFragment != null) {
            workerFragment.stopPlayback();
        }

        SessionManager.getInstance().setResult(finishReason.toString());

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setCustomAnimations(fadeInAnimRes, fadeOutAnimRes);
        // Hiding this fragment and replacing the container in one transaction lets the custom fade
        // animations run on both sides.
        trans.hide(this)
                .replace(R.id.vc__container, LandingFragment.newInstance(campaign, settings), "landingFragment")
                .addToBackStack("landingFragment")
                .commit();
        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoGuaranteedValidate, null, settings, "PlayerFragment");
    }

    /**
     * The worker is told only about real orientation changes, not every configuration change.
     */
    @Override public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation != lastOrientation) {
            if(workerFragment != null) {
                workerFragment.onOrientationChanged();
            }

            lastOrientation = newConfig.orientation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSavingState = false;

        if (getArguments() != null) {
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (SdkSettings) getArguments().getSerializable("settings");
            //Report display track
            if(null == savedInstanceState){
                // A recreated fragment (savedInstanceState not null) skips this, so the impression
                // is counted once.
                AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdImpression, null, settings, "PlayerFragment");
            }
            if (campaign != null) {
                if (campaign.getTrackingUrls(Campaign.TrackingEvent.AdVideoVolumeUnmute) != null &&
                        campaign.getTrackingUrls(Campaign.TrackingEvent.AdVideoVolumeMute) != null) {
                    volumeReceiver = new VolumeChangeReceiver(campaign, settings);
                }
            }
        }

        // The guaranteed window becomes the whole video when a full view is required or the window
        // is longer than the video. A 30 s video with a 45 s window gets 30; with a full view
        // required, a 10 s window also becomes 30.
        if(campaign != null && (campaign.isFullViewRequired() || campaign.getVideoDuration() < campaign.getGuaranteedDuration())){
            campaign.setGuaranteedDuration(campaign.getVideoDuration());
        }

        if (playerEnded) {
            try {
                openLandingPage();
            } catch (Exception e) {
                ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                onResultReceived(Campaign.AdResult.OK);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.vc__fragment_player, container, false);

        // playerEnded is restored here, after onCreate has already run.
        if (savedInstanceState != null) {
            playerEnded = savedInstanceState.getBoolean("player_ended");
        }

        bindViews(view);
        setUpControls();

        // Lists the app-private directory that holds the cached videos.
        File[] videoFiles = getActivity().getDir(CacheManager.CacheDirectoryType.vc_videos.name(), Context.MODE_PRIVATE).listFiles();
        if (campaign != null) {
            // The first cached file matching the campaign's video, whatever its resolution suffix.
            for (File videoFile : videoFiles) {
                // Strips a trailing run of digits, "p", any one character and "mp4", so
                // "clip720p.mp4" becomes "clip"; the campaign's URL is stripped the same way
                // before comparing.
                String currentFileKey = videoFile.getName().replaceAll("[0-9]{1,}p.mp4$", "");
                if (currentFileKey.equals(campaign.getVideoUrl().replaceAll("[0-9]{1,}p.mp4$", ""))) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // An existing worker found under the tag is reused, so a rebuilt view attaches
                    // to the same playback instead of adding a second worker.
                    workerFragment = (PlayerWorkerFragment) fm.findFragmentByTag("player_worker_fragment");

                    if (workerFragment == null) {
                        //Add the fragment for the first time.
                        workerFragment = PlayerWorkerFragment.newInstance(videoFile.getAbsolutePath(), campaign);
                        fm.beginTransaction().add(workerFragment, "player_worker_fragment").commit();
                    }

                    // The listener is set every time, so callbacks reach the current fragment
                    // instance; if no file matches, workerFragment stays null.
                    workerFragment.setListener(this);
                    break;
                }
            }

            // Key events are only delivered to a focused view.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(this);

            // The starting orientation is needed before onConfigurationChanged can compare against
            // it.
            lastOrientation = getResources().getConfiguration().orientation;
        } else {

            onPlayerError();
            view = null;
        }

        return view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (guaranteedComplete || topImageButton.getVisibility() == View.GONE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause(){
        super.onPause();
        if(volumeReceiver != null) {
            getActivity().unregisterReceiver(volumeReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(volumeReceiver != null) {
            IntentFilter filter = new IntentFilter();
            // The platform's volume-change broadcast action, written as a literal string.
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getActivity().registerReceiver(volumeReceiver, filter);
        }
        isSavingState = false;

        // When the video ended while state was being saved, the landing page is opened now that
        // transactions are allowed again.
        if (playerEnded) {
            try {
                openLandingPage();
            } catch (Exception e) {
                ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                onResultReceived(Campaign.AdResult.OK);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is set before the state is saved so that a playback end arriving afterwards
        // does not start a transaction.
        isSavingState = true;
        super.onSaveInstanceState(outState);
        outState.putBoolean("player_ended", playerEnded);
    }

    @Override
    public void onPlayerError() {
        finishReason = Campaign.AdResult.ERROR;

        if (settings != null && settings.getErrorEndpoint() != null && VideoAdPlayer.getInstance() != null && VideoAdPlayer.getInstance().getSession() != null && VideoAdPlayer.getInstance().getSession().getSessionId() != null) {
            AnalyticsReporter.send(AnalyticsReporter.AnalyticsAction.ERROR, AnalyticsReporter.AnalyticsLevel.Error, settings.getErrorEndpoint(), "1505 : Player error",
                    "PlayerFragment - " + (VideoAdPlayer.getInstance().getPlayerInfo() != null ? VideoAdPlayer.getInstance().getPlayerInfo() : "") + " - "
                    + android.os.Build.MODEL + " - " + android.os.Build.VERSION.SDK_INT + (campaign != null ? " - " + campaign.getCampaignId() + " - " + campaign.getVideoUrl() : ""),
                    VideoAdPlayer.getInstance().getSession().getSessionId());
        }
        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdError, null, settings, "PlayerFragment");

        CacheManager.removeCampaignFiles(SessionManager.getInstance().getContext(), campaign);

        finishWithResult(finishReason);
    }

    @Override
    public void onVideoClick(int progress) {
        updateControlsVisibility(progress);
    }

    /**
     * An OK result stores and announces the result and finishes the activity, but only when the
     * campaign has a landing URL; otherwise it does nothing. Every other result goes to
     * finishWithResult.
     */
    public void onResultReceived(Campaign.AdResult result) {
        if (result.equals(Campaign.AdResult.OK)) {
            if (campaign != null && campaign.getLandingUrl() != null) {
                SessionManager.getInstance().setResult(result.toString());
                SessionManager.getInstance().notifyResult(result.toString());
                getActivity().finish();
            }
        } else {
            finishWithResult(result);
        }
    }

    @Override
    public void onUserCancel() {
        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdUserCancel, null, settings, "PlayerFragment");

        finishReason = Campaign.AdResult.CANCEL;
        SessionManager.getInstance().setResult(finishReason.toString());
        //Close the Activity
        getActivity().finish();
    }

    @Override
    public void onPlaybackEnded() {
        onProgress(campaign.getVideoDuration() * 1000);
        playbackState = 2; /* ended */
        playerEnded = true;
        if(this.controlsHidden && campaign != null) {
            updateControlsVisibility(campaign.getVideoDuration() * 1000);
        }
        //Swap the pause button with a play button.
        playPauseButton.setImageDrawable(getResources().getDrawable(playImageRes));

        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoComplete, null, settings, "PlayerFragment");

        // Auto-opening is skipped while state is being saved; playerEnded lets onResume open the
        // landing page later.
        if(campaign != null && campaign.isAutoOpenLanding() && !isSavingState) {
            try {
                openLandingPage();
            } catch (Exception e) {
                ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                onResultReceived(Campaign.AdResult.OK);
            }
        }

        // Cancelling the auto-hide keeps the controls on screen after the video ends.
        if(handler != null){
            handler.removeCallbacks(controlsRunnable);
        }
    }

    /**
     * Used for updating the progress bar, playtime counter and controlling the guaranteed view behaviour.
     *
     * @param progress Current progress of the video.
     */
    @Override
    public void onProgress(int progress) {
        if (getActivity() != null && campaign != null) {
            if(progress <= campaign.getGuaranteedDuration() * 1000) {
                getActivity().runOnUiThread(new ProgressTextUpdater(this, progress));
            } else if (!guaranteedComplete && campaign.getVideoDuration() * 1000 - progress > 1000) {
                getActivity().runOnUiThread(new SecondaryProgressUpdater(this, progress));
            } else {
                getActivity().runOnUiThread(new SeekProgressUpdater(this, progress));
            }

            // The skip button appears once progress reaches the skip delay (at or above it), but
            // only while the controls are shown and the window is not complete.
            if (progress >= campaign.getSkipDelay() * 1000) {
                if (!controlsHidden && !guaranteedComplete) {
                    topImageButton.setVisibility(View.VISIBLE);
                    controlsHidden = false;
                }
            }
        }

        // Runs even without an activity, because reportQuartile does its own campaign check.
        reportQuartile(progress);
    }

    /**
     * Works like reportQuartile but measures against the guaranteed window, with its own
     * last-percent and maximum fields. For a 20 s window, onGuaranteedComplete at 20000 gives
     * "100", which is reported as AdVideoGuaranteedProgressXX if it is the new maximum.
     */
    final void reportGuaranteedQuartile(int millisecondsPlayed) {
        if (campaign != null) {
            String percentStr = percentFormat.format((double) millisecondsPlayed
                    / (double) (campaign.getGuaranteedDuration() * 1000) * 100);

            // If the moment to report the quartile is reached.
            // Check if it's already reported.
            if (!lastGuaranteedPercent.equals(percentStr)) {
                lastGuaranteedPercent = percentStr;
                switch (percentStr) {
                    case "25":
                        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoGuaranteedFirstQuartile, null, settings, "PlayerFragment");
                        break;
                    case "50":
                        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoGuaranteedMidpoint, null, settings, "PlayerFragment");
                        break;
                    case "75":
                        AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoGuaranteedThirdQuartile, null, settings, "PlayerFragment");
                        break;
                    default:
                        if (maxGuaranteedPercent < Integer.valueOf(percentStr)) {
                            maxGuaranteedPercent = Integer.valueOf(percentStr);
                            AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoGuaranteedProgressXX, percentStr, settings, "PlayerFragment");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Stores the result in the SessionManager before finishing the activity.
     */
    public void finishWithResult(final Campaign.AdResult result) {
        SessionManager.getInstance().setResult(result.toString());
        getActivity().finish();
    }
}
