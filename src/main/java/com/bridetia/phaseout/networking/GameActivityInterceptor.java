package com.bridetia.phaseout.networking;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.online.GameCache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that keeps the cached game lists in step with the user's own activity on
 * games: once a game call that changes something (new, join, startRandom, rematch, moves, resign,
 * tieBreaker) succeeds, the active list is synced again the next time it is shown.
 */
public class GameActivityInterceptor implements Interceptor {
    private static final String GAMES_SUB_PATH = "games";
    private PhaseApplication context;

    public GameActivityInterceptor(PhaseApplication context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // GameCache is fetched here, not in the constructor: it builds its service from the
        // Retrofit instance that is being created when this interceptor is made.
        if (response.isSuccessful() && !"GET".equals(request.method())
                && request.url().pathSegments().contains(GAMES_SUB_PATH)) {
            GameCache.getInstance(context).requestActiveUpdate();
        }
        return response;
    }
}
