/*
 * Activity whose creation only builds a NotificationHandler bound to itself and then discards it.
 */
package notifications.gammaplay.com.notificationservice;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHandler notificationHandler = new NotificationHandler(this);

    }
}
