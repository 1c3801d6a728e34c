package com.bridetia.phaseout.online.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridetia.phaseout.networking.models.User;

/**
 * First step of every receiver of the ordered push broadcast. A push with nobody logged in is
 * aborted, so no receiver acts on it. A chat push marks its game as having new messages, which
 * the lobby and the stats screen show and ChatScreen clears.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (User.getCurrentUserId(context) < 0) {
            abortBroadcast();
            return;
        }
        if ("chat".equals(intent.getStringExtra("type"))) {
            context.getSharedPreferences("" + intent.getLongExtra("gameId", -1L), Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("newMessages", true)
                    .apply();
        }
    }
}
