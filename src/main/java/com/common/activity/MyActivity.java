/*
 * Forwards each lifecycle callback of the game activity to SDK_Helper, which relays the event name
 * to every registered listener class. onActivityResult and onNewIntent pass their arguments as an
 * Object array, and the other callbacks pass an empty array.
 */
package com.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.common.base.SDK_Helper;

import org.cocos2dx.lua.AppActivity;

public class MyActivity extends AppActivity {
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// The base class handles each callback before listeners are told.
		super.onCreate(savedInstanceState);
		SDK_Helper.onEvent("onCreate");
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDK_Helper.onEventEx("onActivityResult", new Object[]{requestCode, resultCode, data});
	}
	
	@Override 
	public void onRestart() {
		super.onRestart();
		SDK_Helper.onEvent("onRestart");
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		SDK_Helper.onEvent("onStart");
	}
	
	@Override 
	public void onStop() {
		super.onStop();
		SDK_Helper.onEvent("onStop");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDK_Helper.onEventEx("onNewIntent", new Object[]{intent});
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
        SDK_Helper.onEvent("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK_Helper.onEvent("onResume");
    }
    
    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, listeners hear onDestroy before the base class tears the
        // activity down.
        SDK_Helper.onEvent("onDestroy");
        super.onDestroy();
    }
}
