/*
 * Holds one video's display fields, with setters that turn raw API values into the text the list
 * shows. View counts are abbreviated with K, M or B, ISO 8601 durations become colon-separated
 * time or "Live", and publish times become relative spans. The getters return these formatted
 * strings; the raw values are not kept.
 */
package com.elberel.thoisu24h.entries.youtube;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoYoutube {
    private String videoId;
    private String channelTitle;
    private String publishedAt;
    private String thumbnailUrl;
    private String title;
    private String viewCount;

    private String durations;


    public String getViewCount() {
        return viewCount;
    }

    /**
     * Picks the largest unit the count reaches and keeps one decimal: 1234567 / 1000000 = 1.23,
     * shown as "1.2M views", while 999 stays "999 views". String.format uses the default locale,
     * so the decimal separator may be a comma.
     */
    public void setViewCount(BigInteger viewCount) {
        long viewNumber = viewCount.longValue();
        String countStr = String.valueOf(viewNumber);
        if (viewNumber >= 1000000000) {
            countStr = String.format("%.1fB", viewNumber * 1.0 / 1000000000);
        } else if (viewNumber >= 1000000) {
            countStr = String.format("%.1fM", viewNumber * 1.0 / 1000000);
        } else if (viewNumber >= 1000) {
            countStr = String.format("%.1fK", viewNumber * 1.0 / 1000);
        }
        this.viewCount = String.format("%s views", countStr);
    }

    public String getDurations() {
        return durations;
    }

    // Converts an ISO 8601 duration such as "PT1H2M3S" into "01:02:03"
    public void setDurations(String durations) {
        // A null input leaves the current value untouched; a zero duration, "PT0S", becomes
        // "Live".
        if (durations != null) {
            if (TextUtils.equals(durations, "PT0S")) {
                this.durations = "Live";
            } else {
                int idxT = durations.indexOf('T');
                int idxH = durations.indexOf('H');
                int idxM = durations.indexOf('M');
                int idxS = durations.indexOf('S');
                this.durations = "";
                try {
                    // A missing part falls back to the previous marker so the next substring
                    // starts right after it. "PT4M" has no H, so idxH takes idxT and minutes are
                    // read from index 2, giving "04:00". Hours appear only when present: "PT30S"
                    // gives "00:30".
                    if (idxH != -1) {
                        this.durations += addZeroBefore(durations.substring(idxT + 1, idxH)) + ":";
                    } else {
                        idxH = idxT;
                    }
                    if (idxM != -1) {
                        this.durations += addZeroBefore(durations.substring(idxH + 1, idxM)) + ":";
                    } else {
                        idxM = idxH;
                        this.durations += "00:";
                    }
                    if (idxS != -1) {
                        this.durations += addZeroBefore(durations.substring(idxM + 1, idxS));
                    } else {
                        this.durations += "00";
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Pads only one-character values; longer values and null pass through unchanged.
     */
    private String addZeroBefore(String val) {
        return val != null && val.length() == 1 ? "0" + val : val;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    /**
     * Input is cut to its first 19 characters, "yyyy-MM-ddTHH:mm:ss", which drops anything after
     * the seconds, and read as UTC, the zone the API gives. The result is a relative span such as
     * "5 minutes ago". If parsing fails, the possibly truncated raw text is stored.
     */
    public void setPublishedAt(String publishedAt) {
        try {
            if (publishedAt != null && publishedAt.length() > 19) {
                publishedAt = publishedAt.substring(0, 19);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(publishedAt);
            this.publishedAt = DateUtils.getRelativeTimeSpanString(date.getTime()
                    , new Date().getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
            if (this.publishedAt.length() == 2) {
                this.publishedAt += 's';
            }
        } catch (Exception ex) {
            this.publishedAt = publishedAt;
        }
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
