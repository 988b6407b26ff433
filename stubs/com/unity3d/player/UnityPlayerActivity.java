package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity (Unity is not rebuilt): a plain Activity that
 * the game's entry activity extends.
 */
public class UnityPlayerActivity extends Activity {
}
