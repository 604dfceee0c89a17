/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves; the player is a device renderer (the YouTube app's service). The real
 * YouTubePlayerView must live in a YouTubeBaseActivity, so the app's player screen extends this.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
