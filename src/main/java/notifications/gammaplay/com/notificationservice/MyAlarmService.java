/*
 * Posts one game notification per start of the service, choosing its title, text and small icon
 * from the integer "type" extra of the start intent. Tapping it opens an activity in this app's
 * own package through a fixed view action, and it is removed once tapped. The type value doubles
 * as the notification ID, so a newer notification of one type replaces the older one while the two
 * types can show side by side. The service offers no binding and asks not to be restarted if
 * killed.
 */
package notifications.gammaplay.com.notificationservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

public class MyAlarmService extends Service {
    private NotificationManager mManager;
    /**
     * Extra key that NotificationHandler also writes when scheduling, so both sides must keep the
     * same string.
     */
    public static final String NOTIFICATION_TYPE_FLAG = "type";
    public static final int NOTIFICATION_TYPE_SPIN = 0;
    public static final int NOTIFICATION_TYPE_LIFE = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // With no extra the lives message is used, and any value other than 0 also yields the
        // lives text, icon and notification ID of that value.
        int notifType = intent.getIntExtra(NOTIFICATION_TYPE_FLAG,NOTIFICATION_TYPE_LIFE);

        mManager = (NotificationManager) this.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        String TANGROIDE_ACTION = "com.gammaplay.sugarsweet.VIEW";
        Intent viewIntent = new Intent();
        viewIntent.setAction(TANGROIDE_ACTION);
        viewIntent.setPackage(this.getApplicationInfo().packageName);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes both types share one PendingIntent,
        // refreshed on every start.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity( this.getApplicationContext(),0, viewIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        String title = "Sugar Sweet";
        String text = "Your lives have been replenished!";
        int iconID = R.mipmap.ic_stat_life;

        if (notifType == NOTIFICATION_TYPE_SPIN) {
            title = "Sugar Sweet";
            text = "Spin the Chocolate Wheel to receive your daily free prize!";
            iconID = R.mipmap.ic_w;
        }

        Notification notification;
        // Builder and BigTextStyle need API 16; the older branch shows the launcher icon instead
        // of the type's icon and has no expanded text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

            Notification.BigTextStyle bigText = new Notification.BigTextStyle();
            bigText.bigText(text);

            Notification.Builder builder = new Notification.Builder(this.getApplicationContext())
                    .setContentIntent(pendingNotificationIntent)                  /*Notification action and notification message*/
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(iconID)                       /*Notification icon*/
                    .setLargeIcon(icon)
                    .setStyle(bigText);
            notification = builder.build();
        } else {
            notification = new Notification(R.mipmap.ic_launcher, text,
                    System.currentTimeMillis());

            notification.setLatestEventInfo(this.getApplicationContext(),
                    title, text, pendingNotificationIntent);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mManager.notify(notifType, notification);
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
