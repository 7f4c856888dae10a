package com.google.unity;

import android.app.Activity;

/**
 * Stand-in for the game engine's activity, which hosts the player's screens on a device. The
 * engine is not part of this build: here it is a plain Activity that Android (Robolectric) runs.
 */
public class GoogleUnityActivity extends Activity {
}
