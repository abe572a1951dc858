/*
 * Checks which AppsFlyer events each game hook tracks, calling it through staticCall as Lua does
 * and reading the lines logged under the AppsFlyer tag. Each call clears the log first, so a
 * result holds only that call's events.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppsFlyerTest extends LuaSide {
	/** Calls an Android_AppsFluer method through staticCall, as Lua does, and gives the events it tracked. */
	private List<String> track(String fnName, Object... params) throws Exception {
		ShadowLog.clear();
		JSONObject reply = call("staticCall", new JSONObject().put("className", "com.common.appsfluer.Android_AppsFluer")
				.put("fnName", fnName).put("params", new JSONArray(Arrays.asList(params))).toString());
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
			events.add(item.msg);
		}
		// A failed call is added to the same list as "error", so a test can assert in one line
		// both that nothing was tracked and that the bridge reported an error.
		if (reply.has("error")) {
			events.add("error");
		}
		return events;
	}

	@Test
	public void eachGameEventIsTrackedUnderItsName() throws Exception {
		List<String> purchase = track("onPaySuccess", "order-9", "4.99", "info");
		// A purchase gives two events: first af_purchase with the revenue, the USD currency and
		// the order as content id, then an event named by the order id itself.
		assertEquals(2, purchase.size());
		assertTrue(purchase.get(0), purchase.get(0).startsWith("trackEvent af_purchase {")
				&& purchase.get(0).contains("af_revenue=4.99") && purchase.get(0).contains("af_currency=USD") && purchase.get(0).contains("af_content_id=order-9"));
		assertEquals("trackEvent order-9 {}", purchase.get(1));
		assertEquals(Arrays.asList("trackEvent level_5 {}"), track("onLevelUp", "app", "ch", "uid", 5));
		assertEquals(Arrays.asList("trackEvent create_character_3 {}"), track("onCreateAccount", "app", "ch", "uid", "3"));
		assertEquals(Arrays.asList("trackEvent enterinstance {}"), track("onLoginAccount", "app", "ch", "uid"));
		assertEquals(Arrays.asList("trackEvent visit_shop {}"), track("onCustomEvent", "ShowShop", "{}"));
		assertEquals(Arrays.asList("trackEvent vip_3 {}"), track("onCustomEvent", "VipChange", "{\"vip\":3}"));
		assertEquals(Arrays.asList("trackEvent login_complete {}"), track("onCustomEvent", "LoginSDK", "{}"));
	}

	@Test
	public void badInputTracksNothing() throws Exception {
		// A price that is not a number makes the call fail with an error. Malformed JSON, or a
		// VipChange without vip, tracks nothing but is no error.
		assertEquals(Arrays.asList("error"), track("onPaySuccess", "order-9", "free", "info"));
		assertEquals(Arrays.asList(), track("onCustomEvent", "ShowShop", "not json"));
		assertEquals(Arrays.asList(), track("onCustomEvent", "VipChange", "{}"));
	}
}
