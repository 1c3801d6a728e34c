/*
 * Checks what happens to logins made through the app's Retrofit client against the stub game
 * server. A sign-up must store the access token and the user id in the app's preferences. Once the
 * server has ended that session, a 401 from the achievements service clears both without a
 * broadcast. A 401 from the games service clears the token and also sends ACTION_LOGOUT. A local
 * broadcast receiver counts those broadcasts, and the main looper is idled before each check.
 */
package com.bridetia.phaseout.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.AchievementsService;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.stubs.server.GameServer;
import com.bridetia.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationInterceptorTest {
    /**
     * Counts every ACTION_LOGOUT the receiver gets during the test.
     */
    private final int[] logoutBroadcasts = new int[1];

    @Test
    public void storesLoginsAndLogsOutOnInvalidToken() throws Exception {
        GameServer.start();
        Device.mainThreadCallbacks();
        PhaseApplication app = (PhaseApplication) RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logoutBroadcasts[0]++;
            }
        }, new IntentFilter(PhaseOutGame.ACTION_LOGOUT));
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE);

        // An achievements call with a dead session logs out without the broadcast
        String name = "auth" + UUID.randomUUID().toString().substring(0, 8);
        AccountService.LoginResponse login = app.getRetrofit().create(AccountService.class)
                .signUp(new AccountService.SignInRequest(name, "pw")).execute().body();
        assertEquals(login.getAccessToken(), prefs.getString("accessToken", null));
        assertEquals(login.getUser().getId(), User.getCurrentUserId(app));
        endSessionOnServer(login.getAccessToken());
        assertEquals(401, app.getRetrofit().create(AchievementsService.class).getAchievements().execute().code());
        // Runs anything queued on the main looper, so the handling of the 401 has finished before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getString("accessToken", null));
        // -1 means no user is logged in.
        assertEquals(-1, User.getCurrentUserId(app));
        assertEquals(0, logoutBroadcasts[0]);

        // Any other call with a dead session also broadcasts the logout
        login = app.getRetrofit().create(AccountService.class)
                .logIn(new AccountService.SignInRequest(name, "pw")).execute().body();
        assertEquals(login.getAccessToken(), prefs.getString("accessToken", null));
        endSessionOnServer(login.getAccessToken());
        assertEquals(401, app.getRetrofit().create(GameService.class).getMyGames(false).execute().code());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getString("accessToken", null));
        // Only this second 401 broadcasts, so the count is 1.
        assertEquals(1, logoutBroadcasts[0]);
    }

    // The server forgets the session while the app still holds its token
    private void endSessionOnServer(String token) throws Exception {
        // A bare OkHttpClient bypasses the app's Retrofit client, so ending the session leaves the
        // stored token in place. It posts an empty body with the token as the Authorization header
        // and closes the response.
        new OkHttpClient().newCall(new Request.Builder().url(GameServer.BASE_URL + "/api/s/logout")
                .header("Authorization", token).post(RequestBody.create(null, new byte[0])).build()).execute().close();
    }
}
