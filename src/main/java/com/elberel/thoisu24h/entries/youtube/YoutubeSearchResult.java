/*
 * One fetched page of videos with the token for the next page.
 */
package com.elberel.thoisu24h.entries.youtube;

import java.util.List;

public class YoutubeSearchResult {
    public String nextPageToken;
    public List<VideoYoutube> items;
}
