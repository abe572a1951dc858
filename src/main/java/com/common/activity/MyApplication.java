/*
 * At process start, before any activity exists, sends the Application to listeners as the
 * onCreateApp event.
 */
package com.common.activity;

import android.app.Application;
import android.util.Log;

import com.common.base.SDK_Helper;

public class MyApplication extends Application {
	@Override 
	public void onCreate() {
		super.onCreate();
		Log.e("cocos", "MyApplication begin");
		SDK_Helper.onEventEx("onCreateApp", new Object[]{this});
		Log.e("cocos", "MyApplication onCreate ok");
	}
}
