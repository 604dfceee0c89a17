/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves; the player is a device renderer (the YouTube app's service). Only the members
 * the app calls: the provider's initialize, the initialization listener and loadVideo.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Starts playing the video with this YouTube id. */
    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
