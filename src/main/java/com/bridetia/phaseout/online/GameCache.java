/*
 * Keeps two in-memory lists of the current user's games, one unfinished and one finished, filled
 * through GameService and handed out through LoadGamesCallback. Each get call returns the cached
 * list at once. It then refetches the whole list when that list's sync flag is set or more than
 * three ids are pending; otherwise it fetches each pending game by id and merges it through
 * updateGame. The pending-id set is shared by both lists, so a full sync of one list clears the
 * ids and, if any were pending, marks the other list for a full sync. A single instance is shared
 * through getInstance.
 */
package com.bridetia.phaseout.online;

import android.content.Context;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles local caching of Game List data. Stale data is shown right away and a full sync with
 * the server is only issued when the cache has been invalidated or too many individual game
 * updates are pending.
 */
public class GameCache {

    private static GameCache instance;

    /**
     * Creates the shared instance on the first call; later calls return it and ignore the
     * argument. This overload reaches the PhaseApplication through the game's application context.
     */
    public static GameCache getInstance(PhaseOutGame context) {
        if (instance == null) {
            instance = new GameCache(((PhaseApplication) context.getApplicationContext()));
        }

        return instance;
    }

    public static GameCache getInstance(PhaseApplication context) {
        if (instance == null) {
            instance = new GameCache(context);
        }

        return instance;
    }

    private GameCache(PhaseApplication context) {
        // The comparator keeps the context so it can look up the current user id on each
        // comparison.
        comparator = new GameComparator(context);
        gameService = context.getRetrofit().create(GameService.class);
    }

    private List<Game> finishedGames = new ArrayList<>();
    private List<Game> activeGames = new ArrayList<>();
    private GameService gameService;
    /**
     * Both sync flags start true, so the first request for each list fetches that list in full.
     */
    private boolean needFinishedSync = true;
    private boolean needActiveSync = true;
    private boolean isLoadingActive;
    private boolean isLoadingFinished;
    private GameComparator comparator;
    /**
     * Ids of games to refetch one at a time. Both lists share this set, so whichever list is
     * requested first uses up the ids.
     */
    private Set<Long> pendingGameUpdates = new HashSet<>();

    public boolean isLoadingActive() {
        return isLoadingActive;
    }

    public boolean areGameUpdatesPending() {
        return pendingGameUpdates.size() > 0;
    }

    public boolean isLoadingFinished() {
        return isLoadingFinished;
    }

    public void requestGameUpdate(long gameId) {
        pendingGameUpdates.add(gameId);
    }

    public void requestActiveUpdate() {
        needActiveSync = true;
    }

    public void requestFinishedSync() {
        needFinishedSync = true;
    }

    public void getActiveGames(final LoadGamesCallback callback) {

        // Delivers the cached list at once, which may be empty before the first sync. The callback
        // receives the live list, which later syncs clear and refill, and it may fire again when
        // fresh data arrives.
        callback.onLoaded(activeGames);

        // Four or more pending ids cost one list request instead of one request per game. They are
        // cleared first because the full list covers them; a game among them may have finished,
        // so the finished list is synced in full too.
        if (needActiveSync || pendingGameUpdates.size() > 3) {
            if (!pendingGameUpdates.isEmpty()) needFinishedSync = true;
            pendingGameUpdates.clear();
            isLoadingActive = true;
            gameService.getMyGames(false).enqueue(new Callback<List<Game>>() {
                @Override
                public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                    isLoadingActive = false;
                    // On an unsuccessful response needActiveSync stays true, so the next call
                    // retries the full sync; onError then gets null instead of a Throwable.
                    if (response.isSuccessful()) {
                        needActiveSync = false;
                        activeGames.clear();
                        // Keeps the order the server returned; the list is sorted again only when
                        // updateGame runs.
                        activeGames.addAll(response.body());
                        callback.onLoaded(activeGames);
                    }
                    else {
                        callback.onError(null);
                    }
                }

                @Override
                public void onFailure(Call<List<Game>> call, Throwable t) {
                    t.printStackTrace();
                    isLoadingActive = false;
                    callback.onError(t);
                }
            });

            return;
        }

        if (pendingGameUpdates.size() > 0) {
            for(Long id : pendingGameUpdates) {
                // Each pending game is fetched on its own. Each success is merged through
                // updateGame and the active list is reported again, even if that game has just
                // moved to the finished list. Failures are only logged.
                gameService.get(id).enqueue(new Callback<Game>() {
                    @Override
                    public void onResponse(Call<Game> call, Response<Game> response) {
                        if (response.isSuccessful()) {
                            updateGame(response.body());
                            callback.onLoaded(activeGames);
                        }

                    }

                    @Override
                    public void onFailure(Call<Game> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }

            // The set is cleared after the loop has enqueued every request, so each id is fetched
            // once.
            pendingGameUpdates.clear();
        }
    }

    /**
     * Works like getActiveGames but for finished games; a full sync here with ids pending marks
     * the active list for a full sync.
     */
    public void getFinishedGames(final LoadGamesCallback callback) {
        callback.onLoaded(finishedGames);

        if (needFinishedSync || pendingGameUpdates.size() > 3) {
            if (!pendingGameUpdates.isEmpty()) needActiveSync = true;
            pendingGameUpdates.clear();
            isLoadingFinished = true;
            gameService.getMyGames(true).enqueue(new Callback<List<Game>>() {
                @Override
                public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                    isLoadingFinished = false;
                    if (response.isSuccessful()) {
                        needFinishedSync = false;
                        finishedGames.clear();
                        finishedGames.addAll(response.body());
                        callback.onLoaded(finishedGames);
                    }
                    else {
                        callback.onError(null);
                    }
                }

                @Override
                public void onFailure(Call<List<Game>> call, Throwable t) {
                    t.printStackTrace();
                    isLoadingFinished = false;
                    callback.onError(t);
                }
            });

            return;
        }

        if (pendingGameUpdates.size() > 0) {
            for(Long id : pendingGameUpdates) {
                gameService.get(id).enqueue(new Callback<Game>() {
                    @Override
                    public void onResponse(Call<Game> call, Response<Game> response) {
                        if (response.isSuccessful()) {
                            updateGame(response.body());
                            callback.onLoaded(finishedGames);
                        }
                    }

                    @Override
                    public void onFailure(Call<Game> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }

            pendingGameUpdates.clear();
        }
    }

    /**
     * Attempt to remove any pending update so we don't bother sync'ing it from the server
     * @return true if we removed a pending update
     */
    public boolean popPendingUpdate(long gameId) {
        if (pendingGameUpdates.contains(gameId)) {
            pendingGameUpdates.remove(gameId);
            return true;
        }
        return false;
    }

    /**
     * Resets to the starting state so both lists sync in full next time. The loading flags are
     * left unchanged, and a request still in flight refills its list when it answers.
     */
    public void clear() {
        activeGames.clear();
        finishedGames.clear();
        needFinishedSync = true;
        needActiveSync = true;
        pendingGameUpdates.clear();
    }

    /**
     * Update a game locally. We do not do a sync here
     */
    public void updateGame(Game game) {
        // Searches from the end; the first entry with the same id is replaced if the game still
        // belongs in that list, or removed if it has moved. Example: game 7 is in activeGames and
        // arrives finished, so it is removed from activeGames, is not found in finishedGames, and
        // is appended there.
        boolean replacedActive = false;
        for (int i = activeGames.size() - 1; i >= 0; i--) {
            if (activeGames.get(i).getId() == game.getId()) {
                if (!game.isFinished()) {
                    activeGames.set(i, game);
                    replacedActive = true;
                }
                else {
                    activeGames.remove(i);
                }

                break;
            }
        }

        boolean replacedFinished = false;
        for (int i = finishedGames.size() - 1; i >= 0; i--) {
            if (finishedGames.get(i).getId() == game.getId()) {
                if (game.isFinished()) {
                    finishedGames.set(i, game);
                    replacedFinished = true;
                }
                else {
                    finishedGames.remove(i);
                }

                break;
            }
        }

        // A game that was not replaced in place is appended to the list that matches its state.
        if (game.isFinished() && !replacedFinished) {
            finishedGames.add(game);
        }
        else if (!game.isFinished() && !replacedActive) {
            activeGames.add(game);
        }

        Collections.sort(finishedGames, comparator);
        Collections.sort(activeGames, comparator);
    }

    /**
     * Removes the game from both lists and adds it nowhere; only a finished game triggers a full
     * sync of the finished list.
     */
    public void resignedGame(Game game) {
        for (int i = activeGames.size() - 1; i >= 0; i--) {
            if (activeGames.get(i).getId() == game.getId()) {
                activeGames.remove(i);
                break;
            }
        }

        for (int i = finishedGames.size() - 1; i >= 0; i--) {
            if (finishedGames.get(i).getId() == game.getId()) {
                finishedGames.remove(i);
                break;
            }
        }

        if (game.isFinished()) {
            // manually removed above; invalidate the finished games cache
            requestFinishedSync();
        }
    }

    /**
     * Puts games where it is the current user's turn first, then orders by getUpdated, descending.
     */
    private static class GameComparator implements Comparator<Game> {
        private Context context;

        public GameComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(Game g1, Game g2) {
            long currentUserId = User.getCurrentUserId(context);
            int val1 = 1;
            int val2 = 1;

            // If either game is finished, neither gets turn priority, and only getUpdated decides.
            if (g1.isFinished() || g2.isFinished()) {
                val1 = 1;
                val2 = 1;
            }
            else if ((g1.getCurrentHand() != null) && g1.getCurrentHand().getCurrentPlayerIndex() == g1.getPlayerIndex(currentUserId)) {
                val1 = -1;
            }
            if (!g1.isFinished() && !g2.isFinished() && g2.getCurrentHand() != null) {
                if (g2.getCurrentHand().getCurrentPlayerIndex() == g2.getPlayerIndex(currentUserId)) {
                    val2 = -1;
                }
            }

            // Example: g1 waits on the current user (-1) and g2 does not (1), so -1 - 1 = -2 and
            // g1 sorts first.
            if (val1 != val2) {
                return val1 - val2;
            }

            // Comparing g2 with g1 gives descending order, with the largest getUpdated first.
            return g2.getUpdated().compareTo(g1.getUpdated());
        }
    }

    /**
     * onLoaded may run more than once per request, first with cached data. onError gets null for
     * an unsuccessful HTTP response and the Throwable for a failed call.
     */
    public interface LoadGamesCallback {
        void onLoaded(List<Game> games);
        void onError(Throwable t);
    }
}
