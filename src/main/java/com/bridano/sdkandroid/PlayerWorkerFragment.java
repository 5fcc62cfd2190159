/*
 * Wraps a MediaPlayer in a fragment whose lifecycle drives playback. onCreate starts asynchronous
 * preparation of the path from the arguments, and onPrepared sizes the activity's SurfaceView and
 * plays only if the fragment is resumed. onPause and onResume pause and restart the video through
 * the pausedInBackground flag. Play, pause, completion and errors reach the PlaybackListener, so
 * setListener must be called before the fragment is created. Once stopPlayback releases the
 * player, the field is null and later calls return early.
 */
package com.bridano.sdkandroid;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.ErrorReporter;

/**
 * Plays the cached video with a MediaPlayer, on the player's SurfaceView, and tells the PlaybackListener:
 * state 1 playing, 0 paused, onProgress while playing, onPlaybackEnded at the end, onPlayerError when the
 * video can't be played, onVideoClick (with the position) when the video is tapped.
 */
public class PlayerWorkerFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {

    boolean trackingProgress;
    PlaybackListener listener;
    MediaPlayer mediaPlayer;
    final Handler handler = new Handler();
    final Runnable progressTicker = new ProgressTicker(this);
    private SurfaceView surfaceView;
    private boolean prepared;
    /**
     * True when the video should start on the next onResume: it was playing when the fragment
     * paused, or it became prepared while the fragment was not resumed.
     */
    private boolean pausedInBackground;

    public static PlayerWorkerFragment newInstance(String videoPath, Campaign campaign) {
        PlayerWorkerFragment fragment = new PlayerWorkerFragment();
        Bundle args = new Bundle();
        args.putString("video_path", videoPath);
        args.putSerializable("campaign", campaign);
        fragment.setArguments(args);
        return fragment;
    }

    void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(getArguments().getString("video_path"));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ErrorReporter.getInstance(getActivity()).report(e, e.getStackTrace(), (Campaign) getArguments().getSerializable("campaign"));
            // Sends a failed setDataSource or prepareAsync down the normal error path, which
            // releases the player and tells the listener.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The SurfaceView is in the activity's layout, so it can only be looked up once the
        // activity is created.
        surfaceView = (SurfaceView) getActivity().findViewById(R.id.vc__surface_view);
        surfaceView.getHolder().addCallback(new SurfaceCallback(this));
        surfaceView.setOnClickListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The video's dimensions are known only after preparation, so this is the first fitSurface
        // call that can get past its zero-size guard.
        fitSurface();
        if (isResumed()) {
            play();
        } else {
            pausedInBackground = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopTracking();
        listener.onPlaybackEnded();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        listener.onPlayerError();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer != null) {
            listener.onVideoClick(mediaPlayer.getCurrentPosition());
        }
    }

    /** Pauses the video if it is playing; says whether it was. */
    boolean pause() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) return false;
        mediaPlayer.pause();
        stopTracking();
        listener.onStateChanged(0);
        return true;
    }

    void play() {
        // Does nothing before preparation, after release or while already playing, so calling it
        // again during playback posts no second ticker.
        if (mediaPlayer == null || !prepared || mediaPlayer.isPlaying()) return;
        mediaPlayer.start();
        trackingProgress = true;
        handler.post(progressTicker);
        listener.onStateChanged(1);
    }

    void togglePlayPause() {
        // pause returns false when nothing was playing, which is the case where play should be
        // tried.
        if (!pause()) {
            play();
        }
    }

    void stopPlayback() {
        stopTracking();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Every null check in this class relies on this reset; onError and onDestroy can both
            // reach this method, and the second call then only stops tracking.
            mediaPlayer = null;
        }
    }

    void onOrientationChanged() {
        fitSurface();
    }

    void onDisplayAttached() {
        fitSurface();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps whether the video was actually playing, so onResume restarts only a video that
        // this pause interrupted.
        pausedInBackground = pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedInBackground) {
            play();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    private void stopTracking() {
        trackingProgress = false;
        handler.removeCallbacks(progressTicker);
    }

    /** Sizes the surface to the screen, keeping the video's proportions. */
    private void fitSurface() {
        if (mediaPlayer == null || surfaceView == null || mediaPlayer.getVideoWidth() == 0 || mediaPlayer.getVideoHeight() == 0) return;
        DisplayMetrics screen = getResources().getDisplayMetrics();
        // The smaller screen-to-video ratio makes the whole video fit: a 1280x720 video on a
        // 1080x1920 screen gives min(0.84375, 2.667) = 0.84375, so the surface becomes 1080x607
        // after truncation.
        float scale = Math.min((float) screen.widthPixels / mediaPlayer.getVideoWidth(), (float) screen.heightPixels / mediaPlayer.getVideoHeight());
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = (int) (mediaPlayer.getVideoWidth() * scale);
        params.height = (int) (mediaPlayer.getVideoHeight() * scale);
        surfaceView.setLayoutParams(params);
    }
}
