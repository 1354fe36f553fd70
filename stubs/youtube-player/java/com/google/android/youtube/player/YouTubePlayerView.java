/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView, a client of a device service
 * that no registry serves. It decodes no video and uses no network: its player keeps the state
 * (video id, playing, fullscreen, flags) and the view shows it as text on a plain background,
 * with a Fullscreen button as the real control has.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    /**
     * Says the player service is missing on this device; only a test or a try sets it.
     */
    public static boolean serviceMissing;
    private final TextView status;
    private final Button fullscreenButton;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        setMinimumHeight((int) (200 * getResources().getDisplayMetrics().density));
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setGravity(Gravity.CENTER);
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullscreenButton = new Button(context);
        fullscreenButton.setText("Fullscreen");
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Answers on the main thread after the call returns.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(developerKey)) {
                // Any non-empty key passes, while the library checks the key with the service.
                listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
            } else if (serviceMissing) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            } else {
                // wasRestored is always false here, while the library gives true after a state
                // restore.
                listener.onInitializationSuccess(this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private String videoId;
        private boolean playing, fullscreen;
        private int fullscreenControlFlags;
        private OnFullscreenListener fullscreenListener;

        Player() {
            fullscreenButton.setOnClickListener(v -> setFullscreen(!fullscreen));
            show();
        }

        private void show() {
            status.setText(videoId == null ? "No video loaded" : videoId + (playing ? " playing" : " paused"));
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = true;
            show();
        }

        @Override
        public void play() {
            playing = videoId != null;
            show();
        }

        @Override
        public void pause() {
            playing = false;
            show();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            // Only the flag and the listener change and the view keeps its size, unlike the
            // library, which fills the screen when FULLSCREEN_FLAG_CUSTOM_LAYOUT is not set.
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            // Stored but never read, so no flag changes orientation or system UI here, unlike the
            // library.
            fullscreenControlFlags = flags;
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            fullscreenButton.setVisibility(show ? VISIBLE : GONE);
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
