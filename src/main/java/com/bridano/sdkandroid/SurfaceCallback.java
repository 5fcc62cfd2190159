package com.bridano.sdkandroid;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

    final PlayerWorkerFragment fragment;

    SurfaceCallback(PlayerWorkerFragment fragment) {
        this.fragment = fragment;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // When the surface is created, attach it to the media player
        if (fragment.mediaPlayer != null) {
            // Attach before notifying, so onDisplayAttached runs with the display already set.
            fragment.mediaPlayer.setDisplay(holder);
            fragment.onDisplayAttached();

        } else if (fragment.listener != null) {
            // No media player to attach it to: the video can't be played
            fragment.listener.onPlayerError();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // When the surface is destroyed, detach it from the media player
        if (fragment.mediaPlayer != null) {
            // Detach so the player keeps no reference to the destroyed surface.
            fragment.mediaPlayer.setDisplay(null);
        }
    }

}
