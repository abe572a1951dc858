package com.common;

import android.content.Intent;

import com.common.tools.SdkHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The start: runs the app under Robolectric and plays the Lua scripts' part from the file named by
 * -Dcalls, one call a line (see README). Prints each reply, each call that reached Lua and each
 * activity that the app started.
 */
public class GameHost extends LuaSide {
	@Test
	public void run() throws Exception {
		report();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] words = line.split(" ", 2);
			if (line.startsWith("(")) {
				System.out.println("< " + SdkHelper.javaCall(line));
			} else if (words[0].equals("sleep")) {
				Thread.sleep(Long.parseLong(words[1]));
			} else if (words[0].equals("result")) {
				String[] args = words[1].split(" ", 3);
				activity.onActivityResult(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? intent(new JSONObject(args[2])) : null);
			} else {
				System.out.println("< " + call(words[0], words.length > 1 ? words[1] : "{}"));
			}
			report();
		}
	}

	private void report() throws Exception {
		for (String luaCall : lua()) {
			System.out.println("  lua: " + luaCall);
		}
		for (Intent intent : started()) {
			System.out.println("  started: " + intent.toUri(0));
		}
	}

	private static Intent intent(JSONObject extras) throws Exception {
		Intent intent = new Intent();
		for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
			String key = it.next();
			Object value = extras.get(key);
			if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else {
				intent.putExtra(key, String.valueOf(value));
			}
		}
		return intent;
	}
}
