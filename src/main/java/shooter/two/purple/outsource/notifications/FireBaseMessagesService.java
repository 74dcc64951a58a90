package shooter.two.purple.outsource.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands each message's data to FireBaseUpdateMessagesHandler, which keeps an "update" version.
 */
public class FireBaseMessagesService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        FireBaseUpdateMessagesHandler.handleUpdate(this, message.getData());
    }
}
