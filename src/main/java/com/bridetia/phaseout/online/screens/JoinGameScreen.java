/*
 * Shows the games that still have open seats and joins the one the player taps. The constructor
 * asks the server for the open games under a loading indicator and hands the list to the scroller.
 * The scroller then calls selectGame with a row index, which is looked up in that same list to get
 * the game id. Joining goes through NewGameScreen.opener, which ends the loading indicator and
 * opens either the waiting room or the table.
 */
package com.bridetia.phaseout.online.screens;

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
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.ui.JoinScroller;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The games that still have open seats, newest list from the server on opening; a tap joins one.
 */
public class JoinGameScreen extends Screen {
    Graphics graphics;
    public SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;
    Button2 back;
    JoinScroller scroller;
    /**
     * The server's list, kept so a row index from the scroller maps back to a game id; null until
     * the request succeeds.
     */
    private List<Game> games;

    public JoinGameScreen(com.bridetia.badlogic.framework.Game game) {
        super(game);
        graphics = game.getGraphics();
        batcher = new SpriteBatcher(graphics, 500, true);
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        back = new RectButton(6, 44.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
        // The scroller's touch tests take its box to stand on the bottom edge of the screen
        scroller = new JoinScroller(game, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT, false, true, 40, 20, 80, 40, this);

        final PhaseOutGame g = (PhaseOutGame) game;
        // Both paths of the callback below end the loading started here.
        g.ui.loadStart();
        g.getRetrofit().create(GameService.class).getOpenGames().enqueue(new Callback<List<Game>>() {
            @Override
            public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                g.ui.loadFinish();
                if (response.isSuccessful()) {
                    games = response.body();
                    // The scroller and games hold the same list, so row indices match.
                    scroller.initialize(games);
                } else {
                    // On an error status scroller.initialize is not called; back still works.
                    g.ui.networkError();
                }
            }

            @Override
            public void onFailure(Call<List<Game>> call, Throwable t) {
                t.printStackTrace();
                g.ui.loadFinish();
                g.ui.networkError();
            }
        });
    }

    /**
     * Called by the scroller with the index of the game tapped.
     */
    public void selectGame(int index) {
        PhaseOutGame g = (PhaseOutGame) game;
        // The loading started here is ended by opener on success and on failure.
        g.ui.loadStart();
        g.getRetrofit().create(GameService.class).join(games.get(index).getId()).enqueue(NewGameScreen.opener(g));
    }

    @Override
    public void update(float deltaTime) {
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // Every touch goes to the scroller as well as to the back button test.
            scroller.dispatch(event, touchpoint, deltaTime);
            if (back.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                back();
            }
        }
        // The scroller updates every frame, with or without touches.
        scroller.update(deltaTime);
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, "JOIN A GAME", 40, 44.5f, 3.5f, Font.ALIGN_CENTER);
        Assets.drawShadowed(batcher, back, "BACK");
        batcher.endBatch();
        scroller.present();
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
        // Back opens a fresh NewGameScreen, so the open games are fetched again on the next visit.
        game.setScreen(new NewGameScreen(game));
        return true;
    }
}
