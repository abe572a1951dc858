// Stand-in for AppsFlyer's SDK (ad attribution, not served here): there is no attribution server,
// so each call writes what it was given to the log under the tag "AppsFlyer", and nothing comes back.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
	private String devKey;

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
		this.devKey = devKey;
		Log.i("AppsFlyer", "init " + devKey);
		return this;
	}

	public void startTracking(Application application) {
		Log.i("AppsFlyer", "startTracking " + devKey + " " + application.getPackageName());
	}

	public void sendDeepLinkData(Activity activity) {
		Log.i("AppsFlyer", "sendDeepLinkData " + activity.getIntent().getData());
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i("AppsFlyer", "trackEvent " + eventName + " " + eventValues);
	}
}
