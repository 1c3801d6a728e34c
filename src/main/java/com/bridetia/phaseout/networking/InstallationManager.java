/*
 * Keeps this device's installation record (id, user id, push token, app version) in a private
 * preferences file and mirrors it to the server through InstallationService. Every change is
 * persisted locally and flagged dirty before its save is sent, and the flag is set false only in a
 * successful save callback, so syncInstallation can resend a record whose earlier save failed. The
 * request interceptor drives updateUserId on login and logout, while push tokens arrive
 * asynchronously from Firebase through updatePushToken. One shared instance, created on the first
 * getInstance call, holds the preferences and service.
 */
package com.bridetia.phaseout.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Installation;
import com.bridetia.phaseout.networking.services.InstallationService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InstallationManager {
    private static final String USER_ID_KEY = "userId";
    private static final String INSTALLATION_ID_KEY = "id";
    private static final String DIRTY_KEY = "dirty";
    private static final String APP_VERSION_KEY = "appVersion";
    private static final String VERSION_FORMAT = "%s (%s)";
    private static final String PUSH_TOKEN_KEY = "pushToken";
    private static final String PREFERENCES_NAME = "installation";

    /**
     * Created by whichever getInstance overload runs first; later arguments are ignored.
     */
    private static InstallationManager instance;
    private SharedPreferences installationPrefs;
    private InstallationService installationService;
    private String appVersion;

    public static InstallationManager getInstance(PhaseOutGame game) {
        if (instance == null) {
            // The game's application context is cast to PhaseApplication, so it must be that
            // class.
            instance = new InstallationManager((PhaseApplication) game.getApplicationContext());
        }
        return instance;
    }

    public static InstallationManager getInstance(PhaseApplication application) {
        if (instance == null) {
            instance = new InstallationManager(application);
        }
        return instance;
    }

    private InstallationManager(PhaseApplication application) {
        installationPrefs = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Retrofit retrofit = application.getRetrofit();
        installationService = retrofit.create(InstallationService.class);
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // Gives "1.4.2 (57)" for versionName 1.4.2 and versionCode 57.
            appVersion = String.format(VERSION_FORMAT, packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Installation getInstallation() {
        // Builds a fresh object from preferences on every call, so callers can change it without
        // touching stored state; a missing id reads as -1 and a missing user id as 0. The version
        // is the running one, not the stored one.
        Installation currentInstallation = new Installation(installationPrefs.getLong(INSTALLATION_ID_KEY, -1));
        currentInstallation.setUserId(installationPrefs.getLong(USER_ID_KEY, 0));
        currentInstallation.setPushToken(installationPrefs.getString(PUSH_TOKEN_KEY, null));
        currentInstallation.setAppVersion(appVersion);
        return currentInstallation;
    }

    private void persistInstallation(Installation currentInstallation) {
        SharedPreferences.Editor editor = installationPrefs.edit();
        // A null id or user id removes the key, so the next getInstallation reads the default
        // instead.
        if (currentInstallation.getId() == null) {
            editor.remove(INSTALLATION_ID_KEY);
        } else {
            editor.putLong(INSTALLATION_ID_KEY, currentInstallation.getId());
        }
        if (currentInstallation.getUserId() == null) {
            editor.remove(USER_ID_KEY);
        } else {
            editor.putLong(USER_ID_KEY, currentInstallation.getUserId());
        }
        editor.putString(PUSH_TOKEN_KEY, currentInstallation.getPushToken());
        editor.putString(APP_VERSION_KEY, currentInstallation.getAppVersion());
        editor.apply();
    }

    /**
     * Stores the server's copy of a save sent without waiting for the push token. A token stored
     * while the save was out is kept, and the record stays dirty until the token is saved too.
     */
    private void persistSaved(Installation saved) {
        String pushToken = getInstallation().getPushToken();
        boolean tokenSaved = TextUtils.equals(pushToken, saved.getPushToken());
        saved.setPushToken(pushToken);
        persistInstallation(saved);
        // Example: a save sent with token A returns after B has been stored; B is kept and dirty
        // stays true, so the next sync resends it.
        installationPrefs.edit().putBoolean(DIRTY_KEY, !tokenSaved).apply();
    }

    private void requestPushToken() {
        // Only success is handled; if the fetch fails the token stays empty and is requested again
        // on the next sync or user change.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String pushToken) {
                updatePushToken(pushToken);
            }
        });
    }

    public void updateUserId(Long userId) {
        Installation currentInstallation = getInstallation();
        currentInstallation.setUserId(userId);
        persistInstallation(currentInstallation);
        // Marked dirty before sending, so if the request fails syncInstallation sends it again.
        installationPrefs.edit().putBoolean(DIRTY_KEY, true).apply();
        // The token fetch is asynchronous, so this save may go out without it; persistSaved keeps
        // a token that lands meanwhile.
        if (TextUtils.isEmpty(currentInstallation.getPushToken())) {
            requestPushToken();
        }
        installationService.saveInstallation(currentInstallation).enqueue(new Callback<Installation>() {
            @Override
            public void onResponse(Call<Installation> call, Response<Installation> response) {
                if (response.isSuccessful()) {
                    // The server's copy replaces the local one, which is how a server-assigned id
                    // gets stored.
                    persistSaved(response.body());
                }
            }

            @Override
            public void onFailure(Call<Installation> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void updatePushToken(String pushToken) {
        Installation currentInstallation = getInstallation();
        // An unchanged token sends nothing; null and an empty string count as different.
        if (TextUtils.equals(pushToken, currentInstallation.getPushToken())) {
            return;
        }
        currentInstallation.setPushToken(pushToken);
        persistInstallation(currentInstallation);
        installationPrefs.edit().putBoolean(DIRTY_KEY, true).apply();
        installationService.saveInstallation(currentInstallation).enqueue(new Callback<Installation>() {
            @Override
            public void onResponse(Call<Installation> call, Response<Installation> response) {
                if (response.isSuccessful()) {
                    // Here the server copy is stored whole and dirty is cleared without comparing
                    // against a newer local token.
                    persistInstallation(response.body());
                    installationPrefs.edit().putBoolean(DIRTY_KEY, false).apply();
                }
            }

            @Override
            public void onFailure(Call<Installation> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void syncInstallation() {
        Installation currentInstallation = getInstallation();
        // A first launch has no stored version, so it also counts as a change and marks the record
        // dirty.
        if (!appVersion.equals(installationPrefs.getString(APP_VERSION_KEY, null))) {
            currentInstallation.setAppVersion(appVersion);
            persistInstallation(currentInstallation);
            installationPrefs.edit().putBoolean(DIRTY_KEY, true).apply();
        }
        if (TextUtils.isEmpty(currentInstallation.getPushToken())) {
            requestPushToken();
        }
        // A record that is not dirty sends no request.
        if (installationPrefs.getBoolean(DIRTY_KEY, false)) {
            installationService.saveInstallation(currentInstallation).enqueue(new Callback<Installation>() {
                @Override
                public void onResponse(Call<Installation> call, Response<Installation> response) {
                    if (response.isSuccessful()) {
                        persistSaved(response.body());
                    }
                }

                @Override
                public void onFailure(Call<Installation> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }
}
