/*
 * Callbacks that report playback state, playing changes, video clicks, progress, errors and the
 * end of playback.
 */
package com.bridano.sdkandroid;

public interface PlaybackListener {

    void onStateChanged(int playbackState);

    void onPlayingChanged(boolean isPlaying);

    void onVideoClick(int progressMs);

    void onPlayerError();

    void onPlaybackEnded();

    void onProgress(int progressMs);

}
