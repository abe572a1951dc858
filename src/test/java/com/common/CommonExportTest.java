/*
 * Drives the common exports through the Lua bridge with call(), then checks each effect on the
 * Robolectric device: started activities, broadcasts, the clipboard, the vibrator, location,
 * shared game state and written files. Helpers read the newest started activity or broadcast,
 * while lua() runs posted UI work and gives the callbacks sent to Lua. Downloads run in the
 * background, so their test polls lua() against a local HTTP server until the awaited event
 * arrives.
 */
package com.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.common.activity.MyActivity;
import com.common.base.SDK_Helper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CommonExportTest extends LuaSide {
	/**
	 * started() drains the queue of started activities, so this keeps only the last one and throws
	 * when none was started since the previous look.
	 */
	private Intent lastStarted() {
		List<Intent> intents = started();
		return intents.get(intents.size() - 1);
	}

	/**
	 * Reading the broadcast list does not remove entries, so calling this twice in a row gives the
	 * same intent, as the media-scanner test relies on.
	 */
	private Intent lastBroadcast() {
		List<Intent> intents = shadowOf(activity.getApplication()).getBroadcastIntents();
		return intents.get(intents.size() - 1);
	}

	/** Waits for a background download to report its end to Lua. */
	private List<String> luaUntil(String event) throws Exception {
		List<String> calls = new ArrayList<String>();
		// Polls every 20 ms for up to 10 seconds and stops once the text of the collected calls
		// contains event. On timeout it returns what it has, so the asserts that follow fail.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !calls.toString().contains(event); Thread.sleep(20)) {
			calls.addAll(lua());
		}
		return calls;
	}

	@Test
	public void downloadBigFileReportsPartsThenFinishAndAnHttpErrorAsError() throws Exception {
		// Each index is cast to a byte, so the 3000 bytes repeat 0 to 255; a wrong offset or a
		// truncation in the saved file then shows in the comparison.
		byte[] body = new byte[3000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, read back below. The handler serves body only
		// at /big.bin and answers 404 with no body (-1) for any other path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/big.bin");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File saved = new File(activity.getFilesDir(), "big.bin");
			call("downloadBigFile", new JSONObject().put("url", base + "/big.bin").put("saveFile", saved.getPath())
					.put("sleepTime", 0).put("notifyStep", 1).toString());
			// With notifyStep 1 and sleepTime 0, the first callback must be a part event with
			// lenAll 3000, and the last one the finish event with lenCur equal to lenAll.
			List<String> calls = luaUntil("onDownloadBigFileFinish");
			assertTrue(calls.toString(), calls.get(0).startsWith("OnSdkCallback onDownloadBigFilePart {\"lenAll\":3000,\"lenCur\":"));
			assertEquals("OnSdkCallback onDownloadBigFileFinish {\"lenAll\":3000,\"lenCur\":3000}", calls.get(calls.size() - 1));
			assertArrayEquals(body, Files.readAllBytes(saved.toPath()));

			call("downloadBigFile", new JSONObject().put("url", base + "/none").put("saveFile", saved.getPath())
					.put("sleepTime", 0).put("notifyStep", 1).toString());
			// An HTTP failure is expected as a single error callback carrying the status code as a
			// string.
			assertEquals("[OnSdkCallback onDownloadBigFileError {\"error\":\"404\"}]", luaUntil("Error").toString());
		} finally {
			// A delay of 0 stops the server at once, even when an assertion above failed, so the
			// port is freed.
			server.stop(0);
		}
	}

	@Test
	public void installApkOpenUrlAndRestartStartTheirActivities() throws Exception {
		call("installApk", "{\"fileName\":\"/sdcard/game.apk\"}");
		Intent install = lastStarted();
		// installApk turns the plain path into a file: URI and marks it with the APK MIME type.
		assertEquals("file:///sdcard/game.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		call("openURL", "{\"url\":\"https://example.com/a\"}");
		Intent view = lastStarted();
		assertEquals(Intent.ACTION_VIEW + " https://example.com/a", view.getAction() + " " + view.getDataString());
		call("restartApplication", "{}");
		Intent restart = lastStarted();
		assertEquals(MyActivity.class.getName(), restart.getComponent().getClassName());
		// The restart must relaunch MyActivity with FLAG_ACTIVITY_CLEAR_TOP set, which is tested
		// by masking that bit in the flags.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void copyStringPutsTheTextOnTheClipboard() throws Exception {
		call("copyString", "{\"copy_str\":\"code-123\"}");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void gameStateIsSharedWithSdkHelperAndTheOpenUrlIsReadOnce() throws Exception {
		// setGameStateVal and getGameStateVal use the same store as SDK_Helper, and this is
		// checked in both directions.
		call("setGameStateVal", "{\"key\":\"coins\",\"val\":\"42\"}");
		assertEquals("42", SDK_Helper.getGameState("coins"));
		SDK_Helper.setGameState("obb_percent", "37.0");
		assertEquals("37.0", call("getGameStateVal", "{\"key\":\"obb_percent\"}").getString("val"));
		SDK_Helper.setGameState("openUrl", "game://invite/7");
		assertEquals("game://invite/7", call("getOpenUrl", "{}").getString("url"));
		// The open URL is used up by its first read, so a second call answers without a url key.
		assertFalse(call("getOpenUrl", "{}").has("url"));
	}

	@Test
	public void networkChecksFollowTheActiveNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network makes both checks true. A disconnected mobile network then
		// makes both false: isNetworkAvailable checks the connected state and isWifi checks the
		// type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("true true", call("isNetworkAvailable", "{}").get("result") + " " + call("isWifi", "{}").get("result"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals("false false", call("isNetworkAvailable", "{}").get("result") + " " + call("isWifi", "{}").get("result"));
	}

	@Test
	public void sha1GivesTheHexDigest() throws Exception {
		// This is the standard SHA-1 test vector for "abc", in lowercase hex.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", call("sha1", "{\"input\":\"abc\"}").getString("result"));
	}

	@Test
	public void exitFinishesTheActivity() throws Exception {
		call("exit", "{}");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void vibrateUsesTheGivenPattern() throws Exception {
		// The pattern is stopTimeMS then starTimeMS, in that order, and count becomes the repeat
		// index; -1 means the pattern plays once.
		call("vibrate", "{\"stopTimeMS\":100,\"starTimeMS\":300,\"count\":-1}");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[]{100, 300}, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void storageDirectoriesArePublicPaths() throws Exception {
		// Each path must equal Environment's directory exactly; getPublicDir takes the directory
		// name from tag.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), call("getCameraDir", "{}").getString("result"));
		assertEquals(Environment.getExternalStoragePublicDirectory("Music").getAbsolutePath(), call("getPublicDir", "{\"tag\":\"Music\"}").getString("result"));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), call("getExternalStorageDirectory", "{}").getString("result"));
	}

	@Test
	public void notifyUpdatePicAsksTheMediaScannerForTheFile() throws Exception {
		call("notifyUpdatePic", "{\"file\":\"/sdcard/a.jpg\"}");
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + " file:///sdcard/a.jpg", lastBroadcast().getAction() + " " + lastBroadcast().getDataString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveScreenWritesAJpegOfTheWindow() throws Exception {
		assertFalse(call("saveScreen", "{}").has("error"));
		// The path of the saved file is read back from the data URI of the broadcast that
		// saveScreen sends.
		File jpg = new File(lastBroadcast().getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "mjpic"), jpg.getParentFile());
		byte[] bytes = Files.readAllBytes(jpg.toPath());
		// 0xFF 0xD8 opens every JPEG. Masking with 0xFF compares the bytes as unsigned values,
		// since Java bytes are signed.
		assertEquals(0xFF, bytes[0] & 0xFF);
		assertEquals(0xD8, bytes[1] & 0xFF);
	}

	@Test
	public void staticCallPassesTheActivityAndEnumsAndSaysWhenNothingMatches() throws Exception {
		// The string "getActivity()" in params stands for the activity itself. The result is the
		// files directory plus /obb.
		String params = "{\"className\":\"com.common.google.OBB_Helper_ForCocos\",\"fnName\":\"getDestDir\",\"params\":[\"getActivity()\"]}";
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/obb", call("staticCall", params).getString("result"));
		// A parameter written as "enum <class>.<CONSTANT>" is passed as that enum constant, so
		// String.valueOf returns its name.
		params = "{\"className\":\"java.lang.String\",\"fnName\":\"valueOf\",\"params\":[\"enum java.util.concurrent.TimeUnit.SECONDS\"]}";
		assertEquals("SECONDS", call("staticCall", params).getString("result"));
		params = "{\"className\":\"java.lang.String\",\"fnName\":\"nope\",\"params\":[]}";
		// A missing method gives this exact error text, which names the class and method and ends
		// with a comma and a space.
		assertEquals("not find method or invoke error: java.lang.String.nope, ", call("staticCall", params).getString("error"));
	}

	@Test
	public void androidIdHasTheDeviceIdOnlyWithThePhonePermission() throws Exception {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("dev-1");
		String withoutPermission = call("getAndroidID", "{}").getString("android_id");
		// Without READ_PHONE_STATE nothing lies between the DEVICE_ID and ANDROID_ID markers.
		assertTrue(withoutPermission, withoutPermission.startsWith("aDEVICE_IDANDROID_ID"));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String withPermission = call("getAndroidID", "{}").getString("android_id");
		// Once the permission is granted, the shadow's device id appears between the two markers,
		// and a WLAN MAC marker follows.
		assertTrue(withPermission, withPermission.startsWith("aDEVICE_IDdev-1ANDROID_ID") && withPermission.contains("m_szWLANMAC"));
	}

	@Test
	public void packageInfoComesFromTheManifest() throws Exception {
		// The expected JSON fixes the key order as well as the values taken from the test
		// manifest.
		assertEquals("{\"packageName\":\"com.common.game\",\"versionName\":\"1.0\",\"versionCode\":1,\"appName\":\"Common Game\"}",
				call("getPackageInfo", "{}").toString());
	}

	@Test
	public void gpsIsOpenWhenAProviderIsAndAskOpenGpsLeadsToTheSettings() throws Exception {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// isGpsOpen is 1 when either the GPS or the network provider is enabled, and 0 when both
		// are off.
		assertEquals(0, call("isOpenGps", "{}").getInt("isGpsOpen"));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertEquals(1, call("isOpenGps", "{}").getInt("isGpsOpen"));

		call("askOpenGps", "{}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// lua() idles the main looper so the work posted by the dialog click runs before the
		// settings intent is checked.
		lua();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted().getAction());

		// Called directly through staticCall with the activity, openGps is expected to send a
		// broadcast whose data is custom:3.
		call("staticCall", "{\"className\":\"com.common.common.CommonExport\",\"fnName\":\"openGps\",\"params\":[\"getActivity()\"]}");
		assertEquals("custom:3", lastBroadcast().getDataString());
	}

	@Test
	public void getGpsPosSendsTheLastKnownPosition() throws Exception {
		// Both location permissions are granted so the last known position can be read. The
		// callback carries the longitude, then the latitude.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(116.5);
		location.setLatitude(39.25);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		call("getGpsPos", "{}");
		assertEquals("[OnSdkCallback onGetGpsPos {\"longitude\":116.5,\"latitude\":39.25}]", lua().toString());
	}

	@Test
	public void hideSystemUIMakesTheWindowImmersive() throws Exception {
		call("hideSystemUI", "{}");
		// The flags change only after lua() idles the main looper, because hideSystemUI posts its
		// work to the UI thread.
		lua();
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		// Only the three immersive bits are masked out, so other visibility flags cannot affect
		// the result.
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
				flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
	}
}
