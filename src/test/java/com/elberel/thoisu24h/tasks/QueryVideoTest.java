/*
 * Runs QueryVideo against the local server and checks which video ids, in order, its callback gets
 * for a given type bit mask and query data.
 */
package com.elberel.thoisu24h.tasks;

import android.os.Looper;

import com.elberel.thoisu24h.entries.youtube.VideoYoutube;
import com.elberel.thoisu24h.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dataapi.DataApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueryVideoTest {
    /**
     * Background work runs on this thread and the main looper is idled, so the callback has filled
     * ids before query() returns. The executor is set on every call.
     */
    private static List<String> query(int type, String data) {
        List<String> ids = new ArrayList<>();
        QueryVideo.Callback callback = result -> {
            for (VideoYoutube video : result.items) {
                ids.add(video.getVideoId());
            }
        };
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new QueryVideo(callback).execute(type, data);
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    @Test
    public void playListBitWinsAndFreeTextSearchesTitlesWithoutTheBlacklist() throws IOException {
        DataApiServer server = new DataApiServer();
        Constants.API_ROOT_URL = server.rootUrl();
        try {
            // PLAY_LIST combined with CHANNEL and LIVE still yields the weather playlist's items,
            // so the PLAY_LIST bit takes precedence.
            assertEquals(Arrays.asList("weather01", "weather02", "weather03"),
                    query(QueryVideo.PLAY_LIST | QueryVideo.CHANNEL | QueryVideo.LIVE, Constants.WEATHER_PLAYLIST_ID));
            // The server gives videos for free text newest first. vtv24h07 is expected among them,
            // which the test name ties to QUERY not applying the blacklist.
            assertEquals(Arrays.asList("tsvtv-live1", "tsvtv-live2", "vtv24h07"),
                    query(QueryVideo.QUERY, Constants.LIVE_QUERY));
        } finally {
            server.stop();
        }
    }
}
