// Stand-in for Umeng analytics' MobclickAgent (no registry serves Umeng): an outside service that
// is not rebuilt, so every call does nothing.
package com.umeng.analytics;

public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}
}
