package com.bridetia.phaseout.online.screens;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.GameScreen;
import com.bridetia.phaseout.Hand;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.Round;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.ServerConfig;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.subscreens.OnlinePauseScreen;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The table of an online hand. The local player's actions of a turn are kept and sent together
 * when the turn ends: with the discard, or with the last card laid down. The other seats are
 * OnlinePlayers replaying the moves the server sends: those made since the state this screen was
 * built from, then those a push brings (resyncGame). The hand's end leads, with the server's
 * result, to the hand summary or, after the last hand, to the game over screen.
 */
public class OnlineGameScreen extends GameScreen {
    // Online hands ended in this run of the app, for the ad frequency
    static int handsPlayed;

    private volatile Game gameModel;
    private final int handIndex, firstTurn, myIndex;
    // The hand's moves since the state this screen was built from, in the server's order. The
    // OnlinePlayers replay their own from it; the local player's join it as they are sent.
    private final List<Move> queued = new ArrayList<>();
    // The local player's moves of the turn being played
    private final List<Move> turnMoves = new ArrayList<>();
    private volatile GameService.GameResponse resync;
    private volatile boolean sending;
    private volatile int savedTurn = -2;
    private boolean ended;
    private final SharedPreferences prefs;
    private final Rectangle chat = new Rectangle(3.5f, 44.5f, 4.8f, 4.7f);
    private final Vector2 held = new Vector2();

    public OnlineGameScreen(PhaseOutGame game, Round round, Game gameModel,
                            com.bridetia.phaseout.networking.models.Hand hand) {
        super(game, round);
        this.gameModel = gameModel;
        handIndex = gameModel.getHandIndex(hand.getId());
        firstTurn = hand.getTurn();
        myIndex = gameModel.getPlayerIndex(User.getCurrentUserId(game));
        round.setPlayers(myIndex, queued);
        // A hand restored in play on the local player's turn starts at the draw
        if (round.hand.state == Hand.IN_PLAY && round.hand.curPlayer == myIndex)
            round.players.get(myIndex).changeState(2);
        pauseScreen = new OnlinePauseScreen(this, batcher);
        prefs = game.getSharedPreferences(gameModel.getId() + "", Context.MODE_PRIVATE);
        saveTurn(firstTurn);
    }

    /**
     * The moves made since the state the screen was built from, to be replayed.
     */
    public void setQueuedMoves(List<Move> moves) {
        queued.addAll(moves);
    }

    public Game getGameModel() {
        return gameModel;
    }

    /**
     * The server counts a turn for each set of moves sent. Each ends with a discard, except the
     * one that ends the hand by laying down the last card.
     */
    int turn() {
        int turn = firstTurn;
        for (Move move : queued)
            if (move.getType() == Move.DISCARD)
                turn++;
        if (!queued.isEmpty() && queued.get(queued.size() - 1).getType() != Move.DISCARD)
            turn++;
        return turn;
    }

    /**
     * The hand and turn shown last, from which the lobby opens the game again.
     */
    private void saveTurn(int turn) {
        if (turn != savedTurn) {
            savedTurn = turn;
            prefs.edit().putInt("lastHand", handIndex).putInt("lastTurn", turn).apply();
        }
    }

    private void cache(Game model) {
        GameCache cache = GameCache.getInstance((PhaseOutGame) game);
        cache.popPendingUpdate(model.getId());
        cache.updateGame(model);
    }

    @Override
    protected void recordMove(Move move) {
        turnMoves.add(move);
        if (move.getType() == Move.DISCARD)
            sendMoves();
    }

    private void sendMoves() {
        final PhaseOutGame g = (PhaseOutGame) game;
        GameService.MovesRequest request = new GameService.MovesRequest(gameModel.getId(), turn(),
                round.players.get(myIndex).hand, turnMoves.toArray(new Move[0]));
        queued.addAll(turnMoves);
        turnMoves.clear();
        final int next = turn();
        sending = true;
        g.getRetrofit().create(GameService.class).sendMoves(request).enqueue(new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                if (response.isSuccessful()) {
                    gameModel = response.body();
                    cache(gameModel);
                    saveTurn(next);
                    sending = false;
                } else {
                    failed();
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                failed();
            }

            // The table no longer matches the server: the lobby opens the game again from there
            void failed() {
                g.ui.networkError();
                g.postScreen(new LoggedInScreen(g));
            }
        });
    }

    /**
     * After a push for this game: the moves made since the screen's starting state, of which the
     * new ones join the queue in update.
     */
    public void resyncGame() {
        final PhaseOutGame g = (PhaseOutGame) game;
        g.getRetrofit().create(GameService.class).get(gameModel.getId(), handIndex, firstTurn)
                .enqueue(new Callback<GameService.GameResponse>() {
                    @Override
                    public void onResponse(Call<GameService.GameResponse> call, Response<GameService.GameResponse> response) {
                        if (response.isSuccessful()) {
                            cache(response.body());
                            resync = response.body();
                        } else {
                            g.ui.networkError();
                        }
                    }

                    @Override
                    public void onFailure(Call<GameService.GameResponse> call, Throwable t) {
                        t.printStackTrace();
                        g.ui.networkError();
                    }
                });
    }

    /**
     * Back from the background: a push for this game that came meanwhile is caught up on.
     */
    @Override
    public void resume() {
        super.resume();
        if (GameCache.getInstance((PhaseOutGame) game).popPendingUpdate(gameModel.getId()))
            resyncGame();
    }

    /**
     * New moves join the queue and players who resigned leave the table; if that leaves one
     * player, the game is over. Returns whether the screen was left.
     */
    private boolean catchUp(GameService.GameResponse response) {
        gameModel = response;
        List<Move> moves = response.getPlaybackMoves();
        if (moves.size() > queued.size())
            queued.addAll(moves.subList(queued.size(), moves.size()));
        for (int i = 0; i < round.players.size(); i++) {
            Player p = round.players.get(i);
            if (!p.isResigned && response.didPlayerResign(i)) {
                p.isResigned = true;
                // The hand passes over a resigned player whose turn it was
                if (round.hand.curPlayer == i)
                    p.changeState(0);
                pauseScreen.recountPlayers();
            }
        }
        if (response.isFinished() && round.hand.getActivePlayerCount() < 2) {
            game.setScreen(new OnlineGameOverScreen(game, response));
            return true;
        }
        return false;
    }

    @Override
    public void update(float deltaTime) {
        GameService.GameResponse response = resync;
        if (response != null) {
            resync = null;
            if (catchUp(response))
                return;
        }
        // The table reads the touch events, so the chat button goes by where the finger is, and
        // the events of its tap are dropped.
        int x = game.getInput().getTouchX(0);
        if (state == RUNNING && dragCard == null && x >= 0) {
            held.set(x, game.getInput().getTouchY(0));
            converter.touchToWorld(held);
            if (OverlapTester.pointInRectangle(chat, held)) {
                Assets.playSound(Assets.click);
                game.getInput().getTouchEvents();
                game.setScreen(new ChatScreen(game, gameModel, this));
                return;
            }
        }
        super.update(deltaTime);
        // On the local player's turn everything before it has been shown
        if (round.hand.state == Hand.IN_PLAY && human() != null)
            saveTurn(turn());
    }

    /**
     * Once the moves that ended the hand are in, the server gives the hand as it ended, and the
     * summary or, after the last hand, the game over screen follows, behind an ad when one is due.
     */
    @Override
    protected void endHand() {
        // Laying down the last card ends the turn without a discard
        if (!turnMoves.isEmpty())
            sendMoves();
        if (sending || ended)
            return;
        ended = true;
        final PhaseOutGame g = (PhaseOutGame) game;
        g.getRetrofit().create(GameService.class).get(gameModel.getId(), handIndex, turn())
                .enqueue(new Callback<GameService.GameResponse>() {
                    @Override
                    public void onResponse(Call<GameService.GameResponse> call, Response<GameService.GameResponse> response) {
                        if (!response.isSuccessful()) {
                            g.ui.networkError();
                            return;
                        }
                        GameService.GameResponse body = response.body();
                        cache(body);
                        Screen next = body.isFinished() && handIndex == body.getHands().size() - 1
                                ? new OnlineGameOverScreen(g, body)
                                : new OnlineRoundScreen(g, body, body.getHandSnapshot());
                        AdScreen ad = getAd();
                        handsPlayed++;
                        if (ad != null) {
                            ad.show(next);
                            g.postScreen(ad);
                        } else {
                            g.postScreen(next);
                        }
                    }

                    @Override
                    public void onFailure(Call<GameService.GameResponse> call, Throwable t) {
                        t.printStackTrace();
                        g.ui.networkError();
                    }
                });
    }

    /**
     * The ad for the end of this hand, or null: in the free build, one every adFrequency online
     * hands (as the server config says).
     */
    @Override
    public AdScreen getAd() {
        ServerConfig config = ((PhaseOutGame) game).getConfig();
        int frequency = config == null ? 0 : config.getAdFrequency();
        boolean free = !game.getResources().getBoolean(R.bool.is_full);
        return free && frequency > 0 && (handsPlayed + 1) % frequency == 0 ? ad : null;
    }

    @Override
    public void present(float deltaTime) {
        super.present(deltaTime);
        if (state != RUNNING)
            return;
        batcher.beginBatch(Assets.chatAtlas);
        batcher.drawSprite(chat.center.x, chat.center.y, chat.width, chat.height, Assets.chat);
        if (prefs.getBoolean("newMessages", false)) {
            batcher.drawSprite(chat.center.x + 2f, chat.center.y + 1.6f, 1.8f, 1.8f, Assets.chatCircle, Colors.RED);
            Assets.font.centerText(batcher, "!", chat.center.x + 2.15f, chat.center.y + 1.5f, 1.4f, 1, 1, 1, 1);
        }
        batcher.endBatch();
    }
}
