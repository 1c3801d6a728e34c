package com.bridetia.phaseout.online.notifications;

import android.content.Intent;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.InstallationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Entry point of push messages. A new token goes to the installation record; a message becomes
 * the ordered push broadcast, which the in-game receiver (priority 10, while the game is shown)
 * and then SystemNotificationReceiver handle.
 */
public class PushService extends FirebaseMessagingService {
    /**
     * Push data values are all strings; the receivers read these as long extras.
     */
    private static final List<String> LONG_KEYS = Arrays.asList("gameId", "nextPlayerId", "skippedPlayerId");

    @Override
    public void onNewToken(String token) {
        InstallationManager.getInstance((PhaseApplication) getApplication()).updatePushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent(getString(R.string.push_action)).setPackage(getPackageName());
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            if (LONG_KEYS.contains(entry.getKey())) {
                intent.putExtra(entry.getKey(), Long.parseLong(entry.getValue()));
            } else {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        sendOrderedBroadcast(intent, null);
    }
}
