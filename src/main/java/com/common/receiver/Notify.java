/*
 * Schedules and cancels delayed local notifications through AlarmManager. openNotify packs the
 * title, content, the current activity's class name and a drawable id into a broadcast Intent
 * aimed at NotifyReceiver, then sets a wake-up alarm for it. closeNotify rebuilds a matching
 * PendingIntent with the same request code so the pending alarm can be cancelled. Both methods
 * need SdkHelper to return a live context, and openNotify also needs its current activity.
 */
package com.common.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.common.tools.LogTools;
import com.common.tools.SdkHelper;

/**
 * 本地推送管理器
 * @class    Notify
 */
public class Notify {
	
	/**
	 * 创建本地推送通知，在指定秒数后发送
	 * @param _id		推送通知的ID
	 * @param title		标题
	 * @param content	正文
	 * @param delayTime	多少秒后发送
	 */
	public static void openNotify(int _id, String title, String content, int delayTime){
		Intent intent = new Intent();
		// 去掉 "class" 前缀，剩余的前导空格由接收端 trim
		String clsname = SdkHelper.getActivity().getClass().toString().substring(5);
		LogTools.logClient("Notify clsname" + clsname);
		// getIdentifier returns 0 when the package has no drawable with that name, and
		// NotifyReceiver then passes 0 on as the small icon.
		int iconId = SdkHelper.getContext().getResources().getIdentifier("icon", "drawable", SdkHelper.getContext().getPackageName());

		intent.putExtra("_id", _id);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("clsname", clsname);
		intent.putExtra("icon", iconId);
		intent.setClass(SdkHelper.getContext(), NotifyReceiver.class);
		// The request code _id keeps alarms apart. FLAG_UPDATE_CURRENT replaces the extras of an
		// existing PendingIntent with the same id, so calling openNotify twice with one id
		// reschedules that single alarm with the new text.
		PendingIntent alarmSender = PendingIntent.getBroadcast(SdkHelper.getContext(), _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long ct = System.currentTimeMillis();
		AlarmManager am = (AlarmManager) SdkHelper.getContext().getSystemService(Context.ALARM_SERVICE);
        // delayTime is in seconds; the 1000L literal makes the product a long, e.g. 3600 becomes
        // 3,600,000 ms with no int overflow.
        am.set(AlarmManager.RTC_WAKEUP, ct+delayTime*1000L , alarmSender);
	}
	
	/**
	 * 关闭本地推送通知
	 * @param _id	推送通知的ID
	 */
	public static void closeNotify(int _id){
		// Intent extras play no part in PendingIntent matching, so only the NotifyReceiver
		// component and request code _id must match what openNotify used for cancel to find the
		// alarm.
		Intent intent = new Intent();
		intent.putExtra("_id", _id);
		intent.setClass(SdkHelper.getContext(), NotifyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SdkHelper.getContext(),
               _id, intent, 0);
        	AlarmManager alarmManager = (AlarmManager) SdkHelper.getContext().getSystemService(
                    Context.ALARM_SERVICE);
        	alarmManager.cancel(pendingIntent);
	}

}
