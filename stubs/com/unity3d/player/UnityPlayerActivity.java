/*
 * Stand-in for the Unity engine's player activity, which is not rebuilt here. It is a plain
 * activity, so that PrivacyActivity has something to start once consent is given.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty activity here; the real UnityPlayerActivity creates and runs the Unity player view.
 */
public class UnityPlayerActivity extends Activity {
}
