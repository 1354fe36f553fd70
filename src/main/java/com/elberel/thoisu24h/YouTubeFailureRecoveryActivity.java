/*
 * Base class for activities that host a YouTube player and act as its initialization listener, so
 * a subclass must still supply onInitializationSuccess and getYouTubePlayerProvider. A
 * user-recoverable failure shows the library's error dialog, which starts its fix for a result
 * under request code 1. Any other failure shows a long toast naming the reason. When that
 * request's result arrives, the player is initialized again on the subclass's provider.
 */
package com.elberel.thoisu24h;

import android.content.Intent;
import android.widget.Toast;

import com.elberel.thoisu24h.utils.Constants;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Tells the user when the player cannot start. A failure the user can fix offers the recovery
 * dialog, and the player is initialized again when the user comes back from it.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, getString(R.string.player_error, errorReason.toString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // This runs whatever resultCode is, so a cancelled fix also retries, and a repeated
            // failure comes back through onInitializationFailure.
            getYouTubePlayerProvider().initialize(Constants.DEVELOPER_KEY, this);
        }
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
