/*
 * Drives push messages through PushService and checks what the receivers it broadcasts to leave
 * behind: the per-game "newMessages" flag, GameCache's pending update, posted notifications and
 * the stored notification list. Each push() runs the service and then drains the main looper, so
 * every receiver has finished before the assertions run. The steps share one application, so their
 * order matters. User 7 is logged in only from the second push on, and the notification counts add
 * up across the steps (0, then 1, 1, 2).
 */
package com.bridetia.phaseout.online.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.stubs.device.ShadowAbortingReceiver;
import com.bridetia.stubs.device.Device;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Pushes go in through PushService and reach the manifest's SystemNotificationReceiver (with
 * NotificationReceiver's first step), as they do while the game is in the background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAbortingReceiver.class)
public class NotificationReceiversTest {
    /**
     * Builds a fresh service for each push and idles the main looper, because receivers dispatched
     * by the service are only delivered when the looper runs.
     */
    private void push(Map<String, String> data) {
        Robolectric.setupService(PushService.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatAndTurnPushes() throws Exception {
        // Runs before anything in this sandbox uses Retrofit, so any Retrofit the receivers build
        // hands its callbacks to the main looper, which push() drains.
        Device.mainThreadCallbacks();
        PhaseApplication app = (PhaseApplication) RuntimeEnvironment.getApplication();
        // The notification counts below assume the app may post notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        GameCache cache = GameCache.getInstance(app);

        // Nobody logged in: the push is dropped
        push(Map.of("type", "chat", "gameId", "31", "title", "t", "message", "hi", "senderName", "Ann"));
        assertFalse(app.getSharedPreferences("31", Context.MODE_PRIVATE).getBoolean("newMessages", false));
        assertFalse(cache.popPendingUpdate(31));
        assertEquals(0, shadowOf(manager).size());

        // Uses commit() so the user id is written before the next push reads it.
        prefs.edit().putLong("currentUserId", 7).commit();
        push(Map.of("type", "chat", "gameId", "31", "title", "t", "message", "hi", "senderName", "Ann"));
        assertTrue(app.getSharedPreferences("31", Context.MODE_PRIVATE).getBoolean("newMessages", false));
        assertTrue(cache.popPendingUpdate(31));
        assertEquals(1, shadowOf(manager).size());

        // A turn push for another player only refreshes the game; one for this user is shown
        push(Map.of("type", "move", "gameId", "32", "nextPlayerId", "8", "title", "t", "message", "Bob played"));
        assertTrue(cache.popPendingUpdate(32));
        // nextPlayerId 8 is not the logged-in user 7, so the count stays at the 1 left by the chat
        // push.
        assertEquals(1, shadowOf(manager).size());
        push(Map.of("type", "move", "gameId", "32", "nextPlayerId", "7", "title", "t", "message", "Your turn"));
        assertTrue(cache.popPendingUpdate(32));
        assertEquals(2, shadowOf(manager).size());
        // The shown turn notification is kept as a JSON array under the game id in the receiver's
        // own preferences, and "Bob played" was not added to it.
        JSONArray stored = new JSONArray(app.getSharedPreferences(SystemNotificationReceiver.PREFERENCES_NAME,
                Context.MODE_PRIVATE).getString("32", "[]"));
        assertEquals(1, stored.length());
        assertEquals("Your turn", stored.getJSONObject(0).getString("message"));
        // A turn push does not set the chat flag of its game.
        assertFalse(app.getSharedPreferences("32", Context.MODE_PRIVATE).getBoolean("newMessages", false));
    }
}
