/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves; the player is a device renderer (the YouTube app's service). The stand-in
 * player never fails, so no result is ever produced; the type only completes the listener.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * Only one value; the real enum has several.
     */
    SERVICE_MISSING
}
