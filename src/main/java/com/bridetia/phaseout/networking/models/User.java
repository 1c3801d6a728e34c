/*
 * Models an account with a user name, an email, linked social ids and names, and two flags. It
 * also reads the signed-in user's id and a JSON copy of that user from the app's private
 * SharedPreferences. getCachedCurrentUser keeps one parsed instance in static fields and parses
 * again only when the stored timestamp is newer than the one it last read. So whoever writes the
 * JSON must also raise CACHED_USER_TIMESTAMP for the change to be seen.
 */
package com.bridetia.phaseout.networking.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridetia.phaseout.R;
import com.google.gson.Gson;

public class User {
    public static final String CACHED_USER_KEY = "cachedCurrentUser";
    public static final String CACHED_USER_TIMESTAMP = "cachedCurrentTimestamp";
    public static final String USER_ID_KEY = "currentUserId";

    private static User cachedCurrentUser;
    private static long cacheTimestamp;

    private long id;

    private String userName;

    private String email;

    private String facebookId;

    private String twitterId;

    private boolean hasPassword;

    private boolean emailVerified;

    private String facebookName;

    private String twitterName;

    public static long getCurrentUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferences),
                Context.MODE_PRIVATE);
        // Returns -1 when no user id has been stored.
        return prefs.getLong(USER_ID_KEY, -1);
    }

    public static User getCachedCurrentUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferences),
                Context.MODE_PRIVATE);

        // A missing timestamp reads as 0, so a user already cached is kept. Ex: stored 200 against
        // cached 100 reloads, while stored 100 keeps the cache.
        if (cachedCurrentUser == null || prefs.getLong(CACHED_USER_TIMESTAMP, 0) > cacheTimestamp) {
            Gson gson = new Gson();
            // A missing JSON entry reads as an empty string, for which Gson returns null, so the
            // cache stays null and the next call parses again.
            cachedCurrentUser = gson.fromJson(prefs.getString(CACHED_USER_KEY, ""), User.class);
            cacheTimestamp = prefs.getLong(CACHED_USER_TIMESTAMP, 0);
        }
        return cachedCurrentUser;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getTwitterName() {
        return twitterName;
    }

    public String getDisplayName() {
        String displayName = "";
        // TextUtils.isEmpty is true for both null and empty strings, so the first non-empty of the
        // user name and the two social names wins, and with none the result is empty.
        if (!TextUtils.isEmpty(this.userName)) {
            displayName = this.userName;
        } else if (!TextUtils.isEmpty(this.facebookName)) {
            displayName = this.facebookName;
        } else if (!TextUtils.isEmpty(this.twitterName)) {
            displayName = this.twitterName;
        }
        return displayName;
    }
}
