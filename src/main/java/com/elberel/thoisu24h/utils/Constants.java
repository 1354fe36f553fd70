package com.elberel.thoisu24h.utils;

import com.google.api.services.youtube.YouTube;

public class Constants {
	public static final boolean IS_SHOW_ADDS = false;

	private static final String[] CHANNELS = {
			"UCabsTV34JwALXKGMqHpvUiA",
			"UCAjyH5D6veXBQanc8GPCDrg",
			"UCtV3W333Aq0BZh1y8bWMq7Q",
			"UCIg56SgvoZF8Qg0Jx_gh6Pg",
			"UCEYQSdtKs7MA_2vgF0hJ-qg",
			"UCHsRc3wOtmLkUxG_5EcSC9w",
			"UCYIUuKyiDCBnG-tp6jr-1nA",
	};

	public static final String LIVE_QUERY = "thoi su hom nay";

	/**
	 * pos must be 0 to 6, an index into the seven-entry table; anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getChannelId(int pos) {
		return CHANNELS[pos];
	}

	public static final String WEATHER_PLAYLIST_ID = "PLxv6taYbRuB4FvKELONLARCrq_qHxHUSK";

	// YouTube Data API key
	public static String DEVELOPER_KEY = "YOUR_API_KEY";
	// Root URL of the YouTube Data API; a run or test points it at a stand-in server
	public static String API_ROOT_URL = YouTube.DEFAULT_ROOT_URL;
	public static final Long MAX_RESULT = 20L;
}
