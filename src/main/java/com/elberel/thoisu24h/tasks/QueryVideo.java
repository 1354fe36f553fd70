/*
 * Fetches one page of YouTube videos on a background thread and hands the result to a weakly held
 * callback on the UI thread. execute takes a flag mask, an id or text to look up, and optionally a
 * page token. A first API call lists video ids: from a playlist when PLAY_LIST is set, otherwise
 * from a search by channel or text, optionally limited to live videos. getVideoInfo then fetches
 * details for those ids, fills VideoYoutube objects and carries over the first call's next-page
 * token. Any exception during the API calls yields a null result, which is still passed to the
 * callback.
 */
package com.elberel.thoisu24h.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Joiner;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.elberel.thoisu24h.entries.youtube.VideoYoutube;
import com.elberel.thoisu24h.entries.youtube.YoutubeSearchResult;
import com.elberel.thoisu24h.utils.Constants;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QueryVideo extends AsyncTask<Object, Void, YoutubeSearchResult> {
    /**
     * Bit flags combined with | into the first execute argument: PLAY_LIST takes precedence over
     * the rest, CHANNEL chooses a channel id over free text, and LIVE limits a search to live
     * videos.
     */
    public static final int CHANNEL = 0b1;
    public static final int QUERY = 0b10;
    public static final int LIVE = 0b100;
    public static final int NEXT_PAGE = 0b1000;
    public static final int PLAY_LIST = 0b10000;
    private static final String TAG = "QueryVideo";
    /**
     * Channel titles compared case-insensitively against the whole title; getVideoInfo drops their
     * videos from every result.
     */
    private static final String[] LIVE_BLACK_LIST = {"bản tin biển đông"};
    /**
     * Weak so a pending task does not keep the receiver alive; cancelCallback drops the reference
     * entirely, so onPostExecute delivers nothing.
     */
    private WeakReference<Callback> callback;

    public QueryVideo(Callback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public void cancelCallback() {
        callback = null;
    }

    @Override
    protected YoutubeSearchResult doInBackground(Object... params) {
        // params[0] must be an Integer flag mask and params[1] a String holding a playlist id,
        // channel id or query text, depending on the flags; params[2] is an optional page token.
        int type = (int) params[0];
        String data = (String) params[1];
        String nextPageToken = null;
        if (params.length >= 3) {
            nextPageToken = (String) params[2];
        }
        return getDataFromApi(type, data, nextPageToken);
    }

    private YoutubeSearchResult getDataFromApi(int type, String data, String nextPageToken) {
        YoutubeSearchResult youtubeSearchResult = null;

        try {
            final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
            final JsonFactory JSON_FACTORY = new JacksonFactory();
            // Requests carry no credentials beyond the developer key each query sets, so the
            // initializer does nothing.
            YouTube youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY,
                    new HttpRequestInitializer() {
                        @Override
                        public void initialize(HttpRequest request) {
                        }
                    }).setRootUrl(Constants.API_ROOT_URL).setApplicationName("Ban Tin Thoi Su 24h").build();
            if ((type & PLAY_LIST) == PLAY_LIST) {
                youtubeSearchResult = getVideoOfPlayList(youtube, data, nextPageToken);
            } else {
                youtubeSearchResult = queryChannelOrText(youtube, type, data, nextPageToken);
            }

        } catch (Exception e) {
            Log.d("doping", "error while fetch data = " + e);
        }
        return youtubeSearchResult;
    }

    private YoutubeSearchResult getVideoOfPlayList(YouTube youtube, String data, String nextPageToken) throws IOException {
        // Only video ids and the page token are requested; the details come from getVideoInfo.
        YouTube.PlaylistItems.List playListQuery = youtube.playlistItems().list("contentDetails");
        playListQuery.setMaxResults(Constants.MAX_RESULT);
        playListQuery.setKey(Constants.DEVELOPER_KEY);
        playListQuery.setPlaylistId(data);
        playListQuery.setFields("items/contentDetails/videoId,nextPageToken");

        if (nextPageToken != null) {
            playListQuery.setPageToken(nextPageToken);
        }

        PlaylistItemListResponse playListResponse = playListQuery.execute();
        if (playListResponse != null) {
            List<PlaylistItem> playlistItems = playListResponse.getItems();
            // An absent or empty playlist page gives null rather than an empty result.
            if (playlistItems != null && !playlistItems.isEmpty()) {
                List<String> videoId = new ArrayList<>();
                for (PlaylistItem playlistItem : playlistItems) {
                    videoId.add(playlistItem.getContentDetails().getVideoId());
                }
                Joiner stringJoiner = Joiner.on(',');
                String videoIds = stringJoiner.join(videoId);
                // Ids are joined with commas so one videos.list request covers the whole page; the
                // playlist's token is carried into the result.
                return getVideoInfo(youtube, videoIds, playListResponse.getNextPageToken());
            }
        }
        return null;
    }

    private YoutubeSearchResult queryChannelOrText(YouTube youtube, int type, String data, String nextPageToken) throws IOException {
        YoutubeSearchResult youtubeSearchResult;
        YouTube.Search.List search = youtube.search().list("id,snippet");
        search.setKey(Constants.DEVELOPER_KEY);
        // A search can return channels and playlists as well, so only kind and video id are kept;
        // the kind check below drops non-videos.
        search.setFields("items(id(kind,videoId)),nextPageToken");
        // Newest first, so each following page reaches further back in time.
        search.setOrder("date");
        search.setMaxResults(Constants.MAX_RESULT);

        if ((type & LIVE) == LIVE) {
            search.setType("video");
            search.setEventType("live");
        }
        // Without CHANNEL, data is used as free-text query, whether or not QUERY is set.
        if ((type & CHANNEL) == CHANNEL) {
            search.setChannelId(data);
        } else {
            search.setQ(data);
        }
        if (nextPageToken != null) {
            search.setPageToken(nextPageToken);
        }
        SearchListResponse searchListResponse = search.execute();
        List<SearchResult> searchResultList = searchListResponse.getItems();
        // A page whose items are all non-videos still reaches getVideoInfo, with an empty id
        // string.
        if (searchResultList != null) {
            List<String> videoId = new ArrayList<>();
            for (SearchResult searchResult : searchResultList) {
                if (TextUtils.equals(searchResult.getId().getKind(), "youtube#video")) {
                    videoId.add(searchResult.getId().getVideoId());
                }
            }
            Joiner stringJoiner = Joiner.on(',');
            String videoIds = stringJoiner.join(videoId);
            youtubeSearchResult = getVideoInfo(youtube, videoIds, searchListResponse.getNextPageToken());
        } else {
            youtubeSearchResult = null;
        }
        return youtubeSearchResult;
    }

    private boolean isBlackList(String channelTitle) {
        boolean isExist = false;
        for (String title : LIVE_BLACK_LIST) {
            if (title.equalsIgnoreCase(channelTitle)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    private YoutubeSearchResult getVideoInfo(YouTube youtube, String videoId, String nextPageToken) throws IOException {
        // The field mask must cover every field read below; a field left out comes back as null
        // from its getter.
        YouTube.Videos.List listVideosRequest = youtube.videos().list("snippet,contentDetails,statistics")
                .setFields("items(contentDetails/duration,id,kind," +
                        "snippet(channelTitle,description,publishedAt,thumbnails/medium/url,title),statistics/viewCount)")
                .setId(videoId)
                .setKey(Constants.DEVELOPER_KEY);

        VideoListResponse videoListResponse = listVideosRequest.execute();
        List<Video> videoList = videoListResponse.getItems();
        YoutubeSearchResult youtubeSearchResult;
        if (videoList == null) {
            youtubeSearchResult = null;
        } else {
            youtubeSearchResult = new YoutubeSearchResult();
            youtubeSearchResult.nextPageToken = nextPageToken;
            List<VideoYoutube> videoYoutubes = new ArrayList<>();
            for (Video video : videoList) {
                VideoYoutube videoYoutube = new VideoYoutube();
                VideoSnippet videoSnippet = video.getSnippet();
                // Blacklisted channels are skipped, so a page can hold fewer than MAX_RESULT items
                // even when more pages follow.
                if (!isBlackList(videoSnippet.getChannelTitle())) {
                    videoYoutube.setTitle(videoSnippet.getTitle());
                    videoYoutube.setChannelTitle(videoSnippet.getChannelTitle());
                    // valueOf turns the API DateTime into RFC 3339 text, which setPublishedAt
                    // truncates and parses.
                    videoYoutube.setPublishedAt(String.valueOf(videoSnippet.getPublishedAt()));
                    videoYoutube.setThumbnailUrl(videoSnippet.getThumbnails().getMedium().getUrl());
                    videoYoutube.setVideoId(video.getId());
                    // Statistics or content details may be absent; the view count or duration then
                    // stays null.
                    if (video.getStatistics() != null) {
                        videoYoutube.setViewCount(video.getStatistics().getViewCount());
                    }
                    if (video.getContentDetails() != null) {
                        videoYoutube.setDurations(video.getContentDetails().getDuration());
                    }
                    videoYoutubes.add(videoYoutube);
                }
            }
            youtubeSearchResult.items = videoYoutubes;
        }
        return youtubeSearchResult;
    }

    @Override
    protected void onPostExecute(YoutubeSearchResult youtubeSearchResult) {
        super.onPostExecute(youtubeSearchResult);
        if (callback != null && callback.get() != null) {
            callback.get().onQueryVideoComplete(youtubeSearchResult);
        }
    }

    public interface Callback {
        void onQueryVideoComplete(YoutubeSearchResult youtubeSearchResult);
    }
}
