/* Stand-in for the YouTube Android Player API (not served by the registries here), whose player
 * runs inside the YouTube app of the device: the base of an activity that holds a player view. */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
