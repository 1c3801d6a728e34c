/*
 * Handles game push broadcasts for one online game at a time. A clear action deletes that game's
 * stored notification history. Any other broadcast appends the incoming message to a JSON array
 * kept in shared preferences under the game id, and the whole array is redrawn into one system
 * notification: a single message, or an inbox summary when several have piled up. The
 * notification's delete intent points back at this receiver with the clear action, so a dismissed
 * notification also empties its stored history. It is posted with the game id as tag and a fixed
 * id, so each new push for a game replaces that game's previous notification.
 */
package com.bridetia.phaseout.online.notifications;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.GameCache;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotificationReceiver extends NotificationReceiver {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    private static final String KEY_TYPE = "type";
    private static final String VAL_TYPE_CHAT = "chat";
    private static final String VAL_TYPE_MOVE = "move";
    private static final String KEY_SENDER = "sender";

    public static final String PREFERENCES_NAME = "notificationsPrefs";
    private static final String CHANNEL_ID = "com.bridetia.phaseout.GAME_NOTIFICATIONS";
    private static final String ACTION_CLEAR = "com.bridetia.phaseout.CLEAR_NOTIFICATIONS";

    @Override
    public void onReceive(Context ctx, Intent i) {
        // A missing extra gives -1, so clearing or storing then uses the key "-1".
        final long gameId = i.getLongExtra("gameId", -1L);

        // We're here to clear stored notifications
        if (ACTION_CLEAR.equals(i.getAction())) {
            // Removing the key means the next push for this game starts a fresh array and gets the
            // single-message layout.
            ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .remove("" + gameId)
                    .apply();
            return;
        }

        super.onReceive(ctx, i);
        // Stops here when the superclass handling has aborted the broadcast; no game update is
        // requested and nothing is stored or shown.
        if (getAbortBroadcast()) return;

        // The cache refresh is requested before the push-setting and player checks, so the game
        // updates even when no notification is shown.
        GameCache.getInstance(((PhaseApplication) ctx.getApplicationContext())).requestGameUpdate(gameId);

        // The "push" setting defaults to true, so notifications are shown until the user turns
        // them off.
        if (!ctx.getSharedPreferences(ctx.getString(R.string.preferences), Context.MODE_PRIVATE).getBoolean("push", true))
            return;

        long current = User.getCurrentUserId(ctx);
        // Each check applies only when its extra is present: a move meant for another next or
        // skipped player is dropped, while a broadcast with neither extra goes through.
        if (i.hasExtra("nextPlayerId") && i.getLongExtra("nextPlayerId", -1L) != current) return;
        if (i.hasExtra("skippedPlayerId") && i.getLongExtra("skippedPlayerId", -1L) != current) return;

        SharedPreferences settings = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        JSONArray stored;

        try {
            // Stored text that does not parse falls back to an empty array, and the older entries
            // are overwritten on the next save.
            stored = new JSONArray(settings.getString("" + gameId, "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            stored = new JSONArray();
        }

        try {
            // The new entry is appended in place, so the same stored array feeds both the saved
            // history and the notification content below.
            addNewNotification(i, stored);
            settings.edit().putString("" + gameId, stored.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On API 26 and above a notification with no existing channel is not shown, so the channel
        // is set up before notify.
        createChannel(ctx);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx, CHANNEL_ID)
                        .setSmallIcon(R.drawable.push_ic)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true);

        // FLAG_UPDATE_CURRENT lets a matching pending intent take the new extras instead of
        // keeping stale ones.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intent = new Intent(ctx, PhaseOutGame.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with the same launcher intent means every game shares one content intent,
        // which just brings the app to the front.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, flags);

        mBuilder.setContentIntent(pi);

        // The intent that clears all stored notifications for given game id;
        // the request code keeps each game's delete intent apart
        intent = new Intent(ctx, SystemNotificationReceiver.class);
        intent.setAction(ACTION_CLEAR);
        intent.putExtra("gameId", gameId);
        mBuilder.setDeleteIntent(PendingIntent.getBroadcast(ctx, (int) gameId, intent, flags));

        applyNotificationsContent(stored, mBuilder);

        // Without the notification permission the history is still saved, but nothing is posted.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
            // Tag plus id 1 identifies the notification per game, so this call replaces the game's
            // earlier notification rather than adding a new one.
            notificationManager.notify("" + gameId, 1, mBuilder.build());
        }
    }

    /**
     * Turns the broadcast extras into a stored record; chat entries also keep the sender from
     * "senderName", and any other or missing type is stored as a move.
     */
    private void addNewNotification(Intent i, JSONArray array) throws JSONException {
        // Put all into simple JSONObject so that we could reuse it later
        JSONObject json = new JSONObject();
        json.put(KEY_TITLE, i.getStringExtra(KEY_TITLE));
        json.put(KEY_MESSAGE, i.getStringExtra(KEY_MESSAGE));
        if (VAL_TYPE_CHAT.equals(i.getStringExtra(KEY_TYPE))) {
            json.put(KEY_TYPE, VAL_TYPE_CHAT);
            json.put(KEY_SENDER, i.getStringExtra("senderName"));
        } else {
            json.put(KEY_TYPE, VAL_TYPE_MOVE);
        }

        array.put(json);
    }

    // Either it will be a simple text OR a list of notifications
    private void applyNotificationsContent(JSONArray array, NotificationCompat.Builder builder) {
        int size = array.length();
        // A size of 0, which happens only if the append failed on an empty history, falls through
        // to the inbox branch with nothing to list.
        if (size == 1) {
            JSONObject json = array.optJSONObject(0);

            builder.setContentTitle(json.optString(KEY_TITLE));
            builder.setContentText(json.optString(KEY_MESSAGE));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(json.optString(KEY_MESSAGE)));
        } else {
            // The set merges repeated names, so one person sending three messages counts as one
            // sender.
            Set<String> senders = new HashSet<>();
            CharSequence contentText = null;
            String contentTitle = null;
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            JSONObject json;
            int moves = 0;

            // Counts moves and distinct senders before any line is built, since the prefix rule
            // below depends on both totals.
            for (int i = 0; i < size; i++) {    // Prepare senders list first
                json = array.optJSONObject(i);
                if (json == null) continue;

                if (VAL_TYPE_CHAT.equals(json.optString(KEY_TYPE))) {
                    senders.add(json.optString(KEY_SENDER));
                } else {
                    moves++;
                }
            }

            for (int i = 0; i < size; i++) {
                json = array.optJSONObject(i);
                if (json == null) continue;

                SpannableStringBuilder ssb = new SpannableStringBuilder(json.optString(KEY_MESSAGE));
                // Move entries are italic and black, and the title comes from the last move in the
                // list. The collapsed text is the plain string, so these spans show only in the
                // inbox lines.
                if (VAL_TYPE_MOVE.equals(json.optString(KEY_TYPE))) {
                    contentTitle = json.optString(KEY_TITLE);
                    ssb.setSpan(new StyleSpan(Typeface.ITALIC), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    contentText = ssb.toString();   // no SSB to be thrown here
                } else {
                    // A "Name: " prefix is added only when several people chatted or moves are
                    // mixed in. Chat from a single sender alone relies on the title to name them.
                    if (senders.size() > 1 || moves > 0) {
                        String sender = json.optString(KEY_SENDER) + ": ";
                        ssb.insert(0, sender);
                        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, sender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    contentText = ssb;
                }

                // Every entry becomes one inbox line, oldest first, in stored order.
                style.addLine(ssb);
            }

            // A title is built from sender names only when there are no moves. One sender gives
            // "A:", two give "A & B", and three give "A, B, & C". The order follows the hash set,
            // not arrival order.
            if (contentTitle == null) {
                int index = 0;
                int senderCount = senders.size();
                StringBuilder stringBuilder = new StringBuilder();
                for (String sender : senders) {
                    if (index > 0) {
                        if (senderCount != 2)
                            stringBuilder.append(',');

                        stringBuilder.append(' ');
                        if (index == senderCount - 1)
                            stringBuilder.append("& ");
                    }

                    stringBuilder.append(sender);
                    index++;
                }
                if (senderCount == 1) stringBuilder.append(':');

                contentTitle = stringBuilder.toString();
            }

            // The badge number counts all stored entries, so repeated messages from one sender
            // each count.
            builder.setNumber(size);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setStyle(style);
        }
    }

    private void createChannel(Context ctx) {
        // Channels exist only from API 26; below that, the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ctx.getString(R.string.push_channel_name);
            String description = ctx.getString(R.string.push_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
    }
}
