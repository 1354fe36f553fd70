/*
 * Static helpers that each read the activity's package name or string resources, build one
 * implicit intent from them and start it. The one exception is the connectivity check, which reads
 * the ConnectivityManager.
 */
package com.elberel.thoisu24h.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.elberel.thoisu24h.R;

public class ActionHelpers {
	private static final String MARKET_URL = "market://details?id=";
	private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, and a network that is
		// still connecting also counts as unavailable.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Opens the store app on this app's page, or the store's web page when no store app is there.
	 */
	public static void rateApp(Activity activity) {
		try {
			// The market: scheme is handled only by a store app, so ActivityNotFoundException
			// means none is installed. The same package id then goes to the web URL, and an
			// exception from that second start is not caught here.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + activity.getPackageName())));
		}
	}

	public static void sendFeedback(Activity activity) {
		// ACTION_SENDTO with a mailto: URI lets only mail apps answer it. Because createChooser
		// wraps it, the activity that starts is the chooser, and this intent sits in its
		// EXTRA_INTENT.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.nav_send)));
	}

	public static void shareAppToOthers(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The text is the web store URL followed by the package name, which any browser can open,
		// unlike the market: form.
		intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_URL + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.nav_share)));
	}
}
