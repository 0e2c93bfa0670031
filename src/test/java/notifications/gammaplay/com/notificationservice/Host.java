/*
 * Drives the notification scheduler from the command line under Robolectric and prints what
 * results. main passes its arguments through a system property to the single test run, which reads
 * them as method names of NotificationHandler followed by numeric arguments, calls each on a
 * handler bound to the launched activity, and notes when each alarm first appeared. It then lists
 * the pending alarms and fires them through deliver. Finally it prints each posted notification.
 */
package notifications.gammaplay.com.notificationservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The start command: does the game's part and, under Robolectric, Android's. */
@RunWith(RobolectricTestRunner.class)
public class Host {
    public static void main(String[] args) {
        // Robolectric reloads this class in its sandbox.
        System.setProperty("host.args", String.join(" ", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Only the run test is declared, so this executes exactly one Robolectric-hosted test.
        Result result = new JUnitCore().run(Host.class);
        // Only the first failure's exception is printed; the exit status below reports success as
        // 0 and any failure as 1.
        if (!result.wasSuccessful()) System.err.println(result.getFailures().get(0).getException());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches the manifest's launcher activity. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through its startup lifecycle. asSubclass throws if the
        // manifest's launcher class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /** Fires the alarms in time order, running the services they start. */
    static void deliver() {
        // The alarm is looked up again after each fire, so alarms scheduled while firing are
        // delivered too, regardless of their trigger time.
        for (ScheduledAlarm alarm; (alarm = alarms().peekNextScheduledAlarm()) != null; ) {
            alarms().fireAlarm(alarm);
            // Idling the main looper runs the receiver for the fired broadcast. The service start
            // it makes is only recorded, so the inner loop drains those intents and runs each
            // service by hand.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Robolectric.buildService(MyAlarmService.class, started).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void run() throws Exception {
        NotificationHandler handler = new NotificationHandler(launch());
        HashMap<ScheduledAlarm, Long> setAt = new HashMap<>();
        Scanner words = new Scanner(System.getProperty("host.args"));
        while (words.hasNext()) {
            String name = words.next();
            // Methods are matched by name alone, so among several methods sharing a name any one
            // may be picked.
            Method method = Arrays.stream(NotificationHandler.class.getDeclaredMethods()).filter(m -> m.getName().equals(name))
                    .findAny().orElseThrow(() -> new IllegalArgumentException("NotificationHandler has no method " + name));
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // int parameters take nextInt and every other type takes nextLong; for example,
            // "scheduleLifeNotificationAfter 60000" supplies a single long value.
            for (int k = 0; k < types.length; k++) values[k] = types[k] == int.class ? (Object) words.nextInt() : words.nextLong();
            // The clock is read just before the call, so the printed delay is measured from the
            // moment the alarm was set.
            long now = Calendar.getInstance().getTimeInMillis();
            method.invoke(handler, values);
            // putIfAbsent keeps the time an alarm was first seen, so later steps don't restamp
            // alarms already pending.
            for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) setAt.putIfAbsent(alarm, now);
        }
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // A missing type extra prints as -1. The delay is the trigger time minus the stamp;
            // for example, set at 1000 with a trigger of 61000, it prints 60000 ms.
            System.out.println("pending alarm: type " + shadowOf(alarm.operation).getSavedIntent().getIntExtra(MyAlarmService.NOTIFICATION_TYPE_FLAG, -1) + ", in " + (alarm.getTriggerAtMs() - setAt.get(alarm)) + " ms");
        }
        // Pending alarms are listed before delivery because firing removes them.
        deliver();
        Context app = RuntimeEnvironment.getApplication();
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            // The tap target is found by resolving the content intent's saved intent against the
            // package manager.
            System.out.println("notification: id " + posted.getId() + ", title " + n.extras.get(Notification.EXTRA_TITLE)
                    + ", text " + n.extras.get(Notification.EXTRA_TEXT) + ", icon " + app.getResources().getResourceEntryName(n.getSmallIcon().getResId())
                    + ", tap opens " + app.getPackageManager().resolveActivity(shadowOf(n.contentIntent).getSavedIntent(), 0).activityInfo.name);
        }
    }
}
