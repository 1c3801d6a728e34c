package com.bridetia.phaseout.online;

import android.app.NotificationManager;
import android.content.Context;

import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Achievements;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.AchievementsService;
import com.bridetia.phaseout.online.notifications.SystemNotificationReceiver;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account chores shared by the screens (the name is left over from the backend the game used
 * before its own server): keeping achievements in step with the server, and logging out.
 */
public class ParseHelper {
    private PhaseOutGame game;

    public ParseHelper(PhaseOutGame game) {
        this.game = game;
    }

    /**
     * Merges the server's achievements into the saved ones (a flag earned on either side stays
     * earned, each counter keeps the higher value), saves the state and sends the merge back.
     * Failures are ignored; the next refresh tries again.
     */
    public void refreshAchievements() {
        if (User.getCurrentUserId(game) < 0) {
            return;
        }
        final AchievementsService service = game.getRetrofit().create(AchievementsService.class);
        service.getAchievements().enqueue(new Callback<Achievements>() {
            @Override
            public void onResponse(Call<Achievements> call, Response<Achievements> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                GameState state = game.getState();
                Gson gson = new Gson();
                JsonObject merged = gson.toJsonTree(state.achievements).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry
                        : gson.toJsonTree(response.body()).getAsJsonObject().entrySet()) {
                    JsonPrimitive server = entry.getValue().getAsJsonPrimitive();
                    JsonPrimitive saved = merged.getAsJsonPrimitive(entry.getKey());
                    if (server.isBoolean()) {
                        merged.addProperty(entry.getKey(), server.getAsBoolean() || saved.getAsBoolean());
                    } else {
                        merged.addProperty(entry.getKey(), Math.max(server.getAsInt(), saved.getAsInt()));
                    }
                }
                state.achievements.setFields(gson.fromJson(merged, Achievements.class));
                game.save(state);
                service.saveAchievements(state.achievements).enqueue(new Callback<Achievements>() {
                    @Override
                    public void onResponse(Call<Achievements> call, Response<Achievements> response) {
                    }

                    @Override
                    public void onFailure(Call<Achievements> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Call<Achievements> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The interceptor clears the local session as the logout call goes out, so nothing here waits
     * for the server's answer.
     */
    public void logOut() {
        game.getRetrofit().create(AccountService.class).logout().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.printStackTrace();
            }
        });
        GameCache.getInstance(game).clear();
        LoginManager.getInstance().logOut();
        ((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        game.getSharedPreferences(SystemNotificationReceiver.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
