// Stand-in for the YouTube Android Player API (it needs the YouTube app's player service, which
// can't be had here): why a player could not be initialised. YouTubePlayerView always initialises.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
