package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics' GoogleAnalyticsTracker, an outside service
 * that can't be had here: it only logs each page view and event.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalytics";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		account = accountId;
		Log.i(TAG, "session " + accountId + ", dispatch every " + dispatchPeriod + " s");
	}

	public void trackPageView(String page) {
		Log.i(TAG, account + " page view: " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, account + " event: " + category + " / " + action + " / " + label + " = " + value);
	}

	public void stopSession() {
		Log.i(TAG, "session " + account + " stopped");
		account = null;
	}
}
