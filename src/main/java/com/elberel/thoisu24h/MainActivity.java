/*
 * Runs a one-screen YouTube video browser: a navigation drawer picks a video source, a query loads
 * its first page into a shared list, and tapping a row plays that video in an embedded player.
 * Drawer choices are posted to a Handler after a short delay, and its handler clears the list and
 * calls executeQuery. executeQuery cancels earlier queries, shows the loading state and starts a
 * first-page query whose callback fills the list. Scrolling to the end starts next-page queries
 * that append through the same callback, while swipe-to-refresh uses its own callback. Fullscreen
 * changes from the player switch the bars, the window flag and the player height.
 */
package com.elberel.thoisu24h;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.elberel.thoisu24h.adapters.VideoListAdapter;
import com.elberel.thoisu24h.entries.youtube.VideoYoutube;
import com.elberel.thoisu24h.listeners.OnItemClickListener;
import com.elberel.thoisu24h.tasks.QueryVideo;
import com.elberel.thoisu24h.utils.ActionHelpers;
import com.elberel.thoisu24h.utils.Constants;
import com.elberel.thoisu24h.utils.ViewUtils;
import com.elberel.thoisu24h.views.LoadingContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for drawer selections, player setup, fullscreen changes and swipe
 * refresh, and it hands its player view to the superclass through getYouTubePlayerProvider.
 */
public class MainActivity extends YouTubeFailureRecoveryActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Message codes for MyHandler. They must stay distinct because a single switch dispatches all
     * of them.
     */
    private static final int VTV24H = 0;
    private static final int THOI_SU_VTV = 1;
    private static final int WEATHER = 2;
    private static final int ANTV = 3;
    private static final int TIN_MOI = 4;
    private static final int SPORT = 5;
    private static final int THVL = 6;
    private static final int VTV_GO = 7;
    private static final int LIVE = 8;
    /**
     * RATE, SEND_EMAIL and SHARE use 12 to 14, apart from the source codes 0 to 8, so MyHandler
     * routes them to actions that do not reload the list.
     */
    private static final int RATE = 14;
    private final int SEND_EMAIL = 12;
    private final int SHARE = 13;
    public RecyclerView rvVideoList;
    public YouTubePlayerView mYoutubePlayerView;
    private LoadingContent loadingContentView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter gets this same list object in init, so every change here must be followed by a
     * notify call. While a next page loads, the list ends with a null placeholder row.
     */
    private List<VideoYoutube> mVideoYoutubes = new ArrayList<>();
    private YouTubePlayer mYouTubePlayer;
    private boolean mIsFullScreen;
    /**
     * Holds the token from the latest result. While it is null, the load-more listener starts no
     * query, and refreshListVideo clears it when the source changes.
     */
    private String mNextPageToken;
    /**
     * -1 means no row is playing, so any first click loads a video. executeQuery resets it, so
     * position 0 of a new list is not mistaken for the row already playing.
     */
    private int mCurrentPlayVideoIdx = -1;
    private ActionBar mActionBar;
    private View videoContainer, mAppBar;
    private Toolbar mToolBar;
    private VideoListAdapter mVideoListAdapter;
    /**
     * Both queries are kept so a later source change or refresh can cancel their callbacks before
     * a stale result reaches the list.
     */
    private QueryVideo mQueryNextPage;
    private QueryVideo mQueryFirstPage;

    private int currentNav = 0;

    private static final int DRAWER_CLOSE_DELAY = 100;
    private static final int SHOW_INTER_AD = -1111;
    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled on the UI thread.
     */
    private MyHandler myHandler = new MyHandler();
    /**
     * The initial source, channel 0 with type CHANNEL, is the same query the VTV24H entry runs,
     * which matches the item checked in init.
     */
    private String mCurrentData = Constants.getChannelId(0);
    /**
     * The current data and type are reused by refresh, by the error retry action and by next-page
     * queries.
     */
    private int mCurrentType = QueryVideo.CHANNEL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init must run before executeQuery, which uses the container, loading view, adapter and
        // swipe layout set up there.
        init();
        executeQuery(mCurrentData, mCurrentType);
        loadAds();
    }

    private void loadAds() {
    }

    private void init() {
        mYoutubePlayerView = findViewById(R.id.youtubePlayer);
        rvVideoList = findViewById(R.id.rvVideoList);
        loadingContentView = findViewById(R.id.loadingContentView);
        videoContainer = findViewById(R.id.videoContainer);
        mAppBar = findViewById(R.id.appBar);
        mToolBar = findViewById(R.id.toolbar);
        // May be null when the theme supplies a toolbar instead, so each use below checks it.
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.app_name);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_vtv24h);
        navigationView.setNavigationItemSelectedListener(this);

        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        rvVideoList.setHasFixedSize(true);
        rvVideoList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the list itself, both listeners and the RecyclerView.
        mVideoListAdapter = new VideoListAdapter(mVideoYoutubes, mItemClickListener, mLoadMoreListener, rvVideoList);
        rvVideoList.setAdapter(mVideoListAdapter);

        // Player setup finishes later, in onInitializationSuccess. Until then mYouTubePlayer is
        // null and row clicks do nothing.
        mYoutubePlayerView.initialize(Constants.DEVELOPER_KEY, this);
    }

    private VideoListAdapter.OnLoadMoreListener mLoadMoreListener = () -> {
        // This check prevents a second load while one is running, and stops loading at the last
        // page. Example: with 20 videos, a null is added at index 20 and notifyItemInserted(20)
        // shows the loading row.
        if (!mVideoListAdapter.isLoading() && mNextPageToken != null) {
            mVideoYoutubes.add(null);
            mVideoListAdapter.notifyItemInserted(mVideoYoutubes.size() - 1);
            executeQueryWithNextPageToken(mNextPageToken);
        }
    };

    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            // A repeat click on the playing row, or a click before the player is ready, is ignored.
            // The player view is expanded again because executeQuery sets it to GONE.
            if (mCurrentPlayVideoIdx != pos && mYouTubePlayer != null) {
                mCurrentPlayVideoIdx = pos;
                mYouTubePlayer.loadVideo(mVideoYoutubes.get(pos).getVideoId());
                if (mYoutubePlayerView.getVisibility() == View.GONE) {
                    ViewUtils.expand(mYoutubePlayerView);
                }
            }
        }
    };

    private QueryVideo.Callback mQueryCallback = youtubeSearchResult -> {
        // A null result or a null item list counts as failure. Both branches below can run for the
        // same failed result.
        if (youtubeSearchResult == null || youtubeSearchResult.items == null) {
            // set error view here
            if (videoContainer.getVisibility() != View.VISIBLE) {
                Toast.makeText(MainActivity.this, getString(R.string.load_video_error), Toast.LENGTH_SHORT).show();
                loadingContentView.setVisibilityType(LoadingContent.ERROR,
                        mVideoListAdapter.isLoading() ? null : () -> executeQuery(mCurrentData, mCurrentType));
            }
            if (mVideoListAdapter.isLoading()) {
                Toast.makeText(MainActivity.this, getString(R.string.load_more_video_error), Toast.LENGTH_SHORT).show();
                // Removes the placeholder. With 21 entries, index 20 goes, and
                // notifyItemRemoved(20) uses the new size, which equals that index.
                mVideoYoutubes.remove(mVideoYoutubes.size() - 1);
                mVideoListAdapter.notifyItemRemoved(mVideoYoutubes.size());
                mVideoListAdapter.setLoaded();
            }
            return;
        }
        // The first successful result switches from the loading view to the video list.
        if (videoContainer.getVisibility() != View.VISIBLE) {
            videoContainer.setVisibility(View.VISIBLE);
            loadingContentView.setVisibilityType(LoadingContent.SUCCESS);
        }
        // The adapter also gets the token, so both sides agree on whether more pages exist.
        mNextPageToken = youtubeSearchResult.nextPageToken;
        mVideoListAdapter.setNextPageToken(mNextPageToken);
        if (mVideoListAdapter.isLoading()) {
            int pos = mVideoYoutubes.size() - 1;
            // This guards against an empty list, for example when refreshListVideo cleared it
            // during a next-page load.
            if (pos > -1) {
                mVideoYoutubes.remove(pos);
                mVideoListAdapter.notifyItemRemoved(mVideoYoutubes.size());
            }
        } else {
            // An empty first page hides the list and shows the error state instead of an empty
            // container.
            if (youtubeSearchResult.items.isEmpty()) {
                videoContainer.setVisibility(View.GONE);
                loadingContentView.setVisibilityType(LoadingContent.ERROR);
            }
            // A first-page result replaces whatever the list held before.
            mVideoYoutubes.clear();
        }
        mVideoYoutubes.addAll(youtubeSearchResult.items);
        mVideoListAdapter.notifyDataSetChanged();
        // setLoaded clears the adapter's loading state so the next scroll to the end can start
        // another page.
        mVideoListAdapter.setLoaded();
    };

    /**
     * Replaces the list only on a non-empty result, and then drops a pending next-page load, whose
     * placeholder the list no longer holds. A failed or empty refresh keeps the current videos,
     * and the spinner stops either way.
     */
    private QueryVideo.Callback mRefreshCallback = youtubeSearchResult -> {
        if (youtubeSearchResult != null && youtubeSearchResult.items != null
                && !youtubeSearchResult.items.isEmpty()) {
            mVideoYoutubes.clear();
            mVideoYoutubes.addAll(youtubeSearchResult.items);
            mVideoListAdapter.notifyDataSetChanged();
            mNextPageToken = youtubeSearchResult.nextPageToken;
            if (mQueryNextPage != null) {
                mQueryNextPage.cancelCallback();
            }
            mVideoListAdapter.setLoaded();
        }
        // The spinner stops even when the list is kept unchanged.
        mSwipeRefreshLayout.setRefreshing(false);
    };

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // The refresh query is stored where executeQuery looks, so switching source cancels a
        // refresh still in progress.
        mQueryFirstPage = new QueryVideo(mRefreshCallback);
        mQueryFirstPage.execute(mCurrentType, mCurrentData);
    }

    void refreshListVideo() {
        // Pausing stops the old source's video, which would keep playing while the list changes.
        if (mYouTubePlayer != null && mYouTubePlayer.isPlaying()) {
            mYouTubePlayer.pause();
        }
        // Clearing the token keeps load-more from fetching the old source's next page before the
        // new first page arrives.
        mNextPageToken = null;
        mVideoYoutubes.clear();
        mVideoListAdapter.notifyDataSetChanged();
    }

    void executeQuery(String data, int type) {
        if (mQueryNextPage != null) {
            // Drops the callback of the last next-page query before the source changes.
            mQueryNextPage.cancelCallback();
        }
        if (mQueryFirstPage != null) {
            // Likewise for the last first-page or refresh query, whose spinner stops here.
            mQueryFirstPage.cancelCallback();
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mCurrentData = data;
        mCurrentType = type;
        // The container and player stay hidden until the first page succeeds and a row is tapped.
        videoContainer.setVisibility(View.GONE);
        mYoutubePlayerView.setVisibility(View.GONE);
        loadingContentView.setVisibilityType(LoadingContent.LOADING);
        mCurrentPlayVideoIdx = -1;
        // resetData runs before the new query starts, so the adapter holds no earlier loading
        // state.
        mVideoListAdapter.resetData();
        mQueryFirstPage = new QueryVideo(mQueryCallback);
        mQueryFirstPage.execute(mCurrentType, mCurrentData);
    }

    void executeQueryWithNextPageToken(String pageToken) {
        // Stored so executeQuery and the refresh callback can cancel it. The current data and type
        // are passed with the token, so the next page comes from the same source.
        mQueryNextPage = new QueryVideo(mQueryCallback);
        // bit 8 marks the query as a next-page request
        mQueryNextPage.execute(mCurrentType | QueryVideo.NEXT_PAGE, mCurrentData, pageToken);
    }

    void setYoutubeViewFlag() {
        // Lets the activity handle the fullscreen layout, screen orientation and system bars
        // itself, through onFullscreen.
        mYouTubePlayer.setFullscreenControlFlags(
                YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT
                        | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION
                        | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, Back leaves fullscreen instead of closing the drawer or the activity. The
        // flags are set again first because onFullscreen narrowed them when entering fullscreen.
        if (mIsFullScreen) {
            setYoutubeViewFlag();
            mYouTubePlayer.setFullscreen(false);
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An id that matches no case keeps 0, which is the VTV24H code, so that source loads.
        int what = 0;
        switch (id) {
            case R.id.nav_antv:
                what = ANTV;
                mToolBar.setTitle(R.string.nav_antv);
                break;
            case R.id.nav_live_video:
                what = LIVE;
                mToolBar.setTitle(R.string.nav_live_video);
                break;
            case R.id.nav_news_day:
                what = TIN_MOI;
                mToolBar.setTitle(R.string.nav_news_day);
                break;
            case R.id.nav_rate:
                what = RATE;
                break;
            case R.id.nav_weather:
                what = WEATHER;
                mToolBar.setTitle(R.string.nav_weather);
                break;
            case R.id.nav_send:
                what = SEND_EMAIL;
                break;
            case R.id.nav_share:
                what = SHARE;
                break;
            case R.id.nav_sport:
                what = SPORT;
                mToolBar.setTitle(R.string.nav_sport);
                break;
            case R.id.nav_thoisu_vtv:
                what = THOI_SU_VTV;
                mToolBar.setTitle(R.string.nav_thoisu_vtv);
                break;
            case R.id.nav_thvl:
                what = THVL;
                mToolBar.setTitle(R.string.nav_thvl);
                break;
            case R.id.nav_vtv24h:
                mToolBar.setTitle(R.string.nav_vtv_24h);
                what = VTV24H;
                break;
        }
        // The delay lets the drawer start closing before the list is cleared and reloaded.
        myHandler.sendEmptyMessageDelayed(what, DRAWER_CLOSE_DELAY);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each source case records currentNav, pauses and clears the list, then starts a
            // first-page query for its channel index, playlist or live query.
            switch (msg.what) {
                case ANTV:
                    currentNav = ANTV;
                    refreshListVideo();
                    executeQuery(Constants.getChannelId(3), QueryVideo.CHANNEL);
                    break;
                case VTV_GO:
                    currentNav = VTV_GO;
                    refreshListVideo();
                    executeQuery(Constants.getChannelId(7), QueryVideo.CHANNEL);
                    break;
                case VTV24H:
                    currentNav = VTV24H;
                    refreshListVideo();
                    executeQuery(Constants.getChannelId(0), QueryVideo.CHANNEL);
                    break;
                case THOI_SU_VTV:
                    currentNav = THOI_SU_VTV;
                    refreshListVideo();
                    executeQuery(Constants.getChannelId(1), QueryVideo.CHANNEL);
                    break;
                case WEATHER:
                    currentNav = WEATHER;
                    refreshListVideo();
                    // Weather is the only source read as a playlist instead of a channel.
                    executeQuery(Constants.WEATHER_PLAYLIST_ID, QueryVideo.PLAY_LIST);
                    break;
                case TIN_MOI:
                    currentNav = TIN_MOI;
                    refreshListVideo();
                    executeQuery(Constants.getChannelId(4), QueryVideo.CHANNEL);
                    break;
                case SPORT:
                    currentNav = SPORT;
                    refreshListVideo();
                    executeQuery(Constants.getChannelId(5), QueryVideo.CHANNEL);
                    break;
                case THVL:
                    currentNav = THVL;
                    refreshListVideo();
                    executeQuery(Constants.getChannelId(6), QueryVideo.CHANNEL);
                    break;
                case LIVE:
                    currentNav = LIVE;
                    refreshListVideo();
                    // The live source passes a query string with the LIVE type.
                    executeQuery(Constants.LIVE_QUERY, QueryVideo.LIVE);
                    break;
                case RATE:
                    // The last three cases open app actions and leave the current list, source and
                    // toolbar title unchanged.
                    ActionHelpers.rateApp(MainActivity.this);
                    break;
                case SEND_EMAIL:
                    ActionHelpers.sendFeedback(MainActivity.this);
                    break;
                case SHARE:
                    ActionHelpers.shareAppToOthers(MainActivity.this);
                    break;
            }
        }
    }

    private void showActionBar(boolean isFullScreen) {
        // Fullscreen hides the app bar, the toolbar and, if present, the framework action bar, so
        // the player can fill the window.
        if (isFullScreen) {
            mAppBar.setVisibility(View.GONE);
            mToolBar.setVisibility(View.GONE);
            if (mActionBar != null) {
                mActionBar.hide();
            }
        } else {
            mAppBar.setVisibility(View.VISIBLE);
            mToolBar.setVisibility(View.VISIBLE);
            if (mActionBar != null) {
                mActionBar.show();
            }
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return mYoutubePlayerView;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
        // The fullscreen listener is registered on every init, as each activity gets a new player.
        // A restored player also resumes playback.
        youTubePlayer.setOnFullscreenListener(this);
        // Starts playback of a player restored from saved state.
        if (restored) {
            youTubePlayer.play();
        }
        // The player reference is set only here, after setup succeeds.
        mYouTubePlayer = youTubePlayer;
        setYoutubeViewFlag();
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        // Kept so onBackPressed knows whether Back should leave fullscreen.
        mIsFullScreen = isFullscreen;
        showActionBar(mIsFullScreen);
        if (mIsFullScreen) {
            // The fullscreen window flag hides the status bar while the video fills the screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ViewGroup.LayoutParams layoutParams = mYoutubePlayerView.getLayoutParams();
        if (mIsFullScreen) {
            // Orientation control is left out here. setYoutubeViewFlag restores it when Back
            // leaves fullscreen.
            mYouTubePlayer.setFullscreenControlFlags(
                    YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT
                            | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
            // Setting MATCH_PARENT makes the player fill its parent, and WRAP_CONTENT below
            // returns it to its normal size. The fullscreen button is hidden while in fullscreen.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mYouTubePlayer.setShowFullscreenButton(false);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mYouTubePlayer.setShowFullscreenButton(true);
        }
        // requestLayout applies the new height, because changing the LayoutParams field alone does
        // not lay out the view again.
        mYoutubePlayerView.requestLayout();
    }
}
