package com.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.common.activity.MyActivity;
import com.common.lib.Base64;
import com.common.tools.SdkHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does (MyApplication, then MyActivity) and plays the Lua scripts' side of the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaSide {
	protected MyActivity activity;
	private int luaSeen;

	@Before
	public void startApp() {
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	/** luaCallJava as Lua calls it: the request's strings encoded, the reply's decoded. */
	protected JSONObject call(String name, String json) throws Exception {
		String reply = SdkHelper.luaCallJava(name, code(new JSONObject(json), true).toString());
		return (JSONObject) code(new JSONObject(reply), false);
	}

	/** Base64-encodes (or decodes) every string inside a JSON value, in place. */
	static Object code(Object value, boolean encode) throws Exception {
		if (value instanceof String) {
			return encode ? Base64.encode(((String) value).getBytes("utf-8")) : new String(Base64.decode((String) value), "utf-8");
		} else if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			for (Iterator<String> it = json.keys(); it.hasNext(); ) {
				String key = it.next();
				json.put(key, code(json.get(key), encode));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				array.put(i, code(array.get(i), encode));
			}
		}
		return value;
	}

	/** Runs what was posted to the UI thread, then gives each call that reached Lua since the last look, decoded. */
	protected List<String> lua() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
		for (; luaSeen < logs.size(); luaSeen++) {
			String[] call = logs.get(luaSeen).msg.split(" ", 2);
			JSONObject payload = call[0].equals("OnSdkCallback") ? new JSONObject(call[1]) : null;
			if (payload != null && payload.has("eventName")) {
				calls.add(call[0] + " " + payload.getString("eventName") + " " + code(payload.getJSONObject("args"), false));
			} else {
				calls.add(call[0] + " " + call[1]);
			}
		}
		return calls;
	}

	/** The activities that the app started since the last look. */
	protected List<Intent> started() {
		List<Intent> intents = new ArrayList<Intent>();
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			intents.add(intent);
		}
		return intents;
	}
}
