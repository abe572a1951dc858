/*
 * Tests the Lua-Java bridge itself: Base64 coding of request and reply strings, lookup of export
 * names, error replies, calls queued for the UI thread, and the script forms that javaCall runs.
 * Queued calls run only when lua() idles the main looper.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.base.SDK_Helper;
import com.common.tools.SdkHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class LuaBridgeTest extends LuaSide {
	@Test
	public void luaCallJavaDecodesDispatchesAndEncodesTheReply() throws Exception {
		String request = "{\"s\":\"世界\",\"n\":3,\"a\":[\"x\",{\"y\":\"z\"}]}";
		// The raw call keeps the reply encoded, so the non-ASCII string must come back as the same
		// Base64 text.
		String reply = SdkHelper.luaCallJava("echo", code(new JSONObject(request), true).toString());
		assertTrue(reply, reply.contains(code("世界", true).toString()));
		assertEquals(new JSONObject(request).toString(), call("echo", request).getJSONObject("result").toString());
	}

	@Test
	public void anUnknownNameIsAskedOfChannelAndExportThenNamesExportJava() throws Exception {
		// An unknown name falls through every export class, and this exact message, naming
		// Export.java and the method, is expected.
		assertEquals("com/common/custom/Export.java 未实现方法nope", call("nope", "{}").getString("error"));
	}

	@Test
	public void aThrowingExportAnswersAnErrorWithItsStack() throws Exception {
		// sha1 without its input key throws inside the export, and the reply's error carries the
		// stack trace.
		String error = call("sha1", "{}").getString("error");
		assertTrue(error, error.contains("stack:\nfile:"));
	}

	@Test
	public void onUiThreadCallsRunWhenTheUiThreadDoes() throws Exception {
		SDK_Helper.mGameState.remove("ui");
		final String request = code(new JSONObject("{\"key\":\"ui\",\"val\":\"1\"}"), true).toString();
		Thread lua = new Thread(() -> {
			SdkHelper.luaCallJavaOnUIThread("setGameStateVal", request);
			SdkHelper.javaPostOnUIThread("(g_set posted yes)");
		});
		lua.start();
		lua.join();
		// Nothing has run yet on the calling thread; both calls wait on the main looper, which
		// lua() idles below.
		assertNull(SDK_Helper.getGameState("ui"));
		lua();
		assertEquals("1", SDK_Helper.getGameState("ui"));
		assertEquals("yes", SdkHelper.javaCall("(g_get posted)"));
	}

	@Test
	public void javaCallRunsEachScriptForm() {
		// Each pair is a script and its string result. Lists print each item followed by a space,
		// set returns null, and g_set and g_get keep a value across calls.
		String[][] scripts = {
				{"(int 5)", "5"}, {"(float 1.5)", "1.5"}, {"(bool true)", "true"},
				{"(enum java.util.concurrent.TimeUnit SECONDS)", "SECONDS"}, {"(list a \"b c\")", "[a b c ]"},
				{"(cfa java.lang.Integer toHexString (int 255))", "ff"}, {"(ofa \"abc\" length)", "3"},
				{"(cfa_full (list int) java.lang.Integer toBinaryString (int 5))", "101"},
				{"(ofa_full (list int) hello charAt (int 1))", "e"},
				{"(list (set k v) (get k) (get none))", "[null v null ]"},
				{"(list (set d (dict (list a 1))) (dic_set (get d) b 2) (dic_get (get d) b) (dic_get (get d) c))", "[null null 2 null ]"},
				{"(new_full (list string) java.lang.StringBuilder abc)", "abc"}, {"(class long)", "long"},
				{"(tail (list a b c))", "c"}, {"(char xyz)", "x"}, {"(string (int 5))", "5"},
				{"(field java.lang.Integer MAX_VALUE)", "public static final int java.lang.Integer.MAX_VALUE"},
				{"(g_set g \"q\\\"uote\")", "null"}, {"(g_get g)", "q\"uote"}, {"(g_get missing)", "null"}};
		for (String[] script : scripts) {
			assertEquals(script[0], script[1], SdkHelper.javaCall(script[0]));
		}
	}

	@Test
	public void aFailingScriptReturnsEmptyAndShowsItsStackInMsgBox() throws Exception {
		// A failing script returns an empty string and reports its exception with the stack to Lua
		// as a MsgBox.
		assertEquals("", SdkHelper.javaCall("(nope 1)"));
		List<String> calls = lua();
		assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).startsWith("MsgBox java.lang.Exception: HandleFun not define nope\nstack:\nfile:EasyScript.java"));
	}

	@Test
	public void callbackLuaEncodesACopyOfTheArgsAndMsgBoxPassesText() throws Exception {
		JSONObject args = new JSONObject().put("s", "é").put("n", 1);
		SdkHelper.callbackLua("onEvent", args);
		// A null args object reaches Lua as an empty object without an event name. The args passed
		// above keep their plain text because a copy is encoded.
		SdkHelper.callbackLua("onNothing", null);
		SdkHelper.luaMsgBox("hi");
		assertEquals("é", args.getString("s"));
		assertEquals(Arrays.asList("OnSdkCallback onEvent {\"s\":\"é\",\"n\":1}", "OnSdkCallback {}", "MsgBox hi"), lua());
	}
}
