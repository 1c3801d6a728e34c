/*
 * Offers three ways into an online game and holds two helpers the other screens in this package
 * share. CREATE A GAME and JOIN A GAME switch to their own screens, while RANDOM OPPONENT sends
 * its request straight away. opener builds the callback that every game-starting request in these
 * screens uses: it ends the loading indicator the caller started and opens the game the server
 * returns. setWorld is what each of these screens runs on resume.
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

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ways into a new online game: make one (rules and players), join an open one, or play
 * whoever is looking for a game.
 */
public class NewGameScreen extends Screen {
    Graphics graphics;
    SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;
    Button2 create, join, random, back;

    public NewGameScreen(com.bridetia.badlogic.framework.Game game) {
        super(game);
        graphics = game.getGraphics();
        batcher = new SpriteBatcher(graphics, 200, true);
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        create = new RectButton(40, 34, 34, 6, Assets.greenButton, Assets.greenPushed);
        join = new RectButton(40, 25, 34, 6, Assets.greenButton, Assets.greenPushed);
        random = new RectButton(40, 16, 34, 6, Assets.blueButton, Assets.bluePushed);
        back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
    }

    /**
     * Opens the game the server answers with: the waiting room until its first hand is dealt,
     * else the table. (GameActivityInterceptor has the lobby reload its active games.)
     */
    static Callback<Game> opener(final PhaseOutGame game) {
        // Callers start the loading indicator before enqueuing; both paths here end it.
        return new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                game.ui.loadFinish();
                if (response.isSuccessful()) {
                    Game body = response.body();
                    // The waiting room is posted as a new screen, while a dealt game goes to the
                    // table through goToGame.
                    if (body.getHands().isEmpty())
                        game.postScreen(new WaitScreen(game, body));
                    else
                        game.goToGame(body);
                } else {
                    // A failed status leaves the player on the current screen with an error shown.
                    game.ui.networkError();
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                game.ui.loadFinish();
                game.ui.networkError();
            }
        };
    }

    @Override
    public void update(float deltaTime) {
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            if (create.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                // Each visit builds a new CreateGameScreen, so seats and rules start empty.
                game.setScreen(new CreateGameScreen(game));
            } else if (join.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                game.setScreen(new JoinGameScreen(game));
            } else if (random.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                PhaseOutGame g = (PhaseOutGame) game;
                // This loadStart is ended by the callback opener returns.
                g.ui.loadStart();
                // No setup screen comes first; opener shows whatever game the server answers with.
                g.getRetrofit().create(GameService.class).startRandom().enqueue(opener(g));
            } else if (back.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                back();
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, "NEW GAME", 40, 44.5f, 3.5f, Font.ALIGN_CENTER);
        Assets.drawShadowed(batcher, create, "CREATE A GAME");
        Assets.drawShadowed(batcher, join, "JOIN A GAME");
        Assets.drawShadowed(batcher, random, "RANDOM OPPONENT");
        Assets.drawShadowed(batcher, back, "BACK");
        batcher.endBatch();
    }

    /**
     * Sets up the 80x48 world of every screen here, with the black background.
     */
    static void setWorld(com.bridetia.badlogic.framework.Game game) {
        Assets.setWorld(game);
        // The black background is loaded only when Assets does not hold it yet, so later resumes
        // skip the load.
        if (Assets.blackBg == null)
            Assets.loadBlack(game);
    }

    @Override
    public void resume() {
        setWorld(game);
    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean back() {
        // Back always leads to a new LoggedInScreen and reports the press as handled.
        game.setScreen(new LoggedInScreen(game));
        return true;
    }
}
