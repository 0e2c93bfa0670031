/*
 * Schedules and cancels wake-up alarms that broadcast to MyReceiver carrying a notification type,
 * with one alarm slot per type. Scheduling and cancelling both build an intent to MyReceiver with
 * the type extra and pass the type as the PendingIntent request code. Intent matching ignores
 * extras, so the component plus the request code is what lets a cancel find the earlier alarm.
 * Scheduling the same type again replaces its pending alarm rather than adding a second one.
 */
package notifications.gammaplay.com.notificationservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationHandler {
    /**
     * Holds only the PendingIntent built most recently; every method overwrites it before use.
     */
    private  PendingIntent pendingIntent;
    Activity activity;

    public  NotificationHandler(Activity activity){
        this.activity = activity;
    }

    public void scheduleNotificationAfter(long timeMS, int notificationType)
    {
        Calendar calendar = Calendar.getInstance();
        Intent myIntent = new Intent(activity, MyReceiver.class);
        myIntent.putExtra(MyAlarmService.NOTIFICATION_TYPE_FLAG, notificationType);
        pendingIntent = PendingIntent.getBroadcast(activity, notificationType, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The delay is added to the current wall-clock time, so timeMS 3600000 fires about an hour
        // from now and wakes the device if it sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + timeMS, pendingIntent);
    }
    public void scheduleLifeNotificationAfter(long timeMS)
    {
        scheduleNotificationAfter(timeMS, MyAlarmService.NOTIFICATION_TYPE_LIFE );
    }
    public void scheduleWheelNotificationAfter(long timeMS)
    {
        scheduleNotificationAfter(timeMS, MyAlarmService.NOTIFICATION_TYPE_SPIN );
    }

    /**
     * Lives are cancelled before spins, but the order has no effect since each call touches only
     * its own request code.
     */
    public void cancelAllNotifications()
    {
        cancelLivesNotifications();
        cancelSpinsNotifications();
    }
    public void cancelLivesNotifications()
    {
        cancelNotifications(MyAlarmService.NOTIFICATION_TYPE_LIFE);
    }
    public void cancelSpinsNotifications()
    {
        cancelNotifications(MyAlarmService.NOTIFICATION_TYPE_SPIN);
    }
    public void cancelNotifications(int notificationType)
    {
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(activity, MyReceiver.class);
        myIntent.putExtra(MyAlarmService.NOTIFICATION_TYPE_FLAG,notificationType);
        pendingIntent = PendingIntent.getBroadcast(activity, notificationType, myIntent, 0);
        try {
            alarmManager.cancel(pendingIntent);
        }catch(Exception e){}
    }
}
