/*
 * Shows the result of a finished online game with a fly-in animation, then offers a button that
 * leads to the stats screen. For a single winner, the name, "WINS!" and a spinning emblem tinted
 * by the winner's seat colour slide into place. For a tie, each winner's name and emblem come in
 * from alternating sides under a "TIE!" title. `ObjMover` animates the shared `Vector2` positions.
 * Once it reports that it is done, `endTime` starts counting, and after one second the NEXT button
 * appears and responds. `playSounds` watches the same vectors to play a whoosh the first time each
 * one enters the 80x48 view, and the constructor also clears this game's SharedPreferences file.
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
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class OnlineGameOverScreen extends Screen {
    Graphics graphics;
    SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;
    List<InputEvents.TouchEvent> touchevents;
    ObjMover mover;
    Vector2 name;
    Vector2 wins;
    Vector2 emblem;
    Vector2 tie;
    /**
     * Start positions alternate between off the left and off the right edge, with rows at 35,
     * 26.5, 18 and 9.5; a tie uses one row per winner, in order.
     */
    Vector2[] plyrs;
    /**
     * Seconds since the mover finished; it stays 0 until then, which `update` relies on to play
     * the win sound only once.
     */
    float endTime;
    Button2 stats;
    float[] color;
    float stateTime;
    private Game gameModel;
    private List<User> winners;
    /**
     * Each winner's seat index in the player list, found by id; the seat picks the emblem colour
     * and the fallback display name.
     */
    private int[] winnerIndexes;

    List<Vector2> all;
    boolean[] onScreen;

    public OnlineGameOverScreen(com.bridetia.badlogic.framework.Game game, final Game gameModel) {
        super(game);

        graphics = game.getGraphics();
        this.gameModel = gameModel;
        winners = gameModel.getWinners();
        batcher = new SpriteBatcher(graphics, 700, true);
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        mover = new ObjMover();
        name = new Vector2(90, 38);
        wins = new Vector2(190, 22);
        emblem = new Vector2(-110, 24);
        tie = new Vector2(90, 43);
        plyrs = new Vector2[]{new Vector2(-110, 35), new Vector2(290, 26.5f), new Vector2(-310,
                18), new Vector2(490, 9.5f)};
        stats = new RectButton(74, 2.5f, 11, 5, Assets.greenButton, Assets.greenPushed);
        stateTime = 0;
        winnerIndexes = new int[winners.size()];
        List<User> players = gameModel.getPlayers();
        if (!gameModel.isTie()) {
            User user = winners.get(0);
            for (int i = 0; i < players.size(); i++) {
                // If no player id matches, the index keeps its default of 0.
                if (user.getId() == players.get(i).getId()) {
                    winnerIndexes[0] = i;
                    break;
                }
            }
            // Name, "WINS!" and the emblem each start off-screen and slide to x 40 at their own
            // rows.
            mover.add(name, 40, 38, 150);
            mover.add(wins, 40, 22, 200);
            mover.add(emblem, 40, 22, 200);
        } else {

            for (int i = 0; i < winners.size(); i++) {
                for (int j = 0; j < players.size(); j++) {
                    if (winners.get(i).getId() == players.get(j).getId()) {
                        winnerIndexes[i] = j;
                        break;
                    }
                }
                // Each tied winner slides horizontally to x 40 and keeps its own row height.
                mover.add(plyrs[i], 40, plyrs[i].y, 220);
            }
            mover.add(tie, 40, 43);

        }

        all = new ArrayList<>();
        // Copied so the sound tracking has a fixed list, index-aligned with `onScreen`, while
        // `present` checks the mover's own list to see which vectors are still listed.
        all.addAll(mover.getObjects());
        onScreen = new boolean[all.size()];

        //clear this game's shared preferences
        SharedPreferences prefs = game.getSharedPreferences("" + gameModel.getId(), Context.MODE_PRIVATE);
        // The preferences file is named by the game's id, so only this game's saved values are
        // cleared.
        prefs.edit().clear().apply();
    }

    @Override
    public void update(float deltaTime) {
        playSounds();
        stateTime += deltaTime;
        touchevents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchevents.size(); i++) {
            InputEvents.TouchEvent event = touchevents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // Same condition as the drawing in `present`, so the button can't be hit before it is
            // visible; return stops handling further events once the next screen is posted.
            if (endTime > 1 && stats.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                game.postScreen(new OnlineStatsScreen(game, gameModel));
                return;
            }
        }
        // When `update` returns false, `endTime` is checked before being increased, so it is 0 on
        // exactly one frame; for example, after a 0.016 s frame it is 0.016 and the win sound
        // doesn't replay.
        if (!mover.update(deltaTime)) {
            if (endTime == 0 && !gameModel.isTie()) Assets.playSound(Assets.win);
            endTime += deltaTime;
        }
    }

    public void playSounds() {
        for (int i = 0; i < onScreen.length; i++) {
            Vector2 vector2 = all.get(i);
            // Strictly inside the view; the `onScreen` flag makes each vector whoosh once, even if
            // it later leaves and comes back.
            if (vector2.x > 0 && vector2.x < 80 && vector2.y > 0 && vector2.y < 48) {
                if (!onScreen[i]) {
                    Assets.playSound(Assets.whoosh);
                    onScreen[i] = true;
                }
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        batcher.beginBatch(Assets.blueBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.gameAtlas);
        if (!gameModel.isTie()) {
            User user = winners.get(0);
            // An empty display name on the winner entry falls back to the player at the matching
            // seat.
            if (user.getDisplayName().isEmpty()) user = gameModel.getPlayer(winnerIndexes[0]);
            Assets.font.drawText(batcher, user.getDisplayName(), name.x, name.y, 5, Font.ALIGN_CENTER);
            // Seats 0 to 3 map to blue, red, green and yellow.
            switch (winnerIndexes[0] + 1) {
                case 1:
                    color = Colors.BLUE;
                    break;
                case 2:
                    color = Colors.RED;
                    break;
                case 3:
                    color = Colors.GREEN;
                    break;
                case 4:
                    color = Colors.YELLOW;
                    break;
            }
            // The outline is drawn slightly larger first, then the tinted design on top, both
            // turning at an angle of `stateTime` * 10.
            batcher.drawSprite(emblem.x, emblem.y, 18.348f, 17.93f, stateTime * 10,
                    Assets.designStroke);
            batcher.drawSprite(emblem.x, emblem.y, 17.6f, 17.16f, stateTime * 10, Assets.design,
                    new float[]{color[0], color[1], color[2], color[3]});
            Assets.font.drawText(batcher, "WINS!", wins.x + 0.8f, wins.y + 0.5f, 5.5f, 20, Font.ALIGN_CENTER);
        } else {
            Assets.font.drawText(batcher, "TIE!", tie.x, tie.y, 5, Font.ALIGN_CENTER);
            // `mod` flips between -1 and +1 for each winner, so each emblem sits on alternate
            // sides of its name and spins the other way; a 4-letter name at x 40 puts the first
            // emblem at x 36.
            int mod = -1;
            for (int i = 0; i < winners.size(); i++) {
                User user = winners.get(i);
                switch (winnerIndexes[i] + 1) {
                    case 1:
                        color = Colors.BLUE;
                        break;
                    case 2:
                        color = Colors.RED;
                        break;
                    case 3:
                        color = Colors.GREEN;
                        break;
                    case 4:
                        color = Colors.YELLOW;
                        break;
                }
                String name = user.getDisplayName();
                if (name.isEmpty()) name = gameModel.getPlayer(winnerIndexes[i]).getDisplayName();
                batcher.drawSprite(plyrs[i].x + name.length() * mod, plyrs[i].y, 9.174f, 8.965f,
                        stateTime * 10 * mod, Assets.designStroke);
                batcher.drawSprite(plyrs[i].x + name.length() * mod, plyrs[i].y, 8.8f, 8.58f, stateTime * 10
                        * mod, Assets.design, new float[]{color[0], color[1], color[2], color[3]});
                Assets.font.drawText(batcher, name, plyrs[i].x, plyrs[i].y, 3, Font.ALIGN_CENTER);
                // "VS." goes under every winner except the last, and only once that winner's
                // vector is no longer in the mover's list.
                if (i < winners.size() - 1) {
                    if (!(mover.getObjects().contains(plyrs[i]))) {
                        Assets.font.drawText(batcher, "VS.", plyrs[i].x, plyrs[i].y - 4.25f, 2.3f,
                                Font.ALIGN_CENTER);
                    }
                }
                mod = mod * -1;
            }
        }
        if (endTime > 1) {
            batcher.drawSprite(stats.getX(), stats.getY(), stats.getWidth(), stats.getHeight(),
                    stats.region);
            Assets.font.drawText(batcher, "NEXT", stats.getX(), stats.getY(), stats.getHeight() * 0.50f, Font.ALIGN_CENTER);
        }
        batcher.endBatch();
    }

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

        // Reloads the game textures only when the blue background reference is null.
        if (Assets.blueBg == null) Assets.loadGame(game);
    }

    @Override
    public void pause() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean back() {
        // Back skips the stats and goes straight to the logged-in screen, consuming the event.
        game.setScreen(new LoggedInScreen(game));
        return true;
    }
}
