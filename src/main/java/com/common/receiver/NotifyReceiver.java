/*
 * Receives the alarm broadcast set by Notify and posts a system notification built from its
 * extras. It turns the stored class name back into a Class so that tapping the notification opens
 * that activity; if the lookup fails, it uses an empty Intent instead.
 */
package com.common.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.tools.LogTools;

public class NotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder =  new Notification.Builder(context);

		String clsname = intent.getStringExtra("clsname"); 
		// The class name arrives as Class.toString() minus its first five characters, so a leading
		// space is left over; trimming it is needed before Class.forName can resolve the name.
		clsname = clsname.trim();
		Class<?> cls = null;
		try
		{
			cls = Class.forName(clsname);
			LogTools.logClient("NotifyReceiver clsname = 1" + clsname);
			LogTools.logClient("Class.forName" + cls.toString());
		}
		catch (Exception e)
		{
			LogTools.logClient("error = " +  e.toString());
		}
		Intent intent1;
		if(cls != null)
		{
			intent1 = new Intent(context, cls);
			LogTools.logClient("NotifyReceiver cls = " +  cls.toString());
		}else
		{
			intent1 = new Intent();
		}
		// Request code 0 and flags 0 are used for every notification, so notifications pointing at
		// the same activity share one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, 0); 

		/*
        装载入Builder
         */
		builder.setContentIntent(pendingIntent); 
		// Falls back to 0 when the icon extra is absent.
		builder.setSmallIcon(intent.getIntExtra("icon", 0)); 
		builder.setTicker(intent.getStringExtra("title")); 
		builder.setContentText(intent.getStringExtra("content")); 
		builder.setContentTitle(intent.getStringExtra("title")); 
		builder.setAutoCancel(true); 
		builder.setDefaults(Notification.DEFAULT_ALL);
		Notification notification = builder.build();
		// The id comes from the current time cut down to an int, so each alarm posts a new
		// notification instead of replacing an earlier one; the _id from Notify is not used here.
		nm.notify((int)System.currentTimeMillis(), notification); 
	}
}
