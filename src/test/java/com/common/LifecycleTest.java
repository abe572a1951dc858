/*
 * Checks what the app does without Lua asking: the AppsFlyer start-up calls, the fan-out of
 * lifecycle events to each listener class, and SDK_Helper's game state, country, notifications and
 * toasts. All of it is read back from log tags or the test's Lua view.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.common.activity.MyActivity;
import com.common.base.SDK_Helper;
import com.common.tools.LogTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LifecycleTest extends LuaSide {
	private static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void appStartInitsAppsFlyerWithTheKeyThenTracksAndSendsTheDeepLink() {
		// These calls are logged during startApp, before the test body runs, and in this order:
		// init with the key, then tracking with the package, then the deep link.
		assertEquals(Arrays.asList("init YOUR_APPSFLYER_DEV_KEY", "startTracking YOUR_APPSFLYER_DEV_KEY com.common.game",
				"sendDeepLinkData null"), log("AppsFlyer"));
	}

	@Test
	public void everyLifecycleEventReachesEveryListener() {
		// The log is cleared so only the new activity's events are seen; the controller then walks
		// every lifecycle method at least once.
		ShadowLog.clear();
		ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup(new Bundle());
		controller.pause().stop().restart().start().resume().newIntent(new Intent());
		controller.get().onActivityResult(1, 2, null);
		controller.pause().stop().destroy();
		List<String> log = log("cocos");
		for (String event : new String[]{"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onNewIntent", "onActivityResult", "onDestroy"}) {
			// Each class that SDK_Config.GetAllListener returns must have logged "className:event"
			// under the cocos tag.
			assertTrue(event, log.contains("com.common.appsfluer.Android_AppsFluer:" + event));
			assertTrue(event, log.contains("com.common.google.SDK_GoogleLogin:" + event));
		}
	}

	@Test
	public void sdkHelperKeepsGameStateAndNotifiesTheGame() throws Exception {
		SDK_Helper.setGameState("level", 3);
		assertEquals(3, SDK_Helper.getGameState("level"));
		// US is the country of the test environment's default locale.
		assertEquals("US", SDK_Helper.getCountry());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("k", "v");
		SDK_Helper.notifyGame("onThing", params);
		assertEquals(Arrays.asList("OnSdkCallback onThing {\"k\":\"v\"}"), lua());
		LogTools.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
