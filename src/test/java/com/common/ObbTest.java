/*
 * Drives the OBB unzip helper as Lua does, through staticCall, and reads its progress from
 * SDK_Helper's game state under obb_percent, where "100.0" means done. The cases are a build
 * flagged as having no OBB, a valid OBB unzipped into files/obb, OBBs cut short, and a missing
 * OBB. In the last two cases a dialog must appear and progress must not reach 100.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.common.base.SDK_Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ObbTest extends LuaSide {
	private static final String START = "{\"className\":\"com.common.google.OBB_Helper_ForCocos\",\"fnName\":\"startUnzip\",\"params\":[\"getActivity()\"]}";
	private final File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.common.game/main.1.com.common.game.obb");

	@Before
	public void forgetProgress() {
		// Progress lives in the static SDK_Helper.mGameState map, which outlives one test, so a
		// 100.0 left by an earlier test would end startUnzip's wait at once.
		SDK_Helper.mGameState.remove("obb_percent");
	}

	/** Starts the unzip as Lua does and waits for its end: 100% posted, or the missing-OBB dialog. */
	private void startUnzip() throws Exception {
		call("staticCall", START);
		// Polls every 20 ms for up to 10 s, calling lua() on each pass; on timeout it returns
		// quietly and leaves the failure to the asserts that follow.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			lua();
			if ("100.0".equals(SDK_Helper.getGameState("obb_percent")) || ShadowAlertDialog.getLatestAlertDialog() != null) {
				return;
			}
		}
	}

	@Test
	public void aBuildWithoutObbReportsAllDoneAtOnce() throws Exception {
		// Only the has_google_obb metadata flag changes and no file is made; progress is read
		// right after the call, with no wait.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.common.game").applicationInfo.metaData.putBoolean("has_google_obb", false);
		call("staticCall", START);
		assertEquals("100.0", call("getGameStateVal", "{\"key\":\"obb_percent\"}").getString("val"));
	}

	@Test
	public void thePresentObbIsUnzippedIntoFilesWithProgressAndAMarker() throws Exception {
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			for (String name : new String[]{"res/", "res/a.txt", "top.txt", "../escape.txt"}) {
				zip.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) {
					zip.write(name.getBytes("utf-8"));
				}
			}
		}
		startUnzip();
		File dest = new File(activity.getFilesDir(), "obb");
		assertEquals("res/a.txt", new String(Files.readAllBytes(new File(dest, "res/a.txt").toPath()), "utf-8"));
		assertTrue(new File(dest, "top.txt").exists());
		assertFalse(new File(activity.getFilesDir(), "escape.txt").exists());
		assertTrue(new File(dest, "1").exists());
		assertEquals("100.0", call("getGameStateVal", "{\"key\":\"obb_percent\"}").getString("val"));
	}

	@Test
	public void anObbCutShortAsksToDownloadAgain() throws Exception {
		byte[] data = new byte[20000];
		// Seed 1 gives the same poorly compressible bytes each run, so the entry's compressed data
		// is long enough to cut inside.
		new Random(1).nextBytes(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("res/data.bin"));
			zip.write(data);
		}
		obb.getParentFile().mkdirs();
		// cut inside the entry's data (reading it fails), and before the first entry (no entries at all)
		for (int length : new int[]{bytes.size() / 2, 2}) {
			// The dialog shadow is reset for each length, so each pass must raise its own dialog.
			ShadowAlertDialog.reset();
			Files.write(obb.toPath(), Arrays.copyOf(bytes.toByteArray(), length));
			startUnzip();
			assertNotNull(length + " bytes", ShadowAlertDialog.getLatestAlertDialog());
			assertFalse("100.0".equals(SDK_Helper.getGameState("obb_percent")));
		}
	}

	@Test
	public void aMissingObbAsksToDownloadTheGameFromThePlayStore() throws Exception {
		startUnzip();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The game data is missing. Please download the game again from Google Play.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		lua();
		Intent store = started().get(0);
		assertEquals("market://details?id=com.common.game com.android.vending", store.getDataString() + " " + store.getPackage());
		// The missing-OBB path sets no progress at all.
		assertFalse(SDK_Helper.mGameState.containsKey("obb_percent"));
	}
}
