/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves; the player is a device renderer (the YouTube app's service). This view plays
 * nothing: initialize hands a player to the listener at once, and the player keeps the id of the
 * loaded video in the view (getLoadedVideoId) so a test can see what would be played.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String loadedVideoId;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                loadedVideoId = videoId;
            }
        };
        // Succeeds at once and ignores the key; the real view connects asynchronously.
        listener.onInitializationSuccess(this, player, false);
    }

    /** Stand-in only: the id last given to the player's loadVideo, or null. */
    public String getLoadedVideoId() {
        return loadedVideoId;
    }
}
