package notifications.gammaplay.com.notificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm's broadcast starts the service with the notification type that it carries.
        context.startService(new Intent(context, MyAlarmService.class).putExtras(intent));
    }
}
