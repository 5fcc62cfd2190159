package com.bridano.sdkandroid;

public interface PlaybackListener {

    void onStateChanged(int playbackState);

    void onPlayingChanged(boolean isPlaying);

    void onBuffering(int percentage);

    void onSurfaceReady();

    void onPaused();

    void onProgress(int progressMs);

}
