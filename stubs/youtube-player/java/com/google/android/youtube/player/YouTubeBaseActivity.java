/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity: no registry serves that
 * client of a device service, so this plain Activity takes its place.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here, whereas the library's version drives the lifecycle of its player views.
 */
public class YouTubeBaseActivity extends Activity {
}
