/*
 * Pause overlay for a GameScreen: it dims the game, lists each non-resigned player's stage,
 * contract text and points, and offers resume, quit, rules and settings buttons. The int state
 * picks what handles input and what is drawn on top: 0 is the menu itself, 1 the quit sub-screen,
 * INFORMING the rules sub-screen and SETTINGS the settings sub-screen. update routes touches to
 * the buttons only while no sub-screen is active. present always draws the menu first and then
 * draws the active sub-screen over it. setState and getRound implement Quittable, and every
 * sub-screen is built with this screen as its parent.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.online.screens.LoggedInScreen;

import java.util.List;

public class PauseScreen extends SubScreen implements Quittable {
    /**
     * State values for the rules and settings sub-screens; the quit sub-screen uses the bare value
     * 1 and the menu uses 0.
     */
    static final int INFORMING = 5;
    static final int SETTINGS = 6;
    public Round round;
    public SubScreen quitScreen;
    public int state;

    /**
     * Icon tint for the row being drawn; present reassigns it per player, and it keeps the
     * previous row's value when staticNumber matches no case.
     */
    float[] color;
    SubScreen rulesScreen;
    SubScreen settingsScrn;
    protected List<InputEvents.TouchEvent> touchevents;
    /**
     * Layout of the player rows in world units: the first row sits at (9, 38) and each following
     * row moves down by 9, so four rows sit at y 38, 29, 20 and 11.
     */
    float initX = 9f;
    float initY = 38f;
    float spacing = -9f;
    protected String quitLabel;
    protected Camera2D converter;
    protected Vector2 touchpoint;

    protected Button2 rules;
    /**
     * Number of bars drawn behind the rows. Only the constructor and recountPlayers compute it, so
     * recountPlayers must run after a player resigns or the bars stop matching the rows drawn in
     * present.
     */
    private int activePlayerCount;
    Button2 resume, quit, settings;

    public PauseScreen(Screen parent, SpriteBatcher batcher) {
        super(parent, batcher);
        // The parent must be a GameScreen, or the cast throws ClassCastException; round and
        // converter are taken from it once, here.
        round = ((GameScreen) parent).round;
        converter = ((GameScreen) parent).converter;
        touchpoint = new Vector2();
        // With autosave the quit sub-screen is QuitScreen, otherwise QuitSaveScreen; quit only
        // shows it for an offline round without autosave.
        if (round.autoSave) {
            quitScreen = new QuitScreen(this, batcher);
        } else quitScreen = new QuitSaveScreen(this, batcher);
        rulesScreen = new RulesSubScreen(this, batcher, round.options,(GameScreen) parent);
        settingsScrn = new SettingsSubScreen(this, batcher);
        // Button positions are in the same world units that converter maps touches into.
        resume = new RectButton(72.5f, 2.5f, 14, 5, Assets.greenButton, Assets.greenPushed);
        quit = new RectButton(6, 2.5f, 11, 5, Assets.redButton, Assets.redPushed);
        rules = new RectButton(40, 2.5f, 20, 5, Assets.blueButton, Assets.bluePushed);
        settings = new CircleButton(76.5f, 44.5f, 3, Assets.greenCircle, Assets.greenCirclePushed);
        quitLabel = "QUIT";
        for (Player p : round.players) {
            if (!p.isResigned) activePlayerCount++;
        }
        state = 0;
    }

    public void recountPlayers() {
        activePlayerCount = 0;
        for (Player p : round.players) {
            if (!p.isResigned) activePlayerCount++;
        }
    }

    @Override
    public void update(float delta) {
        // While a sub-screen is open it gets the update and the menu reads no touches, so the
        // menu's buttons cannot fire underneath it.
        if (state == 1) {
            quitScreen.update(delta);
            return;
        }
        else if (state == INFORMING) {
            rulesScreen.update(delta);
            return;
        }
        else if (state == SETTINGS) {
            settingsScrn.update(delta);
            return;
        }
        touchevents = game.getInput().getTouchEvents();

        for (int i = 0; i < touchevents.size(); i++) {
            InputEvents.TouchEvent event = touchevents.get(i);
            // Each touch is converted in place from screen to world coordinates before the hit
            // tests; the one touchpoint vector is reused across events.
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // Resume hands control back by setting the parent's state to RUNNING and returns at
            // once, leaving later events in this batch unread. The other branches keep looping, so
            // a later event in the same batch can still hit another button.
            if (resume.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                ((GameScreen) screen).state = GameScreen.RUNNING;
                return;
            } else if (quit.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                quit();
            } else if (rules.isClicked(event, touchpoint)) {
                state = INFORMING;
                Assets.playSound(Assets.click);
            } else if (settings.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                state = SETTINGS;
            }
        }
    }

    /**
     * An online round goes straight to LoggedInScreen and an autosaved round to PlayScreen.
     * Otherwise state 1 opens the quit sub-screen, which the constructor made a QuitSaveScreen.
     */
    public void quit() {
        if (round.isOnline) {
            game.setScreen(new LoggedInScreen(game));
        } else if (round.autoSave) {
            game.setScreen(new PlayScreen(game));
        } else {
            state = 1;
        }
    }

    @Override
    public void present(float delta) {
        batcher.beginBatch(Assets.glowAtlas);
        // A 75% opaque black glow sprite dims the game behind the menu, then one menuBar per
        // active player is drawn, stepping down by spacing from initY.
        batcher.drawSprite(40, 24, 140, 80, Assets.glow, new float[] {0,0,0,0.75f});
        float posY = initY;
        for (int i =0; i < activePlayerCount; i++) {
            batcher.drawSprite(42, posY-.5f, 10, 69, 270, Assets.menuBar);
            posY+=spacing;
        }

        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, "PAUSED",40, 45, 35f*.1f, Font.ALIGN_CENTER);
        float playerX =  initX;
        float playerY =  initY;
        // Rows start with the main player on a stationary round and with the current player
        // otherwise; first + i is passed to round.hand.getPlayer to get the index of the i-th
        // row's player.
        int first = round.stationary ? round.mainPlayer : round.hand.curPlayer;
        for (int i = 0; i<round.players.size(); i++) {
            Player player = round.players.get(round.hand.getPlayer(first + i));
            // Resigned players are skipped without advancing playerY, so the remaining rows stay
            // packed onto the bars counted by activePlayerCount.
            if (player.isResigned) continue;

            // set icon color
            switch (player.staticNumber) {
                case 1: color = Colors.BLUE; break;
                case 2: color = Colors.RED; break;
                case 3: color = Colors.GREEN; break;
                case 4: color = Colors.YELLOW; break;
            }

            batcher.drawSprite(playerX, playerY, 9.174001f, 8.965f, Assets.designStroke);
            batcher.drawSprite(playerX, playerY, 8.8f, 8.58f, Assets.design, new float[]{color[0], color[1], color[2], color[3]});

            String n = Font.ellipsizeText(player.name, 15);
            Assets.font.drawText(batcher, n, playerX, playerY, Assets.font.fitHeight(n, 17, 2.3f), Font.ALIGN_CENTER);
            Phase p = player.phaseStack.get(player.curPhase);
            // The stage name is right-aligned to end at x + 28 and the progress is left-aligned
            // from x + 29.5, so curPhase 2 of a 10-phase stack reads as the name followed by "
            // (3/10)".
            Assets.font.drawText(batcher, p.name, playerX+28, playerY+1.6f, 2.5f, Font.ALIGN_RIGHT);

            Assets.font.drawText(batcher, " ("+(player.curPhase+1)+"/"+player.phaseStack.size()+")", playerX+29.5f, playerY+1.6f, 2.1f, Font.ALIGN_LEFT);
            // One contract is centred under the stage name. Two are split around a "/" at x + 28,
            // the first right-aligned to x + 25.5 and the second left-aligned from x + 30.5. A
            // type 3 contract shows its length instead of its description, e.g. length 7 gives "7
            // OF A COLOR".
            if (p.contract2 == null) {
                Assets.font.drawText(batcher, p.contract1.description, playerX+28, playerY-1.6f, 2.1f, Font.ALIGN_CENTER);
            } else {
                if (p.contract1.type == 3) {
                    Assets.font.drawText(batcher, p.contract1.length + " OF A COLOR", playerX+25.5f, playerY-1.6f, 2.0f, Font.ALIGN_RIGHT);
                } else {
                    Assets.font.drawText(batcher, p.contract1.description, playerX+25.5f, playerY-1.6f, 2.1f, Font.ALIGN_RIGHT);
                }
                Assets.font.drawText(batcher, "/", playerX+28, playerY-1.6f, 2.7f, 27f, Font.ALIGN_CENTER);
                if (p.contract2.type == 3) {
                    Assets.font.drawText(batcher, p.contract2.length + " OF A COLOR", playerX+30.5f, playerY-1.6f, 2.0f, Font.ALIGN_LEFT);
                } else {
                    Assets.font.drawText(batcher, p.contract2.description, playerX+30.5f, playerY-1.6f, 2.1f, Font.ALIGN_LEFT);
                }
            }
            Assets.font.drawText(batcher, "POINTS:", playerX+57, playerY+1.6f, 2.5f, Font.ALIGN_CENTER);
            Assets.font.drawText(batcher, ""+player.points, playerX+57, playerY-1.6f, 2.2f, Font.ALIGN_CENTER);
            playerY += spacing;
        }

        drawButtons();
        batcher.endBatch();
        // The sub-screen is presented after the menu's batch has ended, so it draws on top of the
        // full pause menu.
        if (state == 1) {
            quitScreen.present(delta);
            return;
        }
        else if (state == INFORMING) {
            rulesScreen.present(delta);
            return;
        }
        else if (state == SETTINGS) {
            settingsScrn.present(delta);
            return;
        }
    }

    /**
     * Must be called between beginBatch and endBatch on the button atlas, as present does. Labels
     * are drawn at half each button's height, and the gear icon is drawn 4 by 4 over the settings
     * circle.
     */
    public void drawButtons() {
        batcher.drawSprite(resume.getX(), resume.getY(), resume.getWidth(), resume.getHeight(), resume.region);
        Assets.font.drawText(batcher, "RESUME", resume.getX(), resume.getY(), resume.getHeight() * .5f, Font.ALIGN_CENTER);
        batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
        Assets.font.drawText(batcher, quitLabel, quit.getX(), quit.getY(), quit.getHeight() * .5f, Font.ALIGN_CENTER);
        batcher.drawSprite(rules.getX(), rules.getY(), rules.getWidth(), rules.getHeight(), rules.region);
        Assets.font.drawText(batcher, "VIEW RULES", rules.getX(), rules.getY(), rules.getHeight() *.5f, Font.ALIGN_CENTER);
        batcher.drawSprite(settings.getX(), settings.getY(), settings.getWidth(), settings.getHeight(), settings.region);
        batcher.drawSprite(settings.getX(), settings.getY(), 4, 4, Assets.gear);
    }

    @Override
    public void setState(int newState) {
        state = newState;
    }

    @Override
    public Round getRound() {
        return round;
    }
}
