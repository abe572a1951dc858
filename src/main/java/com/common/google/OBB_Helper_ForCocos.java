/*
 * Extracts the app's Google Play expansion (OBB) archive from shared storage into the app's
 * private files directory, once per version code, and reports progress to the game as a
 * percentage. startUnzip is the entry point. If SDK_Config reports no OBB, it just reports 100.
 * Otherwise a background thread runs unZipObb, which skips the work when a marker file named after
 * the version code already exists; if not, it locates the main OBB, unzips it and writes the
 * marker. Progress and completion both pass through setPercent into the "obb_percent" game state.
 * When the OBB is missing or extraction fails, a dialog offers to open the Play Store listing.
 */
package com.common.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.common.base.SDK_Helper;
import com.common.config.SDK_Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OBB_Helper_ForCocos
{
    /**
     * Counts entries by walking the archive stream once; unZip uses the result as the progress
     * denominator. If opening or reading fails, the exception is printed and the count reached so
     * far, possibly 0, is returned.
     */
    public static int getZipFileCount(File zipFile) {
	    int count = 0;
        try (ZipInputStream stream = new ZipInputStream(new FileInputStream(zipFile))) {
            while (stream.getNextEntry() != null) {
                count++;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 解压zip文件
     */
    public static boolean unZip(File zip, String targetDir) throws IOException {
        Log.e("cocos","start unzip: " + zip + " out:" + targetDir);
        Log.e("cocos","fileSize: " + zip.length());
        // The count needs its own pass before extraction, so the archive is read twice.
        int totalCount = getZipFileCount(zip);
        createDirectoryIfNeeded(targetDir);
        // 防止条目路径跳出目标目录
        String canonicalTarget = new File(targetDir).getCanonicalPath() + File.separator;

        ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
        ZipEntry ze = null;
        int unzipIndex = 0;
        while ((ze = zis.getNextEntry()) != null) {
            String name = ze.getName();
            if (!ze.isDirectory()) {

                File file = new File(targetDir + File.separator + name);
                // getCanonicalPath resolves "." and ".." segments before the prefix test.
                // canonicalTarget ends in a separator, so a sibling such as ".../obbX/a" does not
                // match ".../obb/".
                if (file.getCanonicalPath().startsWith(canonicalTarget)) {
                    createDirectoryIfNeeded(file.getParent());
                    // The existing file is truncated by the FileOutputStream below anyway, so
                    // re-extracting overwrites stale content.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this loop copies exactly one entry.
                    while ((len = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    fos.close();
                } else {
                    Log.e("cocos", "skip entry outside target dir: " + name);
                }
            } else {
                // Directory entry names end with "/", which is dropped before building the path.
                name = name.substring(0, name.length() - 1);
                File file = new File(targetDir + File.separator + name);
                if (file.getCanonicalPath().startsWith(canonicalTarget)) {
                    file.mkdirs();
                } else {
                    Log.e("cocos", "skip entry outside target dir: " + name);
                }

            }
            unzipIndex++;
            // Integer arithmetic happens before widening: the 3rd of 8 entries gives 300/8 = 37,
            // stored as 37.0, and the last entry gives 100. Skipped entries still advance the
            // index.
            float percent = unzipIndex * 100 / totalCount;
            setPercent(percent);
        }
        zis.close();

        Log.e("cocos","total zip file count: " + unzipIndex);
        // True when at least one entry was visited, even if every one was skipped as outside the
        // target.
        return unzipIndex > 0;
    }

    private static String getObbName(Activity activity) {
        String packageName = activity.getPackageName();

        // Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb, the
        // location where Play places the main expansion file.
        String expFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/obb/" + packageName + File.separator + "main." + getVersionCode(activity) + "." + packageName + ".obb";

        Log.e("cocos", "obbName:" + expFileName + " file exists=" + (new File(expFileName).exists()));

        return expFileName;
    }

    public static String getDestDir(Activity activity) {
        String internalDir = activity.getFilesDir().getAbsolutePath();
        return internalDir + "/obb";
    }

    public static String createDirectoryIfNeeded(String subPath) {
        File file = new File(subPath);
        // The mkdirs result is not checked. The input path is returned unchanged so the call can
        // be used inline.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return subPath;
    }

    private static int getVersionCode(Activity activity) {
        // Stays 0 if the package lookup fails, and 0 then goes into both the OBB name and the
        // marker name.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * The marker is a file named after the version code inside the destination directory. A new
     * version code therefore forces a fresh extraction over the existing files.
     */
    private static boolean hasUnzipObb(Activity activity) {
        String path = getDestDir(activity) + "/" + getVersionCode(activity);
        File file = new File(path);
        return file.exists();
    }

    /**
     * Writes a single byte '1'; hasUnzipObb only checks that the file exists.
     */
    private static void saveUnzipObb(Activity activity) {
        String path = getDestDir(activity) + "/" + getVersionCode(activity);
        File file = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1];
            buffer[0] = (byte) '1';
            fos.write(buffer, 0, 1);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("cocos", "saveUnzipObb fail");
        }
    }


    /**
     * 解压obb包
     *
     * @throws IOException
     */
    private static boolean unZipObb(Activity activity, String destDir) throws IOException {
        // A present marker short-circuits everything, including the check that the OBB still
        // exists.
        if (hasUnzipObb(activity)) {
            Log.e("cocos","already hasUnzipObb");
            return true;
        }

        String fileName = getObbName(activity);
        Log.e("cocos", "unZipObb: " + fileName);
        if (fileName == null) {
            return false;
        }

        File zip = new File(fileName);
        if (!zip.exists()) {
            Log.e("cocos","obbFile not exists");
            return false;
        }
        // 在应用内部files目录下创建obb目录
        File targetDir = new File(destDir);
        if (!targetDir.exists()) {
            Log.e("cocos","create dir " + destDir);
            targetDir.mkdirs();
        }

        // 调用方法解压
        if (unZip(zip, targetDir.getAbsolutePath())) {
            // The marker is written only after unZip returns true. An IOException thrown
            // mid-extraction leaves no marker, so the next startUnzip retries.
            saveUnzipObb(activity);
            return true;
        }
        return false;
    }

    private static void showDowloadApkDialog(final Activity context) {
        // Called from the extraction thread, so the dialog must be posted to the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is only a positive button and cancelability is not changed, so dismissing
                // the dialog leaves the game without a 100 percent report.
                new AlertDialog.Builder(context).setMessage( SDK_Config.getDownloadObbHint())
                        .setPositiveButton(SDK_Config.getDowloadObbSure(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoGooglePlayShop(context);
                            }
                        }).show();
            }
        });
    }

    /**
     * 跳转到googleplay商店
     */
    public static void gotoGooglePlayShop(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market URI is pinned to the Play Store package. If that app is absent,
            // startActivity throws, and the catch below just prints it.
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void startUnzip(final Activity context) {
        // With no OBB configured, completion is reported immediately and no thread is started.
        if(!SDK_Config.hasGoogleObb(context)) {
            Log.e("cocos","hasGoogleObb = false ");
            doFinish();
            return;
        }
        else
        {
            Log.e("cocos","hasGoogleObb = true ");
        }
        // 解压
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Runs on a worker thread so that reading and writing large archives stays off
                    // the UI thread. The intermediate setPercent calls come from this thread.
                    boolean ret = unZipObb(context,getDestDir(context));
                    if(ret)
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doFinish();
                            }
                        });
                    else
                    {
                        showDowloadApkDialog(context);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("cocos","unzip error " + e.toString());
                    showDowloadApkDialog(context);
                }
            }
        };
        thread.start();
    }


    private static void setPercent(float percent) {
        // The float is sent as text, e.g. 37.0 becomes "37.0" and doFinish sends "100.0".
        SDK_Helper.setGameState("obb_percent", percent + "");
    }

    private static void doFinish() {
        setPercent(100f);
    }
}
