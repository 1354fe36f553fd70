/*
 * Drives MainActivity through Robolectric against a new DataApiServer in each test, asserting on
 * views, toasts, dialogs and recorded intents. @Before and @After set and reset the static values
 * that tests change, since statics outlive a test in the same JVM. Each test calls start() first.
 * The helpers act as the user would: tapping rows, picking drawer items, scrolling, refreshing.
 * Each ends by advancing the paused main looper so that posted results land before the asserts.
 */
package com.elberel.thoisu24h;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elberel.thoisu24h.utils.Constants;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dataapi.DataApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each thing the app does, each from MainActivity as Android starts it, against the
 * Data API stand-in; QueryVideo's background work runs inline and its result on the idled main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private DataApiServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws IOException {
        server = new DataApiServer();
        Constants.API_ROOT_URL = server.rootUrl();
        // This is set again for every test because drawerSwitchesTheSource replaces the executor
        // with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
        // These are restored to the values the other tests assume, because
        // playerStartFailureTellsOrOffersRecovery changes both.
        Constants.DEVELOPER_KEY = "YOUR_API_KEY";
        YouTubePlayerView.serviceMissing = false;
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // idleFor moves the paused looper's clock ahead and runs everything due by then, including
        // work posted with a delay of up to 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private int rows() {
        return activity.rvVideoList.getAdapter().getItemCount();
    }

    /**
     * The row at pos, bound by the app's adapter.
     */
    private View row(int pos) {
        // Laid-out rows are used when present, so asserts see what the activity changed on them,
        // such as the background and the play icon. Off-screen positions get a fresh holder that
        // shows only what the adapter binds.
        RecyclerView.ViewHolder holder = activity.rvVideoList.findViewHolderForAdapterPosition(pos);
        if (holder == null) {
            RecyclerView.Adapter adapter = activity.rvVideoList.getAdapter();
            holder = adapter.createViewHolder(activity.rvVideoList, adapter.getItemViewType(pos));
            adapter.bindViewHolder(holder, pos);
        }
        return holder.itemView;
    }

    private String text(int pos, int id) {
        return ((TextView) row(pos).findViewById(id)).getText().toString();
    }

    private void pick(int navId) {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        settle();
    }

    /**
     * Lets the drawer's animation and the 100 ms drawer delay run out, as frames would.
     */
    private void settle() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        // 60 frames of 16 ms add up to 960 ms of looper time. Each computeScroll call advances the
        // drawer's settle animation by one step.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Scrolls to the top, then to the last row, as a user would.
     */
    private void scrollToEnd() {
        // Each scroll is followed by idle, so layout and any page query it starts finish before
        // rows() is read for the next step.
        activity.rvVideoList.scrollToPosition(0);
        idle();
        activity.rvVideoList.scrollToPosition(rows() - 1);
        idle();
    }

    private String playerShows() {
        // Child 0 of the player view is the text these tests read, in the form "<videoId> playing"
        // or "<videoId> paused".
        return ((TextView) activity.mYoutubePlayerView.getChildAt(0)).getText().toString();
    }

    @Test
    public void launchListsTheNewestVideosOfChannelZero() {
        start();
        assertEquals(View.GONE, view(R.id.loadingContentView).getVisibility());
        assertEquals(20, rows());
        assertEquals("Gia xang giam - ban tin 1", text(0, R.id.tvTitle));
        assertEquals("VTV24h", text(0, R.id.tvChannelTitle));
        assertEquals("5 minutes ago", text(0, R.id.tvPublishedAt));
        assertEquals("04:13", text(0, R.id.tvDuration));
        assertEquals("512 views", text(0, R.id.tvViewCount));
        assertEquals("52 minutes ago", text(1, R.id.tvPublishedAt));
        assertEquals("Mua lu mien Trung - ban tin 20", text(19, R.id.tvTitle));
    }

    @Test
    public void drawerSwitchesTheSource() {
        start();
        // Playing row 0 first lets the pick also check that a source switch hides and pauses the
        // player.
        row(0).performClick();
        pick(R.id.nav_weather);
        assertEquals("Weather", ((Toolbar) view(R.id.toolbar)).getTitle());
        assertFalse(((DrawerLayout) view(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.GONE, activity.mYoutubePlayerView.getVisibility());
        assertEquals("vtv24h01 paused", playerShows());
        assertEquals(3, rows());
        assertEquals("Du bao thoi tiet dem nay", text(0, R.id.tvTitle));

        pick(R.id.nav_live_video);
        assertEquals("Live", ((Toolbar) view(R.id.toolbar)).getTitle());
        assertEquals(2, rows());
        for (int i = 0; i < rows(); i++) {
            assertEquals("Live", text(i, R.id.tvDuration));
            assertEquals("Thoi su VTV", text(i, R.id.tvChannelTitle));
        }

        // The last pick wins although a pending refresh and the previous pick's query end after it.
        List<Runnable> queries = new ArrayList<>();
        // From here on, execute() only stores each background runnable, so the refresh and both
        // picks stay pending.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        activity.onRefresh();
        pick(R.id.nav_weather);
        pick(R.id.nav_antv);
        // Reversed, the ANTV query runs first and the refresh runs last, so the rows only match
        // ANTV if later-finishing, older queries are dropped.
        Collections.reverse(queries);
        queries.forEach(Runnable::run);
        idle();
        assertEquals(2, rows());
        assertEquals("ANTV", text(0, R.id.tvChannelTitle));
        // The spinner must be off even though the refresh's own result was not applied.
        assertFalse(((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void tapPlaysTheRowOnce() {
        start();
        row(1).performClick();
        idle();
        assertEquals("vtv24h02 playing", playerShows());
        assertEquals(View.VISIBLE, activity.mYoutubePlayerView.getVisibility());
        assertEquals(Color.LTGRAY, ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(View.GONE, row(1).findViewById(R.id.ivPlay).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivPlay).getVisibility());

        // The player is hidden by hand, then the same row is tapped again. The assert expects the
        // tap on the already-playing row to leave the player hidden.
        activity.mYoutubePlayerView.setVisibility(View.GONE);
        row(1).performClick();
        assertEquals(View.GONE, activity.mYoutubePlayerView.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() {
        start();
        scrollToEnd();
        // 20 from the first page plus 3 more. The second page came without nextPageToken, so the
        // next scrollToEnd must add nothing.
        assertEquals(23, rows());
        assertEquals("Thi truong chung khoan - ban tin 21", text(20, R.id.tvTitle));
        scrollToEnd();
        assertEquals(23, rows());
    }

    @Test
    public void pullToRefreshReloadsAndKeepsTheListOnFailure() {
        start();
        SwipeRefreshLayout swipe = view(R.id.swipe_container);
        scrollToEnd();
        activity.onRefresh();
        idle();
        // A refresh after page 2 goes back to a single page of 20, replacing the rows rather than
        // appending to them.
        assertEquals(20, rows());
        assertFalse(swipe.isRefreshing());

        // With the server stopped the refresh fails, yet the rows must stay and the spinner must
        // stop.
        server.stop();
        activity.onRefresh();
        idle();
        assertEquals(20, rows());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlineFirstPageOffersRetryAndTheSettings() throws IOException {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isInternetAvailable return false. The server is stopped too,
        // so the query itself also fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        start();
        assertEquals(View.VISIBLE, view(R.id.errorView).getVisibility());
        assertEquals(activity.getString(R.string.no_internet), ((TextView) view(R.id.tvLoadInfo)).getText());
        assertEquals(activity.getString(R.string.load_video_error), ShadowToast.getTextOfLatestToast());

        view(R.id.tvGoSetting).performClick();
        // The shadow records started intents instead of launching them, so the settings intent can
        // be read back.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A new server has a new port, so the URL is set again. The active network is still null,
        // yet Retry is expected to load the 20 rows.
        server = new DataApiServer();
        Constants.API_ROOT_URL = server.rootUrl();
        view(R.id.btRetry).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.loadingContentView).getVisibility());
        assertEquals(20, rows());
    }

    @Test
    public void onlineFailuresSayNoVideoOrDropTheSpinnerRow() throws IOException {
        start();
        server.stop();
        scrollToEnd();
        assertEquals(activity.getString(R.string.load_more_video_error), ShadowToast.getTextOfLatestToast());
        // Back at 20 rows after the failed page 2, so no loading row is left at the end.
        assertEquals(20, rows());

        server = new DataApiServer();
        Constants.API_ROOT_URL = server.rootUrl();
        scrollToEnd();
        // The same scroll after the failure loads page 2, so a failed page can be fetched again.
        assertEquals(23, rows());

        server.stop();
        pick(R.id.nav_sport);
        // A failed first page while a network exists shows no_video_found, and Retry is hidden,
        // unlike in the offline case.
        assertEquals(activity.getString(R.string.no_video_found), ((TextView) view(R.id.tvLoadInfo)).getText());
        assertEquals(View.GONE, view(R.id.btRetry).getVisibility());
    }

    @Test
    public void fullscreenHidesTheBarsAndBackRestoresThem() {
        start();
        row(0).performClick();
        // The test takes child 1 of the player view to be its fullscreen button.
        View fullscreenButton = activity.mYoutubePlayerView.getChildAt(1);
        fullscreenButton.performClick();
        assertEquals(View.GONE, view(R.id.appBar).getVisibility());
        assertEquals(View.GONE, view(R.id.toolbar).getVisibility());
        // FLAG_FULLSCREEN is one bit among the window flags, so it is masked out. After back it
        // must be 0.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.mYoutubePlayerView.getLayoutParams().height);
        assertEquals(View.GONE, fullscreenButton.getVisibility());

        // The first back press only leaves fullscreen, so the activity must not finish.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.appBar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.toolbar).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, activity.mYoutubePlayerView.getLayoutParams().height);
        assertEquals(View.VISIBLE, fullscreenButton.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenLeaves() {
        start();
        DrawerLayout drawer = view(R.id.drawer_layout);
        // Passing false opens the drawer at once without animation. The close on back is animated,
        // hence settle().
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStorePage() {
        start();
        pick(R.id.nav_rate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Robolectric records the intent rather than resolving it, so no ActivityNotFoundException
        // occurs and the market: form is the one seen.
        assertEquals("market://details?id=com.elberel.thoisu24h", intent.getDataString());
    }

    @Test
    public void sendOpensAnEmailComposer() {
        start();
        pick(R.id.nav_send);
        // The started activity is the chooser, and the mail intent is read from its EXTRA_INTENT.
        Intent intent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), intent.getDataString());
    }

    @Test
    public void shareOffersTheAppLink() {
        start();
        pick(R.id.nav_share);
        Intent intent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.elberel.thoisu24h"));
    }

    @Test
    public void playerStartFailureTellsOrOffersRecovery() {
        Constants.DEVELOPER_KEY = "";
        start();
        // The toast comes from the non-recoverable branch of onInitializationFailure, which puts
        // the reason's name in the text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("INVALID_DEVELOPER_KEY"));
        activity.finish();

        Constants.DEVELOPER_KEY = "YOUR_API_KEY";
        // With serviceMissing set, a row tap is expected to show a recovery AlertDialog. Its
        // positive button starts an activity for result.
        YouTubePlayerView.serviceMissing = true;
        start();
        row(2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        YouTubePlayerView.serviceMissing = false;
        // Delivering RESULT_OK for that intent reaches onActivityResult, which initializes the
        // player again, now with the flag cleared, so the next tap plays.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        idle();
        row(2).performClick();
        assertEquals("vtv24h03 playing", playerShows());
    }

    @Test
    public void optionsMenuHandlesSettings() {
        start();
        RoboMenu menu = new RoboMenu(activity);
        // findItem can find action_settings only if onCreateOptionsMenu put it into this empty
        // menu.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
