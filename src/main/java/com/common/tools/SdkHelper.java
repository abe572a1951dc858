/*
 * Bridges a Cocos2d-x Lua runtime and Java. Lua calls luaCallJava with a function name and a JSON
 * string whose string values are Base64-encoded. The values are decoded, the name is resolved by
 * reflection to a static two-argument method in one of three classes, and the filled result JSON
 * is Base64-encoded and returned as a string. Java reaches Lua through callbackLua and luaMsgBox,
 * which queue work on the GL thread, while luaCallJavaOnUIThread and javaPostOnUIThread move calls
 * onto the UI thread.
 */
package com.common.tools;

import android.content.Context;
import android.util.Log;

import com.common.lib.Base64;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class SdkHelper {

	static public Cocos2dxActivity getActivity(){
		// The cast throws ClassCastException if the Cocos2d-x context is not a Cocos2dxActivity.
		return (Cocos2dxActivity)Cocos2dxActivity.getContext();
	}

	static public Context getContext()
	{
		return Cocos2dxActivity.getContext();
	}

	static public void runOnUiThread(Runnable runnable){
		getActivity().runOnUiThread(runnable);
	}

	static public void callbackLua(String eventName, JSONObject args)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
			// Rebuilding from the serialized text gives a separate object, so the in-place Base64
			// encoding below leaves the caller's args unchanged.
			JSONObject argsCopy = new JSONObject(args.toString());
			encodeBase64JSONObject(argsCopy);

			jsonObject.put("eventName", eventName);
            jsonObject.put("args", argsCopy);
        }
        catch (Exception e)
        {
            // A failure here, including a null args, is only logged; the partly filled or empty
            // object is still sent to Lua below.
            e.printStackTrace();
        }
		
		final String jsonStr = jsonObject.toString();
		// The Lua global is invoked from the GL thread's queue rather than from the caller's
		// thread, so the callback runs later and asynchronously.
		getActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnSdkCallback", jsonStr);
			}
		});
	}

    static public void luaCallJavaOnUIThread(final String fnName, final String jsonStr)
    {
        SdkHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On this path the JSON string returned by luaCallJava is discarded.
                SdkHelper.luaCallJava(fnName, jsonStr);
            }
        });
    }

	static public void luaMsgBox(final String msg)
	{
		getActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("MsgBox", msg);
			}
		});
	}

	static public void javaPostOnUIThread(final String script){
		runOnUiThread(new Runnable() {
			public void run() {
				javaCall(script);
			}
		});
	}

	static public String javaCall(String script){
		String res = "";
		try{
			// On any exception the empty string is returned, and the error text is logged and also
			// shown through Lua's MsgBox.
			res = EasyScript.Run(script);
		}catch(Exception e){
			e.printStackTrace();
			String errorMsg = getErrorMsg(e);
			Log.e("cocos", errorMsg);
			SdkHelper.luaMsgBox(errorMsg);
		}
		return res;
	}

	static public String luaCallJava(String fnName, String jsonStr){
		String result = "";
		JSONObject jsonResult = new JSONObject();
		try{
			JSONObject jsonData = new JSONObject(jsonStr);
			// Every string value at any depth is replaced by its decoded UTF-8 text before
			// dispatch.
			decodeBase64JSONObject(jsonData);

			// The classes are tried in a fixed order: CommonExport, then Channel, then Export. A
			// missing class throws ClassNotFoundException into the catch below instead of falling
			// through to the next class.
			if(hasExportMethod("com.common.common.CommonExport", fnName))
			{
				// The name check ignores parameter types, so a two-parameter method without
				// (JSONObject, JSONObject) parameters makes getMethod throw NoSuchMethodException,
				// which becomes an error entry.
				Method fn = Class.forName("com.common.common.CommonExport").getMethod(fnName, JSONObject.class, JSONObject.class);
				// The null receiver requires the method to be static; it reports back by writing
				// into jsonResult.
				fn.invoke(null, jsonData, jsonResult);
			}
			else if(hasExportMethod("com.common.custom.Channel", fnName))
			{
				Method fn = Class.forName("com.common.custom.Channel").getMethod(fnName, JSONObject.class, JSONObject.class);
				fn.invoke(null, jsonData, jsonResult);
			}
			else if(hasExportMethod("com.common.custom.Export", fnName))
			{
				Method fn = Class.forName("com.common.custom.Export").getMethod(fnName, JSONObject.class, JSONObject.class);
				fn.invoke(null, jsonData, jsonResult);
			}
			else
			{
				jsonResult.put("error", "com/common/custom/Export.java 未实现方法" + fnName);
			}

			encodeBase64JSONObject(jsonResult);
			result = jsonResult.toString();
		}catch(Exception e){
			e.printStackTrace();
			try {
				// The error text is encoded like any other result so Lua can decode it uniformly.
				// If this step throws as well, the empty string is returned.
				jsonResult.put("error", getErrorMsg(e));
				encodeBase64JSONObject(jsonResult);
				result = jsonResult.toString();
			}catch(Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	static private void encodeBase64JSONObject(JSONObject json)throws Exception
	{
		Iterator<String> it = json.keys();
		while(it.hasNext()) {
			String key = it.next();
			Object value = json.get(key);
			// Only strings are encoded, as UTF-8 bytes; numbers, booleans and nulls pass through,
			// and nested arrays and objects are handled recursively.
			if(value instanceof String) {
				byte[] buf = ((String) value).getBytes("utf-8");
				json.put(key, Base64.encode(buf));
			}else if(value instanceof JSONArray){
				encodeBase64JSONArray((JSONArray)value);
			}else if(value instanceof JSONObject){
				encodeBase64JSONObject((JSONObject)value);
			}
		}
	}

	static private void encodeBase64JSONArray(JSONArray json)throws Exception
	{
		for(int i=0;i<json.length();i++){
			Object value = json.get(i);
			if(value instanceof String) {
				byte[] buf = ((String) value).getBytes("utf-8");
				json.put(i, Base64.encode(buf));
			}else if(value instanceof JSONArray){
				encodeBase64JSONArray((JSONArray)value);
			}else if(value instanceof JSONObject) {
				encodeBase64JSONObject((JSONObject) value);
			}
		}
	}

	static private void decodeBase64JSONObject(JSONObject json)throws Exception
	{
		Iterator<String> it = json.keys();
		while(it.hasNext()) {
			String key = it.next();
			Object value = json.get(key);
			if(value instanceof String) {
				byte[] buf = Base64.decode((String) value);
				json.put(key, new String(buf, "utf-8"));
			}else if(value instanceof JSONArray){
				decodeBase64JSONArray((JSONArray)value);
			}else if(value instanceof JSONObject){
				decodeBase64JSONObject((JSONObject)value);
			}
		}
	}

	static private void decodeBase64JSONArray(JSONArray json)throws Exception
	{
		for(int i=0;i<json.length();i++){
			Object value = json.get(i);
			if(value instanceof String) {
				byte[] buf = Base64.decode((String) value);
				json.put(i, new String(buf, "utf-8"));
			}else if(value instanceof JSONArray){
				decodeBase64JSONArray((JSONArray)value);
			}else if(value instanceof JSONObject) {
				decodeBase64JSONObject((JSONObject) value);
			}
		}
	}

	static private boolean hasExportMethod(String cls, String fn)throws Exception
	{
		// The count of 2 matches the (data, result) signature used by luaCallJava.
		return findMethod(cls, fn, 2) != null;
	}

	static public Method findMethod(String cls, String fn, int argsCount)throws Exception
	{
		Class c = Class.forName(cls);
		if(c == null)
			return null;
		// getDeclaredMethods includes non-public methods but not inherited ones. Among overloads
		// with equal parameter counts, the first one returned wins.
		Method[] allMethods = c.getDeclaredMethods();
		for(int i=0;i<allMethods.length;i++)
		{
			Method m = allMethods[i];
			if(!m.getName().equals(fn))
				continue;
			if( m.getGenericParameterTypes().length == argsCount) {
				return m;
			}
		}

		return null;
	}

	static public String getErrorMsg(Exception e){
		// For example, this yields "java.lang.Exception: x\nstack:\nfile:SdkHelper.java,
		// line:88\n…", with one line per stack frame.
		String msg = e.toString() + "\n";
		msg += "stack:\n";
		StackTraceElement[] stack = e.getStackTrace();
		for(int i=0; i<stack.length; i++){
			msg += String.format("file:%s, line:%s", stack[i].getFileName(), String.valueOf(stack[i].getLineNumber())) + "\n";
		}
		return msg;
	}
}
