/*
 * Attaches stored credentials to each outgoing HTTP request and reads JSON responses to keep the
 * login state in step with the server. Before proceeding, intercept adds the token and
 * installation headers, may answer a "me" request from the cached user without a network call, and
 * clears the session on a logout call. Afterwards it peeks at the body: an invalid-token 401 logs
 * out, a body with an access token is stored as a login, and successful user responses refresh the
 * cache. Token and user JSON live in fields mirrored in shared preferences.
 */
package com.bridetia.phaseout.networking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Installation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class AuthenticationInterceptor implements Interceptor {
    private static final String ME_SUB_PATH = "me";
    private static final String LOGOUT_SUB_PATH = "logout";
    private static final String ACHIEVEMENTS_SUB_PATH = "achievements";
    /**
     * Matched with find() against the encoded path, so any path containing one of these names,
     * such as /users/linkFacebook, counts as returning the current user.
     */
    private static final Pattern CURRENT_USER_PATTERN = Pattern.compile("linkFacebook" + "|"
            + "linkTwitter" + "|" + "updateEmail" + "|" + "changePassword" + "|" + "setUserName");
    private static final String ACCESS_TOKEN_KEY = "accessToken";
    private static final String INVALID_TOKEN_MESSAGE = "InvalidAccessToken";
    private static final int STATUS_UNAUTHORIZED = 401;
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=UTF-8");
    /**
     * Null means not yet read from preferences; an empty string means read and absent.
     */
    private String accessToken;
    private String currentUserString;
    private PhaseApplication context;

    public AuthenticationInterceptor(PhaseApplication context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        List<String> pathSegments = request.url().pathSegments();
        boolean isMeRequest = pathSegments.contains(ME_SUB_PATH);
        String accessToken = getAccessToken();
        // getAccessToken yields an empty string when none is stored, and then no Authorization
        // header is sent.
        if (!TextUtils.isEmpty(accessToken)) {
            request = request.newBuilder().addHeader("Authorization", accessToken).build();
        }
        Installation installation = InstallationManager.getInstance(context).getInstallation();
        if (installation != null) {
            request = request.newBuilder().addHeader("PhaseOut-Installation-Id", installation.getId() + "").build();
        }
        // Serve the cached current user unless the caller asked to bypass the cache. It is read
        // once, so a logout on another thread can't empty it between the check and its use.
        String currentUser = getCurrentUserString();
        if (isMeRequest && !request.cacheControl().noCache() && currentUser != null) {
            ResponseBody body = ResponseBody.create(JSON_MEDIA_TYPE, currentUser);
            return new Response.Builder().request(request).protocol(Protocol.HTTP_2).code(200).message("OK").body(body).build();
        }
        // The header was added above, so the logout call still carries the old token while local
        // state is already cleared, whatever the server answers.
        if (pathSegments.contains(LOGOUT_SUB_PATH)) {
            logOut();
        }
        Response response = chain.proceed(request);
        if (isJson(response)) {
            try {
                BufferedSource source = response.body().source();
                // Requesting Long.MAX_VALUE buffers the whole body, and reading a clone leaves the
                // original buffer unread so the caller can still consume the response.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer().clone();
                JsonElement element = new JsonParser().parse(buffer.readUtf8());
                // A 401 is handled only here and never reaches the login or cache branches.
                if (response.code() == STATUS_UNAUTHORIZED) {
                    if (element.isJsonObject()) {
                        JsonElement errorElement = element.getAsJsonObject().get("error");
                        if (errorElement != null && INVALID_TOKEN_MESSAGE.equals(errorElement.getAsString())) {
                            logOut();
                            // Achievement calls clear the session quietly; any other path also
                            // broadcasts LOGOUT for listeners in the app.
                            if (!pathSegments.contains(ACHIEVEMENTS_SUB_PATH)) {
                                Intent intent = new Intent("com.bridetia.phaseout.action.LOGOUT");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    }
                } else if (element.isJsonObject() && element.getAsJsonObject().has(ACCESS_TOKEN_KEY)) {
                    onLoginResponse(element.getAsJsonObject());
                } else if (response.isSuccessful() && (isMeRequest || CURRENT_USER_PATTERN.matcher(request.url().encodedPath()).find())) {
                    setCurrentUserString(element.toString());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Needs an explicit UTF-8 charset: "application/json; charset=utf-8" passes, but plain
     * "application/json" has no charset, returns false, and its body is never inspected.
     */
    private boolean isJson(Response response) {
        MediaType mediaType = response.body().contentType();
        if (mediaType == null) {
            return false;
        }
        return JSON_MEDIA_TYPE.type().equalsIgnoreCase(mediaType.type())
                && JSON_MEDIA_TYPE.subtype().equalsIgnoreCase(mediaType.subtype())
                && mediaType.charset() != null
                && JSON_MEDIA_TYPE.charset().name().equalsIgnoreCase(mediaType.charset().name());
    }

    /**
     * Null is never kept as a loaded value, so preferences are reread on each call until a user is
     * cached.
     */
    private String getCurrentUserString() {
        if (currentUserString == null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
            currentUserString = preferences.getString("cachedCurrentUser", null);
        }
        return currentUserString;
    }

    /**
     * Writes the field and preferences together, stamping the write time; apply() saves in the
     * background.
     */
    private void setCurrentUserString(String currentUserString) {
        this.currentUserString = currentUserString;
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
        preferences.edit().putString("cachedCurrentUser", currentUserString)
                .putLong("cachedCurrentTimestamp", System.currentTimeMillis()).apply();
    }

    /**
     * Nulling the fields makes the getters reread preferences, where the removed token reads as
     * empty. The installation is then re-saved with no user id.
     */
    private void logOut() {
        accessToken = null;
        currentUserString = null;
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
        preferences.edit().remove(ACCESS_TOKEN_KEY).remove("currentUserId").remove("cachedCurrentUser")
                .putLong("cachedCurrentTimestamp", System.currentTimeMillis()).apply();
        InstallationManager.getInstance(context).updateUserId(null);
    }

    /**
     * Expects a user object with a numeric id beside the token; token, id and user JSON go in one
     * edit, then the installation is re-saved with the new user id.
     */
    private void onLoginResponse(JsonObject response) {
        accessToken = response.get(ACCESS_TOKEN_KEY).getAsString();
        JsonElement currentUserElement = response.get("user");
        currentUserString = currentUserElement.toString();
        long userId = currentUserElement.getAsJsonObject().get("id").getAsLong();
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
        preferences.edit().putString(ACCESS_TOKEN_KEY, accessToken).putLong("currentUserId", userId)
                .putString("cachedCurrentUser", currentUserString)
                .putLong("cachedCurrentTimestamp", System.currentTimeMillis()).apply();
        InstallationManager.getInstance(context).updateUserId(userId);
    }

    /**
     * A missing key yields an empty string, kept in the field so preferences are not read again
     * until logOut or a login replaces it.
     */
    private String getAccessToken() {
        if (accessToken == null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
            accessToken = preferences.getString(ACCESS_TOKEN_KEY, "");
        }
        return accessToken;
    }
}
