/*
 * Checks the text that VideoYoutube's getters give for API values passed to its setters: ISO 8601
 * durations, BigInteger view counts and RFC 3339 publish times.
 */
package com.elberel.thoisu24h.entries.youtube;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoYoutubeTest {
    @Test
    public void formatsDurationsViewCountsAndAges() {
        VideoYoutube video = new VideoYoutube();
        video.setDurations("PT1H5S");
        assertEquals("01:00:05", video.getDurations());
        video.setDurations("PT12M");
        assertEquals("12:00", video.getDurations());
        video.setDurations("PT45S");
        assertEquals("00:45", video.getDurations());
        video.setDurations("PT1H2M3S");
        assertEquals("01:02:03", video.getDurations());
        video.setDurations("PT0S");
        // A zero duration is shown as "Live" instead of 00:00.
        assertEquals("Live", video.getDurations());

        video.setViewCount(BigInteger.valueOf(999));
        assertEquals("999 views", video.getViewCount());
        video.setViewCount(BigInteger.valueOf(1000));
        // Counts of 1000 and above use one decimal with a K, M or B suffix, for example 1234567
        // gives 1.2M and 2500000000 gives 2.5B, while 999 stays plain.
        assertEquals("1.0K views", video.getViewCount());
        video.setViewCount(BigInteger.valueOf(1234567));
        assertEquals("1.2M views", video.getViewCount());
        video.setViewCount(BigInteger.valueOf(2500000000L));
        assertEquals("2.5B views", video.getViewCount());

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A UTC time two hours back, to which .000Z is appended to match the API's form.
        String twoHoursAgo = utc.format(new Date(System.currentTimeMillis() - 2 * 3600_000L));
        TimeZone zone = TimeZone.getDefault();
        // Parsing runs with a default zone of UTC+7, so the age only comes out as 2 hours if the Z
        // suffix is honored. finally restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        try {
            video.setPublishedAt(twoHoursAgo + ".000Z");
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("2 hours ago", video.getPublishedAt());
        video.setPublishedAt("not a date");
        // Text that cannot be parsed is shown as given.
        assertEquals("not a date", video.getPublishedAt());
    }
}
