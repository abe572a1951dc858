package com.common.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.common.appsfluer.Android_AppsFluer;
import com.common.google.SDK_GoogleLogin;
import com.common.tools.SdkHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * The game's settings and the listener classes that receive every lifecycle event.
 */
public class SDK_Config {

	public static Activity getActivity() {
		return SdkHelper.getActivity();
	}

	// Each class must have a static onEvent(String, Object[]); SDK_Helper.onEventEx calls them in this order.
	public static Class[] GetAllListener() {
		return new Class[]{Android_AppsFluer.class, SDK_GoogleLogin.class};
	}

	public static void notifyGame(String call, Map params) {
		SdkHelper.callbackLua(call, new JSONObject(params));
	}

	public static String getAppsFlyerID() {
		return "YOUR_APPSFLYER_DEV_KEY";
	}

	// Currency code sent beside af_revenue
	public static String getMoneyType() {
		return "USD";
	}

	// OAuth client ID (web client) that the Google ID token is requested for
	public static String getGoogleLoginID() {
		return "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
	}

	public static String getDownloadObbHint() {
		return "The game data is missing. Please download the game again from Google Play.";
	}

	public static String getDowloadObbSure() {
		return "OK";
	}

	// Whether this build ships its data in a Play expansion file: the manifest's "has_google_obb" meta-data
	public static boolean hasGoogleObb(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData != null && metaData.getBoolean("has_google_obb");
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
