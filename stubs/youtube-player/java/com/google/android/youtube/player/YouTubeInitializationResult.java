/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the two failures
 * that YouTubePlayerView's stand-in gives, and the recovery dialog for the one the user can fix.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    /**
     * Only two values; the library's enum has more, SUCCESS and NETWORK_ERROR among them.
     */
    SERVICE_MISSING(true), INVALID_DEVELOPER_KEY(false);

    private final boolean userRecoverable;

    YouTubeInitializationResult(boolean userRecoverable) {
        this.userRecoverable = userRecoverable;
    }

    public boolean isUserRecoverableError() {
        return userRecoverable;
    }

    /**
     * Its button opens the player service's store page for a result with requestCode.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // Gives the same missing-service dialog for either value.
        return new AlertDialog.Builder(activity)
                .setMessage("The YouTube player service is missing.")
                .setPositiveButton("Get it", (dialog, which) -> activity.startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube")),
                        requestCode))
                .create();
    }
}
