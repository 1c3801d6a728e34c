// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Every sign-in succeeds at once,
// without a Facebook activity, as the Facebook user userId; its token is "fb-" + userId, the form
// the game-server stand-in accepts.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static String userId = "100001";
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The result arrives on the main thread, as the real one does after the login activity.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final LoginResult result = new LoginResult(new AccessToken("fb-" + userId));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
    }

    public void logOut() {
    }
}
