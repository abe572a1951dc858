/*
 * Static helpers for debug output, gated by the shared isShow flag. Each log method writes at
 * error level under its own tag, and showToast needs SdkHelper's context.
 */
package com.common.tools;

import android.util.Log;
import android.widget.Toast;

public class LogTools
{

	/**
	 * Setting this to false silences all four methods at once.
	 */
	public static boolean isShow = true;
	
	public static void showToast(String content)
	{
		if (isShow)
		{
			Toast.makeText(SdkHelper.getContext(), content, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void logClient(String content)
	{
		
		if (isShow)
		{
			Log.e("cocosClient", content);
		}
		
	}

	public static void logLin(String content)
	{

		if (isShow)
		{
			Log.e("cocosLin", content);
		}

	}
	
	public static void logUC(String content)
	{
		
		if (isShow)
		{
			Log.e("cocosUCGameSdk", content);
		}
		
	}
	
}
