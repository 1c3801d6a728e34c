/*
 * Declares the game endpoints as a Retrofit interface for listing, fetching, creating, joining and
 * playing games, and each method returns a Call for the caller to run. Most calls answer with the
 * updated Game. The nested classes build request bodies from local objects. GameResponse extends
 * Game with replay data for the two-parameter get.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.BodyProp;
import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.GameConfig;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GameService {
    /**
     * isFinished is sent as a query flag, so one endpoint serves both the finished list and the
     * unfinished list.
     */
    @GET("s/games")
    Call<List<Game>> getMyGames(@Query("isFinished") boolean isFinished);

    @GET("s/games/{id}")
    Call<Game> get(@Path("id") long gameId);

    /**
     * Same path as the one-argument get. The reply also carries a hand snapshot and playback
     * moves.
     */
    @GET("s/games/{id}")
    Call<GameResponse> get(@Path("id") long gameId,
                           @Query("fromHandIndex") long fromHandIndex,
                           @Query("fromTurnIndex") int fromTurnIndex);

    @GET("s/games/open")
    Call<List<Game>> getOpenGames();

    @POST("s/games/startRandom")
    Call<Game> startRandom();

    @POST("s/games/join")
    Call<Game> join(@BodyProp("gameId") @Body long gameId);

    @POST("s/games/new")
    Call<Game> newGame(@Body NewGameRequest request);

    @POST("s/games/rematch")
    Call<Game> rematch(@BodyProp("gameId") @Body long gameId);

    @PUT("s/games/moves")
    Call<Game> sendMoves(@Body MovesRequest movesRequest);

    @PUT("s/games/resign")
    Call<Game> resign(@BodyProp("gameId") @Body long gameId);

    @POST("s/games/tieBreaker")
    Call<Game> tieBreaker(@BodyProp("gameId") @Body long gameId);

    /**
     * Body for sendMoves; the local hand is converted into the wire Card model, and the moves are
     * sent as given.
     */
    class MovesRequest {
        private long gameId;
        private int currentTurn;
        private Move[] moves;
        private Card[] hand;

        /**
         * hand must not be null, because its size sets the array length. The moves varargs array
         * is stored as passed, not copied.
         */
        public MovesRequest(long gameId, int currentTurn, List<com.bridetia.phaseout.Card> hand, Move... moves) {
            this.gameId = gameId;
            this.currentTurn = currentTurn;
            this.moves = moves;
            this.hand = new Card[hand.size()];
            int i = 0;
            // Copies the cards in list iteration order, so slot i holds the i-th card of the list;
            // for example, a 3-card hand fills slots 0, 1 and 2.
            for (com.bridetia.phaseout.Card card : hand) {
                this.hand[i] = new Card(card);
                i++;
            }
        }
    }

    class NewGameRequest {
        /**
         * Typed as Object so it can hold either a GameConfig or a String, depending on which
         * constructor is used.
         */
        private Object config;
        private int openSeats;
        private long[] players;

        public NewGameRequest(GameConfig config, int openSeats, long... players) {
            this.config = config;
            this.openSeats = openSeats;
            this.players = players;
        }

        public NewGameRequest(String config, int openSeats, long... players) {
            this.config = config;
            this.openSeats = openSeats;
            this.players = players;
        }

        /**
         * Maps each User to its id in list order; for example, users with ids 5 and 9 give players
         * {5, 9}. The String-config overload below does the same.
         */
        public NewGameRequest(GameConfig config, int openSeats, List<User> players) {
            this.config = config;
            this.openSeats = openSeats;
            this.players = new long[players.size()];
            for (int i = 0; i < this.players.length; i++) {
                this.players[i] = players.get(i).getId();
            }
        }

        public NewGameRequest(String config, int openSeats, List<User> players) {
            this.config = config;
            this.openSeats = openSeats;
            this.players = new long[players.size()];
            for (int i = 0; i < this.players.length; i++) {
                this.players[i] = players.get(i).getId();
            }
        }

    }

    class GameResponse extends Game {
        private Hand handSnapshot;
        private List<Move> playbackMoves;

        public Hand getHandSnapshot() {
            return handSnapshot;
        }

        public List<Move> getPlaybackMoves() {
            return playbackMoves;
        }
    }
}
