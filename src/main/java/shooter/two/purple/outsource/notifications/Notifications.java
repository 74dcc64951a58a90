/*
 * Cancels every notification the app has posted once the game starts, records in preferences that
 * it did so, and logs the action of the launching intent. It reaches the system through the
 * context of the running Cocos2d-x activity.
 */
package shooter.two.purple.outsource.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nortarix.global_module.Logger;
import com.nortarix.global_module.utils.SharedPreferncesManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * At start the game's posted notifications are cleared, as the player is now in the game.
 */
public class Notifications {

    /**
     * The intent must not be null, because its action is read for the log line after the
     * preference is written.
     */
    public static void InitNotificationData(Intent intent) {
        Context context = Cocos2dxActivity.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        SharedPreferncesManager.setBool(SharedPreferncesManager.KEY_CLEARED_NOTIFICATIONS, true);
        Logger.logmsg(Logger.NOTIFICATIONS, "Posted notifications cleared at start (intent action [%s])", intent.getAction());
    }
}
