/*
 * Gives a script layer static entry points into Android: clipboard, vibration, storage paths,
 * screenshots, device and package info, location, system UI, and restarting or exiting the app.
 * Each entry point reads its arguments from a param JSON object and usually answers by filling a
 * result JSON object before returning. downloadBigFile and getGpsPos are different: they report
 * through SdkHelper.callbackLua with named events, and the download runs on its own thread.
 * setGameStateVal, getGameStateVal and getOpenUrl share the SDK_Helper.mGameState map. staticCall
 * lets the caller run a public static method by class and method name through reflection.
 */
package com.common.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.common.base.SDK_Helper;
import com.common.tools.LogTools;
import com.common.tools.NETUtil;
import com.common.tools.SdkHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//全局对外接口
public final class CommonExport
{
	/**
	 * Hands the param object back unchanged under the "result" key.
	 */
	public static void echo(JSONObject param,JSONObject result)throws Exception
	{
	    result.put("result",param);
	}
	
	/**
	 * All four arguments are read before the thread starts, so a missing key throws to the caller
	 * at once. After that, results reach Lua only through the onDownloadBigFilePart,
	 * onDownloadBigFileFinish and onDownloadBigFileError events.
	 */
	public static void downloadBigFile(JSONObject param,JSONObject result)throws Exception
	{
		Log.e("hjx", "downloadBigFile");
	    final String httpUrl = param.getString("url");
	    final String saveFile = param.getString("saveFile");
	    int sleepTime = param.getInt("sleepTime");
	    int notifyStep = param.getInt("notifyStep");
		// The network and file work runs off the calling thread, so this method returns before any
		// bytes arrive.
		Thread new_thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Log.e("hjx", "startThread");
					URL url = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");

					conn.setConnectTimeout(5000);
					// Only status 200 starts the download; any other status is sent to
					// onDownloadBigFileError as the numeric code in string form.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						Log.e("hjx", "startDown");
						InputStream inputStream = conn.getInputStream();
						// getContentLength gives -1 when the server sends no length, so lenAll can
						// be -1 in every progress and finish event.
						int lenAll = conn.getContentLength();
						// 利用IO流将下载下来的文件写入本地
						if (inputStream != null)
						{
							File file = new File(saveFile);
							FileOutputStream outputStream = new FileOutputStream(file);
							int len;
							int lenCur = 0;
							int notifyStepCur = 0;
							// Each read counts as one step, whatever number of bytes up to 1024 it
							// returned.
							byte[] buffer = new byte[1024];

							while (true)
							{
								len = inputStream.read(buffer);
								if (len == -1)//读完了
								{
									break;
								}
								lenCur += len;
								outputStream.write(buffer, 0, len);
								++notifyStepCur;
								// Example: with notifyStep 100, every 100 reads (at most about 100
								// KB) the thread sleeps sleepTime ms, then sends lenAll and the
								// running lenCur. A notifyStep of 0 or less makes this fire after
								// every read, and the sleep slows the whole download.
								if(notifyStepCur >= notifyStep)
								{
									Thread.sleep(sleepTime);
									notifyStepCur = 0;
									Log.e("hjx", "lenCur" + lenCur);
									JSONObject ret_json = new JSONObject();
									ret_json.put("lenAll", lenAll);
									ret_json.put("lenCur", lenCur);
									SdkHelper.callbackLua("onDownloadBigFilePart", ret_json);
								}
							}

							outputStream.close();
							outputStream.flush();
							//通知下载完毕
							JSONObject ret_json = new JSONObject();
							ret_json.put("lenAll", lenAll);
							ret_json.put("lenCur", lenCur);
							// lenCur here is the total bytes written, which Lua can compare with
							// lenAll to judge whether the file is complete.
							SdkHelper.callbackLua("onDownloadBigFileFinish", ret_json);
						}
						inputStream.close();
					}
					else
					{
						Log.e("hjx", "connection.getResponseCode()" + conn.getResponseCode());
						JSONObject ret_json = new JSONObject();
						try
						{
							ret_json.put("error", "" + conn.getResponseCode());
						}
						catch (JSONException e1)
						{
							e1.printStackTrace();
						}
						SdkHelper.callbackLua("onDownloadBigFileError", ret_json);
					}
				}

					catch(MalformedURLException e){
							Log.e("hjx", "MalformedURLException");
							e.printStackTrace();
							JSONObject ret_json = new JSONObject();
							try
							{
								ret_json.put("error", e.toString());
							}
							catch (JSONException e1)
							{
								e1.printStackTrace();
							}
							SdkHelper.callbackLua("onDownloadBigFileError", ret_json);
						}
				catch (IOException e)
				{
					Log.e("hjx", "IOException");
					e.printStackTrace();
					JSONObject ret_json = new JSONObject();
					try
					{
						ret_json.put("error", e.toString());
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}
					SdkHelper.callbackLua("onDownloadBigFileError", ret_json);
				}
				catch (Exception e)
				{
					// This branch also covers an InterruptedException from the sleep and a
					// JSONException from building a progress object.
					Log.e("hjx", "Exception");
					e.printStackTrace();
					JSONObject ret_json = new JSONObject();
					try
					{
						ret_json.put("error", e.toString());
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}
					SdkHelper.callbackLua("onDownloadBigFileError", ret_json);
				}
			}

		});
		new_thread.start();
	}

	public static void installApk(JSONObject param,JSONObject result)throws Exception
	{
		//通过Intent安装APK文件
		String path = param.getString("fileName");
		File file=new File(path);
		Intent in = new Intent();
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.setAction(Intent.ACTION_VIEW);
		in.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		SdkHelper.getActivity().startActivity(in);
	}
	
	public static void copyString(JSONObject param,JSONObject result)throws Exception
	{
		String copy_str = param.getString("copy_str");

		// Uses the Cocos2dx activity context, and gives the clip the fixed label "Copied Text".
		ClipboardManager cmb = (ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", copy_str);
		cmb.setPrimaryClip(clip);

	}
	
	/**
	 * Values are always stored as strings here, while getGameStateVal returns whatever object is
	 * stored under the key.
	 */
	public static void setGameStateVal(JSONObject param,JSONObject result) throws Exception
	{
	    String key = param.getString("key");
	    String val = param.getString("val");
	    SDK_Helper.mGameState.put(key,val);
	}
	
	public static void getGameStateVal(JSONObject param,JSONObject result) throws Exception
	{
	    String key = param.getString("key");
	    Object val = SDK_Helper.mGameState.get(key);
	    // For a missing key val is null, and JSONObject.put with a null value removes the key, so
	    // the result then has no "val" entry.
	    result.put("val",val);
	}
	
	public static void getOpenUrl(JSONObject param,JSONObject result) throws Exception
	{
	    // Reads and then clears "openUrl", so each stored URL is returned once; a second call gets
	    // null and the result has no "url" entry.
	    Object url = SDK_Helper.mGameState.get("openUrl");
	    SDK_Helper.mGameState.put("openUrl",null);
	    result.put("url",url);
	}
	
	public static void isNetworkAvailable(JSONObject param,JSONObject result) throws Exception
	{
		result.put("result",NETUtil.isNetworkAvailable(Cocos2dxActivity.getContext()));
	}
	
	public static void isWifi(JSONObject param,JSONObject result) throws Exception
	{
		result.put("result",NETUtil.isWifi(Cocos2dxActivity.getContext()));
	}

    public static void restartApplication(JSONObject param,JSONObject result)throws Exception
	{
		Cocos2dxActivity activity = SdkHelper.getActivity();

		// Starts this package's own launch intent with CLEAR_TOP, which finishes any activities
		// above the launch activity in the current task.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage( activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void sha1(JSONObject param,JSONObject result) throws Exception
	{
		// Replies with the SHA-1 of input as lowercase hex, which is 40 characters for the 20-byte
		// digest.
		result.put("result",Encrypt(param.getString("input"),"SHA-1"));
	}

	/**
	 * Digests the string's bytes in the platform default charset and returns lowercase hex. It
	 * returns null when the algorithm name is not known to MessageDigest.
	 */
	public static String Encrypt(String sSrc, String algorithm) {  
        byte[] raw = sSrc.getBytes();  
        MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
			md.update(raw);
	        return bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * Masking with 0xFF turns each signed byte into 0..255, and one-digit results get a leading
     * zero. For example, byte -1 becomes 255 and then "ff", while byte 10 becomes "a" and then
     * "0a". An empty array gives "".
     */
    public static String bytes2Hex(byte[] src)  
    {  
        String str="";
        for (int i = 0; i < src.length; i++)
        { 
            String hex = Integer.toHexString(src[i] & 0xFF); 
            if (hex.length() == 1) 
            {
                str = str + 0;
            } 
            str=str + hex; 
        }  
        
        return str;  
    }
    
    public static void exit(JSONObject param,JSONObject result) throws Exception
    {
		SdkHelper.getActivity().finish();
        // finish alone would leave the process alive; killing its own pid afterwards ends the
        // process too.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void vibrate(JSONObject param,JSONObject result) throws Exception
	{
//		pattern:[停止，开启，停止，开启]
//		pattern数组里面是停止与开启的时间（偶数索引是停止，奇数是开启，单位是毫秒）
//		repeat：
//	    设置震动周期，-1不重复，非-1为从pattern的指定下标开始重复
		Vibrator vibrator = (Vibrator) SdkHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// count is passed as the repeat index into this two-element pattern. -1 plays it once; 0
		// loops the pause and the vibration until the vibration is cancelled.
		vibrator.vibrate(new long[]{param.getInt("stopTimeMS"),param.getInt("starTimeMS")}, param.getInt("count"));
	}

	public static void getCameraDir(JSONObject param,JSONObject result) throws Exception
	{
		// Returns the DCIM path under shared external storage; the directory is not created here.
		result.put("result",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
	}

	public static void getPublicDir(JSONObject param,JSONObject result) throws Exception
	{
		String tag = param.getString("tag");
		// tag is passed straight through as the directory type, so the returned path is that name
		// under the external storage root.
		result.put("result",Environment.getExternalStoragePublicDirectory(tag).getAbsolutePath());
	}

	public static void getExternalStorageDirectory(JSONObject param,JSONObject result) throws Exception
	{
		result.put("result",Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public static void notifyUpdatePic(JSONObject param,JSONObject result) throws Exception
	{
		// 通知媒体库扫描文件，刷新相册
		Activity activity = SdkHelper.getActivity();

		String file = param.getString("file");
		// Asks the media scanner to index the given file so that gallery apps can list it.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file))));
	}

	public static void saveScreen(JSONObject param,JSONObject result) throws Exception
	{
		// 截取屏幕并保存到相册
		Activity activity = SdkHelper.getActivity();

		// The root decor view sets the capture size, so system bars are included if they are drawn
		// inside it.
		int width = activity.getWindow().getDecorView().getRootView().getWidth();
		int height = activity.getWindow().getDecorView().getRootView().getHeight();

		//取得bitmap
		Bitmap temBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		View view = activity.getWindow().getDecorView().getRootView();
		// The drawing cache must be enabled and built before getDrawingCache can return the
		// current contents of the view.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		//从缓存中获取当前屏幕的图片
		temBitmap = view.getDrawingCache();

		//保存文件
		File picDir = new File(Environment.getExternalStorageDirectory(), "mjpic");


		if (!picDir.exists()) {
			picDir.mkdir();
		}
		// The file name is the current time in milliseconds plus ".jpg", inside an "mjpic" folder
		// at the external storage root. mkdir creates only that last folder level.
		String picName = System.currentTimeMillis() + ".jpg";
		File picFile = new File(picDir, picName);

			try {
				FileOutputStream out = new FileOutputStream(picFile);
				temBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// Failures in writing the JPEG are logged and rethrown to the caller, while a
				// failure to register the image below is only logged.
				throw e1;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

		// Registers the saved file with the media store under picName; the scanner broadcast after
		// it makes the file visible by path as well.
		try { MediaStore.Images.Media.insertImage(activity.getContentResolver(), picFile.getAbsolutePath(), picName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(picFile)));

	}

	public static void openURL(JSONObject param,JSONObject result) throws Exception
	{
		String url = param.getString("url");
		// The system chooses which app handles the URL from its scheme.
		Intent intent_url = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		SdkHelper.getActivity().startActivity(intent_url);
	}

	/**
	 * Arguments come from the params array and are passed as they are, with two exceptions: the
	 * string "getActivity()" becomes the current activity, and strings starting with "enum "
	 * become enum constants. The method is picked by name and argument count only, not by argument
	 * types.
	 */
	public static void staticCall(JSONObject param,JSONObject result) throws Exception
	{
		String className = param.getString("className");
		String fnName = param.getString("fnName");
		JSONArray jsonArray = param.getJSONArray("params");
		String errStr = "";
		Object[] parms = new Object[jsonArray.length()];
		for(int i=0 ;i < jsonArray.length();++i)
		{
			Object val = jsonArray.get(i);
			if (val instanceof String && ((String) val).equals("getActivity()"))
				parms[i] = SdkHelper.getActivity();
			else if (val instanceof String && ((String) val).startsWith("enum "))
			{
				// 形如 "enum 包名.枚举类.常量名"，按名称查找枚举常量
				String enumstr = ((String) val).substring(5);

				// Example: "enum com.x.Mode.FAST" splits into com, x, Mode and FAST. The class
				// name becomes "com.x.Mode" and the constant name becomes "FAST".
				String[] strs = enumstr.split("\\.");
				String clStr = "";
				for(int j=0;j<strs.length-1;++j)
				{
					clStr = clStr + strs[j]+".";
				}
				clStr = clStr.substring(0,clStr.length() - 1);
				String e = enumstr.substring( (clStr.length() + 1 ) );

				Class<?> clas = Class.forName(clStr);
				// If no constant matches, parms[i] stays null and the method receives null in that
				// position.
				Object[] enumval = clas.getEnumConstants();
				for(int it=0;it< enumval.length;++it)
				{
					// Matching uses toString, which for an enum is its constant name unless the
					// enum overrides it.
					if( enumval[it].toString().equals(e) )
						parms[i] = enumval[it];
				}
			}
			else
			{
				parms[i] = val;
			}
		}
		Class<?> clas = Class.forName(className);
		Method[] mArr = clas.getMethods();

		Boolean hasInvoke = false;
		for(int i=0;i<mArr.length;++i)
		{
			Method m = mArr[i];
			// Overloads with the same argument count are tried in getMethods order until one
			// invokes without an exception. hasInvoke then stops any later candidates.
			if ( m.getName().equals(fnName) && m.getParameterTypes().length == jsonArray.length() && hasInvoke == false )
			{
				try
				{
					LogTools.logClient("调用静态方法 staticCall");
					// A null receiver means only static methods can run; an instance method throws
					// here, and that error is kept in errStr.
					Object object = m.invoke(null, parms);
					hasInvoke = true;
					result.put("result",object);
				}
				catch (Exception e)
				{
					// Only the message from the most recent failed candidate is kept.
					errStr = SdkHelper.getErrorMsg(e);
				}
			}
		}

		if( hasInvoke == false )
		{
			// Reached when no method matched or every candidate threw an exception; the last error
			// message is appended.
			result.put("error","not find method or invoke error: " + className + "." + fnName + ", " + errStr );
		}
	}

	public static void getAndroidID(JSONObject param, JSONObject result) throws Exception
	{
		TelephonyManager tm = (TelephonyManager) SdkHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String DEVICE_ID = "";
		// The device ID is read only when READ_PHONE_STATE is granted; otherwise it stays "".
		if( PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission( SdkHelper.getActivity() , Manifest.permission.READ_PHONE_STATE ) )
			DEVICE_ID = tm.getDeviceId();
		String ANDROID_ID = android.provider.Settings.Secure.getString(SdkHelper.getActivity().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		String SerialNumber = android.os.Build.SERIAL; // 设备序列号
		String Fingerprint = android.os.Build.FINGERPRINT; // 系统构建指纹
		String m_szWLANMAC = ((WifiManager)SdkHelper.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress(); // mac地址

		// All five values are joined into a single string with a text label before each one, and
		// any null value appears as "null".
		result.put("android_id","aDEVICE_ID" + DEVICE_ID + "ANDROID_ID" + ANDROID_ID + "SerialNumber" + SerialNumber + "Fingerprint" + Fingerprint + "m_szWLANMAC" + m_szWLANMAC);
	}

	public static void getPackageInfo(JSONObject param, JSONObject result) throws Exception
	{
		String packageNameStr = SdkHelper.getActivity().getPackageName();
		PackageManager manager = SdkHelper.getContext().getPackageManager();
		// Looks up this app's own package, the same package whose name is returned as packageName.
		PackageInfo info = manager.getPackageInfo(SdkHelper.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
		String versionNameStr = info.versionName;
		int versionCodeInt = info.versionCode;
		String appNameStr = info.applicationInfo.loadLabel(manager).toString();
		result.put("packageName",packageNameStr);
		result.put("versionName",versionNameStr);
		result.put("versionCode",versionCodeInt);
		result.put("appName",appNameStr);
	}

	public static void isOpenGps(JSONObject param, JSONObject result) throws Exception
	{
		LocationManager locationManager = (LocationManager) SdkHelper.getActivity().getSystemService(Context.LOCATION_SERVICE);

		// GPS定位设备是否可用
		boolean gpsIsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 网络定位源是否可用
		boolean networkIsOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Returns 1 if either the GPS or the network location provider is enabled, otherwise 0, as
		// an int rather than a boolean.
		int isOpen = (gpsIsOpen || networkIsOpen) ? 1 : 0;

		Log.e("cocos","isOpen"+isOpen);
		result.put("isGpsOpen" ,  isOpen );

	}

	public static void askOpenGps(JSONObject param, JSONObject result) throws Exception
	{
		// The positive button opens the system location settings with request code 0, and the
		// neutral button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(SdkHelper.getContext());
		builder.setMessage("请打开GPS");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 转到手机设置界面，用户设置GPS
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				SdkHelper.getActivity().startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Addresses the settings app's widget provider by explicit class name and fires it as a
	 * broadcast through a PendingIntent; a CanceledException is only logged.
	 */
	public static final void openGps(Context context) {
		Intent intent = new Intent();

		intent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");

		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, intent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	// 获取经纬度并回调lua
	public static void getGpsPos(JSONObject param, JSONObject result) throws Exception
	{
		Log.e("cocos","341");
		// Stays at (0, 0) when no location is available, so Lua receives zeros in that case.
		double[] pos = { 0, 0 };
		LocationManager  locationManager = (LocationManager) SdkHelper.getActivity().getSystemService(Context.LOCATION_SERVICE);
		//返回所有已知的位置提供者的名称列表，不论是否被允许
		List<String> providerList = locationManager.getAllProviders();
		String provider = "";

		//如果有GPS提供者，则使用GPS；否则使用网络数据
		if (providerList.contains(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else {
			Log.e("cocos","358");
			provider = null;
		}
		// Registers locationListener for updates every 3000 ms or 1 m on each provider that
		// exists. Those updates are only logged; the reply below uses the last known location.
		if (providerList.contains(LocationManager.GPS_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1, locationListener);
		if (providerList.contains(LocationManager.NETWORK_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, locationListener);
		// 根据Provider获取定位Location
		Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
		// 获取位置信息
		if (location != null) {
			// When a fix exists, longitude goes in slot 0 and latitude in slot 1, matching the
			// keys sent below.
			pos[0] = location.getLongitude();   // 经度
			pos[1] = location.getLatitude();    // 纬度
		}
		else
		{
			Log.e("cocos","261");
		}

		// The position is sent as the onGetGpsPos event, and result is left untouched.
		JSONObject ret_json = new JSONObject();
		ret_json.put("longitude" ,  pos[0] );
		ret_json.put("latitude" ,  pos[1] );

		// 回调lua
		SdkHelper.callbackLua("onGetGpsPos",ret_json);
	}

	//定义一个location监听器
	public static LocationListener locationListener = new LocationListener() {
		public void onProviderDisabled(String provider) {
			Log.e("cocos",provider);
			Log.e("cocos","329");
		}

		public void onProviderEnabled(String provider) {
			Log.e("cocos","298"+provider);
		}

		public void onStatusChanged(String provider, int status,
									Bundle extras) {
			Log.e("cocos",provider);
			Log.e("cocos","288");
		}

		// Only logs the new fix; nothing is stored or passed on to Lua.
		public void onLocationChanged(Location location) {
			Log.e("cocos",""+location.getLatitude()+location.getLongitude());
			Log.e("cocos","335");
		}
	};

	/**
	 * The decor view is taken on the calling thread, but the flags are applied inside
	 * runOnUiThread because view changes have to be made on the UI thread.
	 */
	public static void hideSystemUI(JSONObject param, JSONObject result) throws Exception
	{
		// 隐藏状态栏和导航栏，沉浸式，滑动边缘临时显示
		final View decorView = SdkHelper.getActivity().getWindow().getDecorView();
		SdkHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
	}
}
