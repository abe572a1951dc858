/*
 * Drives the notification bridge the way the game's Lua code calls it, through staticCall with a
 * JSON class name, method and parameter list, and checks the whole path on Robolectric: openNotify
 * schedules an alarm, firing that alarm's PendingIntent posts one notification that opens
 * MyActivity, and closeNotify with the same id 7 removes the alarm.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.common.activity.MyActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotifyTest extends LuaSide {
	@Test
	public void theAlarmPostsANotificationThatOpensTheGameAndCloseNotifyCancelsIt() throws Exception {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		long before = System.currentTimeMillis();
		call("staticCall", "{\"className\":\"com.common.receiver.Notify\",\"fnName\":\"openNotify\",\"params\":[7,\"Energy\",\"Full again\",60]}");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The fourth parameter, 60, is in seconds, so the trigger time must lie 60000 ms after a
		// clock reading taken before or after the call; the window allows for the time the call
		// itself takes.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

		alarm.operation.send();
		lua();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		// Joining title and text checks the second and third parameters in one assertion.
		assertEquals("Energy Full again", notification.extras.getString(Notification.EXTRA_TITLE) + " " + notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(activity.getResources().getIdentifier("icon", "drawable", "com.common.game"), notification.getSmallIcon().getResId());
		assertEquals(MyActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		call("staticCall", "{\"className\":\"com.common.receiver.Notify\",\"fnName\":\"closeNotify\",\"params\":[7]}");
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
