/*
 * Shows the lobby of a game that is still filling up, with one coloured row per taken seat showing
 * the player's name, one grey row per open seat, and back and chat buttons. update adds up frame
 * time and sends a poll through refresh every five seconds, but only when no poll is already in
 * flight. The answer either replaces gameModel, which present reads on the next frame, or passes
 * the game to goToGame. The chat badge's flag comes from the same per-game preferences file the
 * online table uses.
 */
package com.bridetia.phaseout.online.screens;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A game whose seats are not all taken yet: who is in and the seats still open. The game is asked
 * for again every few seconds, and once its first hand is dealt the table opens.
 */
public class WaitScreen extends Screen {
    static final float REFRESH_SECONDS = 5;

    Graphics graphics;
    SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;
    Button2 back, chat;
    /**
     * Starts at zero, so the first poll waits a full interval after the screen opens.
     */
    float sinceRefresh;
    /**
     * Written from the Retrofit callback and read in present, hence volatile.
     */
    private volatile Game gameModel;
    /**
     * True while a request is out, so update cannot start a second poll before the first one
     * answers or fails.
     */
    private volatile boolean loading;
    private SharedPreferences gamePreferences;

    public WaitScreen(PhaseOutGame game, Game gameModel) {
        super(game);
        this.gameModel = gameModel;
        graphics = game.getGraphics();
        batcher = new SpriteBatcher(graphics, 300, true);
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
        chat = new RectButton(76, 45, 3 * 1.6f, 4.7f, Assets.chat, Assets.chatPushed);
        gamePreferences = game.getSharedPreferences(gameModel.getId() + "", Context.MODE_PRIVATE);
    }

    void refresh() {
        final PhaseOutGame g = (PhaseOutGame) game;
        loading = true;
        g.getRetrofit().create(GameService.class).get(gameModel.getId()).enqueue(new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                // Cleared on every answer, successful or not, so polling carries on after a server
                // error.
                loading = false;
                if (response.isSuccessful()) {
                    Game body = response.body();
                    GameCache.getInstance(g).updateGame(body);
                    // With no hand dealt yet, the screen keeps waiting and shows the new seat
                    // list. Once the first hand exists, the game opens and gameModel is left as it
                    // was.
                    if (body.getHands().isEmpty())
                        gameModel = body;
                    else
                        g.goToGame(body);
                } else {
                    g.ui.networkError();
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                loading = false;
                g.ui.networkError();
            }
        });
    }

    @Override
    public void update(float deltaTime) {
        sinceRefresh += deltaTime;
        // The counter is reset even if the request then fails, so a failed poll is retried one
        // interval later rather than on the next frame.
        if (sinceRefresh > REFRESH_SECONDS && !loading) {
            sinceRefresh = 0;
            refresh();
        }
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // Chat is tested before back, so one event triggers at most one of them.
            if (chat.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                game.setScreen(new ChatScreen(game, gameModel, this));
            } else if (back.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                back();
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        // A single read of the volatile field keeps the seat count and the names below from the
        // same model, even if a poll answers mid-frame.
        Game model = gameModel;
        int joined = model.getPlayers().size();
        // There is a row for every seat, taken or open. For example, 2 players and 2 open seats
        // give 4 rows at y 38, 29, 20 and 11.
        int seats = joined + model.getOpenSeats();

        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();

        // A bar behind each seat's row, rows 9 apart from y 38 down
        batcher.beginBatch(Assets.glowAtlas);
        for (int i = 0; i < seats; i++)
            batcher.drawSprite(42, 38 - 9 * i - .5f, 10, 69, 270, Assets.menuBar);
        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, "WAITING FOR PLAYERS", 40, 45, 3.5f, Font.ALIGN_CENTER);
        for (int i = 0; i < seats; i++) {
            float y = 38 - 9 * i;
            float[] color = i == 0 ? Colors.BLUE : i == 1 ? Colors.RED : i == 2 ? Colors.GREEN : Colors.YELLOW;
            batcher.drawSprite(9, y, 9.174f, 8.965f, Assets.designStroke);
            // Seats fill in order, so every index from joined onwards is an open seat.
            if (i >= joined) {
                batcher.drawSprite(9, y, 8.8f, 8.58f, Assets.design, new float[]{.4f, .4f, .4f, 1});
                Assets.font.drawText(batcher, "OPEN SEAT", 40, y, 2.5f, .6f, .6f, .6f, 1, Font.ALIGN_CENTER);
            } else {
                batcher.drawSprite(9, y, 8.8f, 8.58f, Assets.design, color);
                Assets.font.drawText(batcher, Font.ellipsizeText(model.getPlayer(i).getDisplayName(), 20), 40, y, 2.5f, Font.ALIGN_CENTER);
            }
        }
        Assets.drawShadowed(batcher, back, "BACK");
        batcher.endBatch();

        batcher.beginBatch(Assets.chatAtlas);
        batcher.drawSprite(chat.getX(), chat.getY(), chat.getWidth(), chat.getHeight(), chat.region);
        // The unread flag is read from the game's preferences on every frame, and the red circle
        // with the exclamation mark sits at the icon's top-right.
        if (gamePreferences.getBoolean("newMessages", false)) {
            batcher.drawSprite(chat.getX() + 2f, chat.getY() + 1.6f, 1.8f, 1.8f, Assets.chatCircle, Colors.RED);
            Assets.font.centerText(batcher, "!", chat.getX() + 2.15f, chat.getY() + 1.5f, 1.4f, 1, 1, 1, 1);
        }
        batcher.endBatch();
    }

    @Override
    public void resume() {
        NewGameScreen.setWorld(game);
    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean back() {
        game.setScreen(new LoggedInScreen(game));
        return true;
    }
}
