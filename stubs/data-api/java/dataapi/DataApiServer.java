/*
 * Stand-in for the YouTube Data API v3 server, which can't be had here: a small working server on
 * 127.0.0.1 that answers the search, videos and playlistItems calls that QueryVideo makes,
 * computed from their parameters and the sample catalog in stubs/data-api/catalog.tsv.
 */
package dataapi;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemContentDetails;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataApiServer {
    private static final String DIR = "stubs/data-api/";
    private static final String SERVICE_PATH = "/youtube/v3/";
    private static final int ID = 0, CHANNEL_ID = 1, CHANNEL_TITLE = 2, PLAYLIST = 3, MINUTES_AGO = 4,
            DURATION = 5, VIEWS = 6, TITLE = 7;
    private final List<String[]> catalog = new ArrayList<>();
    private final HttpServer server;
    private final String rootUrl;

    public DataApiServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DIR + "catalog.tsv"))) {
            if (!line.startsWith("#")) {
                catalog.add(line.split("\t"));
            }
        }
        catalog.sort(Comparator.comparingInt(video -> Integer.parseInt(video[MINUTES_AGO])));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        rootUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The API's root URL, for Constants.API_ROOT_URL.
     */
    public String rootUrl() {
        return rootUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        if (path.equals("/thumbnail.png")) {
            type = "image/png";
            body = Files.readAllBytes(Paths.get(DIR + "thumbnail.png"));
        } else if (!params.containsKey("key")) {
            status = 403;
            body = "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\"}}"
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals(SERVICE_PATH + "search")) {
            body = search(params);
        } else if (path.equals(SERVICE_PATH + "videos")) {
            body = videos(params);
        } else if (path.equals(SERVICE_PATH + "playlistItems")) {
            body = playlistItems(params);
        } else {
            status = 404;
            body = "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * By channelId, or by q (every word in the title, ignoring case); newest first. type=video with
     * eventType=live keeps live videos only; without type=video the matching channels follow.
     */
    private byte[] search(Map<String, String> params) throws IOException {
        // The order parameter is ignored here and results are always newest first. The real API
        // orders by relevance unless order is given.
        String channelId = params.get("channelId");
        boolean videosOnly = "video".equals(params.get("type"));
        // Without type=video, eventType is silently ignored here. The real API requires type=video
        // whenever eventType is set.
        boolean liveOnly = videosOnly && "live".equals(params.get("eventType"));
        List<SearchResult> results = new ArrayList<>();
        Set<String> channels = new LinkedHashSet<>();
        for (String[] video : catalog) {
            if ((channelId != null ? channelId.equals(video[CHANNEL_ID]) : matches(video[TITLE], params.get("q")))
                    && (!liveOnly || "PT0S".equals(video[DURATION]))) {
                results.add(new SearchResult().setId(new ResourceId().setKind("youtube#video").setVideoId(video[ID])));
            }
            if (channelId != null ? channelId.equals(video[CHANNEL_ID]) : matches(video[CHANNEL_TITLE], params.get("q"))) {
                channels.add(video[CHANNEL_ID]);
            }
        }
        if (!videosOnly) {
            for (String channel : channels) {
                results.add(new SearchResult().setId(new ResourceId().setKind("youtube#channel").setChannelId(channel)));
            }
        }
        return page(new SearchListResponse(), results, params);
    }

    private static boolean matches(String title, String q) {
        // Matching here is only a case-insensitive substring test on titles, unlike the real
        // search.
        for (String word : (q == null ? "" : q).toLowerCase().split("\\s+")) {
            if (!title.toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    private byte[] playlistItems(Map<String, String> params) throws IOException {
        List<PlaylistItem> items = new ArrayList<>();
        for (String[] video : catalog) {
            if (video[PLAYLIST].equals(params.get("playlistId"))) {
                items.add(new PlaylistItem().setContentDetails(new PlaylistItemContentDetails().setVideoId(video[ID])));
            }
        }
        return page(new PlaylistItemListResponse(), items, params);
    }

    /**
     * The page that pageToken (an offset) and maxResults give, with the next offset as
     * nextPageToken unless it is the last page.
     */
    private static byte[] page(GenericJson response, List<?> items, Map<String, String> params) throws IOException {
        int from = Integer.parseInt(params.getOrDefault("pageToken", "0"));
        // maxResults has no upper bound here, while the real API accepts at most 50.
        int to = Math.min(items.size(), from + Integer.parseInt(params.getOrDefault("maxResults", "5")));
        response.set("items", new ArrayList<>(items.subList(Math.min(from, to), to)));
        if (to < items.size()) {
            response.set("nextPageToken", String.valueOf(to));
        }
        return JacksonFactory.getDefaultInstance().toByteArray(response);
    }

    private byte[] videos(Map<String, String> params) throws IOException {
        List<Video> items = new ArrayList<>();
        for (String id : params.getOrDefault("id", "").split(",")) {
            for (String[] video : catalog) {
                if (video[ID].equals(id)) {
                    items.add(video(video));
                }
            }
        }
        return JacksonFactory.getDefaultInstance().toByteArray(new VideoListResponse().setItems(items));
    }

    private Video video(String[] video) {
        long publishedAt = System.currentTimeMillis() - Long.parseLong(video[MINUTES_AGO]) * 60_000;
        return new Video().setKind("youtube#video").setId(video[ID])
                .setSnippet(new VideoSnippet().setTitle(video[TITLE]).setDescription(video[TITLE])
                        .setChannelTitle(video[CHANNEL_TITLE]).setPublishedAt(new DateTime(false, publishedAt, 0))
                        .setThumbnails(new ThumbnailDetails().setMedium(new Thumbnail().setUrl(rootUrl + "thumbnail.png"))))
                .setContentDetails(new VideoContentDetails().setDuration(video[DURATION]))
                .setStatistics(new VideoStatistics().setViewCount(new BigInteger(video[VIEWS])));
    }
}
