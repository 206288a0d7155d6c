// Stand-in for the YouTube Android Player API (it needs the YouTube app's player service, which
// can't be had here): the base activity of a player screen, a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
