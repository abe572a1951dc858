package com.common.base;

import android.app.Activity;
import android.util.Log;

import com.common.config.SDK_Config;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SDK_Helper {
	public static HashMap mGameState = new HashMap();

	public static void setGameState(String key, Object value) {
		mGameState.put(key, value);
	}
	public static Object getGameState(String key) {
		return mGameState.get(key);
	}

	public static Activity getActivity() {
		return SDK_Config.getActivity();
	}

	public static String getCountry(){
		return getActivity().getResources().getConfiguration().locale.getCountry();
	}

	// Forwards the event to the static onEvent(String, Object[]) of every registered listener class
	public static void onEventEx(String event, Object params[]){
		Log.e("cocos", "onEventEx "+event);
		for( Class cls : SDK_Config.GetAllListener() ){
			try{
				// getMethod throws rather than returning null. An exception, here or inside a
				// listener, is logged and the next listener still gets the event.
				Method method = cls.getMethod("onEvent", String.class, Object[].class);
				if( method != null ){
					Log.e("cocos", cls.getName()+":"+event);
					// The receiver is null, so each listener's onEvent must be static.
					method.invoke(null, event, params);
				}else{
					Log.e("cocos", "not find method onEvent : "+cls.getName());
				}
			}catch (Exception e){
				e.printStackTrace();
				Log.e("cocos", e.toString());
			}
		}
	}

	public static void onEvent(String event){
		onEventEx(event, new Object[0]);
	}

	public static void notifyGame(String call, Map params){
		SDK_Config.notifyGame(call, params);
	}
}
