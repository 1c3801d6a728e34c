/*
 * Shows an end-of-hand summary for an online game: each player still in play gets a colored badge
 * with their name, their next phase and stage, and their starting points plus any gain. The
 * constructor finds the following hand, saves its index in per-game preferences and builds the
 * list of active players. present draws in two batches, first the background and row bars, then
 * the text and the button. When a following hand exists, tapping CONTINUE calls loadNextHand. That
 * method fetches the hand from the server, refreshes the game cache and switches to the game, or
 * shows a network error.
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
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineRoundScreen extends Screen {

    /**
     * Position of the top row; spacing is negative, so each active player's row sits 9 world units
     * lower than the one before it.
     */
    float initX = 9, initY = 38;
    float spacing = -9;

    /**
     * Scratch color reused while drawing; it is set from the seat index, then overwritten for the
     * points gain.
     */
    float[] color;

    Graphics graphics;
    protected SpriteBatcher batcher;
    protected Camera2D converter;
    protected Vector2 touchpoint;
    private Game gameModel;
    private Hand currentHand;
    private int nextHandIndex;
    private Hand nextHand;
    private List<User> activePlayers = new ArrayList<>();

    protected Button2 next;

    public OnlineRoundScreen(com.bridetia.badlogic.framework.Game game, Game gameModel, Hand currentHand) {
        super(game);

        graphics = game.getGraphics();
        batcher = new SpriteBatcher(graphics, 700, true);

        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();

        this.gameModel = gameModel;
        this.currentHand = currentHand;
        // The next hand is the entry right after the current hand in the game's hand list.
        nextHandIndex = gameModel.getHandIndex(currentHand.getId()) + 1;

        // When the current hand is the last one, nextHand stays null, which both hides the
        // CONTINUE button and ignores taps on it.
        if(nextHandIndex > -1 && nextHandIndex < gameModel.getHands().size()) {
            this.nextHand = this.gameModel.getHands().get(nextHandIndex);
        }

        // save recent game
        String gameName = gameModel.getId()+"";

        // Preferences are stored in a file named after the game id, so each game keeps its own
        // saved position.
        SharedPreferences prefs = game.getSharedPreferences(gameName, Context.MODE_PRIVATE);

        // lastHand is written even when it falls past the end of the hand list; lastTurn gets -1,
        // the same turn value loadNextHand sends to the server.
        prefs.edit()
                .putInt("lastHand", nextHandIndex)
                .putInt("lastTurn", -1).apply();

        next = new RectButton(71.5f, 2.5f, 15, 5, Assets.greenButton, Assets.greenPushed);

        for (int i = 0; i < gameModel.getPlayers().size(); i++) {
            PlayerStats stats = this.gameModel.getPlayerStats(i);
            // A resigned player stays listed while their last played hand is at or after the next
            // hand. For example, lastHandPlayed 3 with nextHandIndex 3 keeps them, but
            // nextHandIndex 4 drops them.
            if(!stats.isResigned() || stats.getLastHandPlayed() >= nextHandIndex)
                activePlayers.add(this.gameModel.getPlayer(i));
        }
    }

    @Override
    public void update(float deltaTime) {
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();

        for (int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);

            touchpoint.set(event.x, event.y);
            // Maps the touch from screen pixels into the camera's world coordinates so it can be
            // tested against the button's world-space bounds.
            converter.touchToWorld(touchpoint);

            if(nextHand != null && next.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                loadNextHand();
            }
        }
    }

    /**
     * The loading indicator starts here, and both callback paths call loadFinish before doing
     * anything else, so it never stays up.
     */
    private void loadNextHand() {
        ((PhaseOutGame) game).ui.loadStart();

        ((PhaseOutGame) game).getRetrofit().create(GameService.class)
                .get(gameModel.getId(), nextHandIndex, -1)
                .enqueue(new Callback<GameService.GameResponse>() {
                    @Override
                    public void onResponse(Call<GameService.GameResponse> call, Response<GameService.GameResponse> response) {
                        ((PhaseOutGame) game).ui.loadFinish();

                        if(response.isSuccessful()) {
                            GameService.GameResponse body = response.body();
                            // The cache is updated with the fresh response before goToGame
                            // switches screens to it.
                            GameCache.getInstance((PhaseOutGame) game).updateGame(body);
                            ((PhaseOutGame) game).goToGame(body);
                        } else
                            ((PhaseOutGame) game).ui.networkError();
                    }

                    @Override
                    public void onFailure(Call<GameService.GameResponse> call, Throwable t) {
                        t.printStackTrace();
                        ((PhaseOutGame) game).ui.loadFinish();
                        ((PhaseOutGame) game).ui.networkError();
                    }
                });
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        batcher.beginBatch(Assets.blackBg);
        // Centered at (40, 24) with size 80 x 48, the background covers the whole world set up in
        // resume.
        batcher.drawSprite(40, 24,
                80, 48, Assets.bgRegion);
        batcher.endBatch();

        List<User> players = gameModel.getPlayers();

        // draw a bar behind each active player's row
        batcher.beginBatch(Assets.glowAtlas);

        float x, y;
        x = 42;
        y = initY;

        // Walks every seat but moves y only for active players, the same rule the text loop uses,
        // so each bar lines up with its player's row.
        for (int i = 0; i < players.size(); i++) {
            User p = players.get(i);
            if(activePlayers.contains(p)) {
                batcher.drawSprite(x, y - 0.5f,
                        10, 69, 270, Assets.menuBar);
                y += spacing;
            }
        }

        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);

        // draw title
        Assets.font.drawText(batcher, "HAND OVER",
                40, 45, 3.5f, Font.ALIGN_CENTER);

        x = initX;
        y = initY;

        // draw players and their stats
        for (int i = 0; i < players.size(); i++) {
            User p = players.get(i);

            if(activePlayers.contains(p)) {
                // Color follows the seat index i, not the row position, so a player keeps their
                // seat color even when earlier seats are skipped.
                switch (i) {
                    case 0: color = Colors.BLUE; break;
                    case 1: color = Colors.RED; break;
                    case 2: color = Colors.GREEN; break;
                    case 3: color = Colors.YELLOW; break;
                }

                // draw circle
                batcher.drawSprite(x, y,
                        9.174001f, 8.965f, Assets.designStroke);

                // A fresh array is passed so the shared Colors constants are not handed to the
                // batcher directly.
                batcher.drawSprite(x, y,
                        8.8f, 8.58f,
                        Assets.design, new float[] {color[0], color[1], color[2], color[3]});

                // draw player name
                String name = p.getDisplayName();
                // The name is cut to 15 characters first, then fitHeight picks a text size of at
                // most 2.3 for the 17-unit width.
                String shownName = Font.ellipsizeText(name, 15);
                float nameSize = Assets.font.fitHeight(shownName, 17, 2.3f);
                float nameY = y;

                Assets.font.drawText(batcher, shownName,
                        x, nameY, nameSize, Font.ALIGN_CENTER);

                // draw next stage
                PlayerStats stats = gameModel.getPlayerStats(i);
                int phase = stats.getNextPhase();
                // Stage is one-based. For example, a phase stack of [2, 0, 1] with next phase 0
                // shows "STAGE 3" and "(1/3)".
                int stage = stats.getPhaseStack()[phase]+1;

                float labelY = nameY + 1.6f;
                float stageY = nameY - 1.6f;

                Assets.font.drawText(batcher, "NEXT STAGE:",
                        x + 28, labelY, 2.3f, Font.ALIGN_CENTER);
                Assets.font.drawText(batcher, "STAGE " + stage,
                        x + 27.6f, stageY, 2.1f, Font.ALIGN_RIGHT);

                Assets.font.drawText(batcher, " (" + (phase + 1) + "/" + stats.getPhaseStack().length + ")",
                        x + 28.4f, stageY, 1.9f, Font.ALIGN_LEFT);

                // draw points
                int basePoints = currentHand.getSeat(i).getPoints();
                // The gain compares the seat's points at the start of this hand with the next
                // hand's seat points once that hand is loaded, otherwise with the player's overall
                // stats. For example, 40 and 65 show "+25".
                int lastPoints = nextHand != null && nextHand.isLoaded() ?
                        nextHand.getSeat(i).getPoints() : gameModel.getPlayerStats(i).getPoints();
                int pointsAdded = lastPoints - basePoints;

                Assets.font.drawText(batcher, "POINTS:",
                        x + 57, labelY, 2.5f, Font.ALIGN_CENTER);
                Assets.font.drawText(batcher, basePoints + "",
                        x + 57, stageY, 2.2f, Font.ALIGN_CENTER);

                if(pointsAdded > 0) {
                    // A gain is shown green when the highest score wins and red when points count
                    // against the player.
                    if(gameModel.getConfig().isHighScoreWins())
                        color = Colors.GREEN;
                    else
                        color = Colors.RED;

                    Assets.font.drawText(batcher, "+"+pointsAdded,
                        x + 61, stageY, 2.3f, color[0], color[1], color[2], color[3], Font.ALIGN_LEFT);
                }

                y += spacing;
            }
        }

        // Drawn under the same null check that update uses for clicks.
        if(nextHand != null) {
            batcher.drawSprite(next.getX(), next.getY(),
                    next.getWidth(), next.getHeight(), next.region);
            Assets.font.drawText(batcher, "CONTINUE",
                    next.getX(), next.getY(), next.getHeight() * 0.5f, Font.ALIGN_CENTER);
        }

        // Runs inside the button-atlas batch before endBatch, so anything drawn here must come
        // from that atlas.
        drawAdditional();

        batcher.endBatch();
    }

    @Override
    public void pause() {

    }

    /**
     * Rebuilds the GL state each time the screen resumes: a viewport over the full surface, an
     * orthographic 80 x 48 world and alpha blending.
     */
    @Override
    public void resume() {
        GL10 gl = graphics.getGL();
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean back() {
        // Returning true reports the back press as handled after switching to the logged-in
        // screen.
        game.setScreen(new LoggedInScreen(game));
        return true;
    }

    /**
     * Empty hook that subclasses can override to draw extra content on top of the summary.
     */
    public void drawAdditional() {

    }
}
