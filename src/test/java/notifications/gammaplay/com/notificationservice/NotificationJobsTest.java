/*
 * Checks the scheduler end to end under Robolectric, through Host's launch and deliver helpers.
 * Each test schedules or cancels reminders, fires every alarm through the receiver and service,
 * and inspects the notifications posted under id 1 for lives and id 0 for the wheel.
 */
package notifications.gammaplay.com.notificationservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Returns the notification posted under this id, or null when none was posted.
     */
    private static Notification posted(int id) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void launcherStartsMainActivity() throws Exception {
        assertEquals(MainActivity.class, Host.launch().getClass());
    }

    @Test
    public void livesReminderReplacesPendingOneAndPostsLivesNotification() throws Exception {
        NotificationHandler handler = new NotificationHandler(Host.launch());
        handler.scheduleLifeNotificationAfter(60000);
        // now is read between the two calls, so the 1000 ms tolerance below covers the gap while
        // checking the second delay replaced the first.
        long now = Calendar.getInstance().getTimeInMillis();
        handler.scheduleLifeNotificationAfter(3600000);
        ScheduledAlarm alarm = Host.alarms().getScheduledAlarms().get(0);
        assertEquals(1, Host.alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + 3600000, alarm.getTriggerAtMs(), 1000);

        // deliver fires alarms without waiting, so the hour-long delay doesn't slow the test.
        Host.deliver();
        assertEquals("Your lives have been replenished!", posted(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_stat_life, posted(1).getSmallIcon().getResId());
    }

    @Test
    public void wheelReminderPostsWheelNotificationBesideLivesOne() throws Exception {
        NotificationHandler handler = new NotificationHandler(Host.launch());
        handler.scheduleWheelNotificationAfter(60000);
        // The lives alarm fires first because it is due sooner. Both notifications stay posted
        // because their ids differ.
        handler.scheduleLifeNotificationAfter(1000);
        Host.deliver();
        assertEquals("Spin the Chocolate Wheel to receive your daily free prize!", posted(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_w, posted(0).getSmallIcon().getResId());
        assertEquals(R.mipmap.ic_stat_life, posted(1).getSmallIcon().getResId());
    }

    @Test
    public void cancelRemovesOnlyThatTypesAlarm() throws Exception {
        NotificationHandler handler = new NotificationHandler(Host.launch());
        // Cancelling with nothing scheduled must not fail.
        handler.cancelAllNotifications();
        handler.scheduleLifeNotificationAfter(1000);
        handler.scheduleWheelNotificationAfter(1000);
        // Only the wheel alarm is removed, so just the lives notification under id 1 appears.
        handler.cancelSpinsNotifications();
        Host.deliver();
        assertNull(posted(0));
        assertNotNull(posted(1));

        handler.scheduleLifeNotificationAfter(1000);
        handler.scheduleWheelNotificationAfter(1000);
        handler.cancelAllNotifications();
        assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void tapOpensMainActivityAndCancelsNotification() throws Exception {
        Activity activity = Host.launch();
        // A zero delay still schedules an alarm that deliver fires.
        new NotificationHandler(activity).scheduleLifeNotificationAfter(0);
        Host.deliver();
        Intent tap = shadowOf(posted(1).contentIntent).getSavedIntent();
        assertEquals(activity.getPackageName(), tap.getPackage());
        assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // The auto-cancel flag is what dismisses the notification on tap.
        assertNotEquals(0, posted(1).flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void serviceStartedWithoutTypePostsLivesNotification() {
        // With no type extra, the service falls back to the lives notification under id 1.
        Robolectric.buildService(MyAlarmService.class, new Intent()).create().startCommand(0, 1);
        assertEquals(R.mipmap.ic_stat_life, posted(1).getSmallIcon().getResId());
    }
}
