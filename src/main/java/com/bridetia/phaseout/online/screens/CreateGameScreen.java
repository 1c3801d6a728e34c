/*
 * Collects the rules and seats for a new online game and sends them as one new-game request.
 * Touches go first to whichever overlay is up (the invite form, the saved-mode list, or the
 * full-game message), then to the buttons; the sub-screens and FacebookSelectScreen hold this
 * screen and report back through its public methods. configType, custom and options together
 * decide which rules create sends. players and openSeats together decide the seat rows drawn and
 * whether START is shown and accepted.
 */
package com.bridetia.phaseout.online.screens;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggle;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.GameConfig;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.subscreens.CustomLoadSubScreen;
import com.bridetia.phaseout.online.subscreens.InviteSubScreen;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A new online game: its rules (classic, special, or a custom mode picked from the saved ones or
 * made anew) and up to three more players, each invited by user name, e-mail or Facebook, or an
 * open seat for a random player. The invites' lookups answer on the UI thread, so the lists are
 * only ever read by index here.
 */
public class CreateGameScreen extends Screen {
    /**
     * Counts the creator, so only three more seats remain, shared by invited players and open
     * seats.
     */
    static final int MAX_PLAYERS = 4;

    Graphics graphics;
    SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;
    /**
     * 0 classic, 1 special, 2 custom; while custom has no mode yet the saved modes are shown.
     */
    public RectToggle rules;
    Button2 invite, facebook, start, back;
    InviteSubScreen inviteScreen;
    CustomLoadSubScreen loadScreen;
    MessageSubScreen fullMessage;

    public boolean inviting;
    /**
     * A custom mode has been chosen: its options are in options.
     */
    public boolean custom;
    public String label = "CLASSIC MODE";
    /**
     * 0 classic, 1 special, 2 custom.
     */
    public int configType;
    GameOptions options;
    /**
     * Invited players in seat order; the seat row i + 1 on screen shows players.get(i).
     */
    final List<User> players = new ArrayList<>();
    /**
     * Seats left for anyone who joins; they are drawn after the invited players.
     */
    int openSeats;

    public CreateGameScreen(Game game) {
        super(game);
        graphics = game.getGraphics();
        batcher = new SpriteBatcher(graphics, 300, true);
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        rules = new RectToggle(40, 37.5f, 34, 6, 3, Assets.greenButton, Assets.greenPushed, Assets.blueButton,
                Assets.bluePushed);
        rules.setRegions(3, Assets.redButton, Assets.redPushed);
        invite = new RectButton(27, 9, 24, 5, Assets.blueButton, Assets.bluePushed);
        facebook = new RectButton(53, 9, 24, 5, Assets.blueButton, Assets.bluePushed);
        start = new RectButton(72.5f, 2.5f, 14, 5, Assets.greenButton, Assets.greenPushed);
        back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
        inviteScreen = new InviteSubScreen(this, batcher);
        loadScreen = new CustomLoadSubScreen(this, batcher);
        fullMessage = new MessageSubScreen(this, batcher).dropShadow(true).setTitle("GAME FULL")
                .setBody(game.getString(R.string.limit_msg).toUpperCase());
    }

    /**
     * An invited player takes the next seat; the creator and players already in are left out.
     */
    public void addPlayer(User user) {
        // Comparing with the logged-in id keeps the creator from taking a second seat.
        if (user.getId() == User.getCurrentUserId(game))
            return;
        for (int i = 0; i < players.size(); i++)
            if (players.get(i).getId() == user.getId())
                return;
        // This check comes after the duplicate test, so re-inviting someone already seated is
        // ignored without a message even when the game is full.
        if (full())
            fullMessage.show();
        else
            players.add(user);
    }

    /**
     * An open seat, taken by whoever joins the game.
     */
    public void addRandomPlayer() {
        if (full())
            fullMessage.show();
        else
            openSeats++;
    }

    boolean full() {
        // Example: one invited player and two open seats give 1 + 1 + 2 = 4, so the game is full
        // and the next add shows the message instead.
        return 1 + players.size() + openSeats >= MAX_PLAYERS;
    }

    /**
     * The custom mode chosen, from the saved modes or the custom rules screens.
     */
    public void setOptions(GameOptions options) {
        this.options = options;
        custom = true;
        configType = 2;
    }

    boolean choosingMode() {
        // The custom state with no mode picked yet hands input and drawing to the saved-mode list.
        return rules.getState() == 2 && !custom;
    }

    @Override
    public void update(float deltaTime) {
        // Overlays are checked in the same order as in present and back, and each one takes the
        // whole frame, so the buttons underneath get no touches while it is up.
        if (inviting) {
            inviteScreen.update(deltaTime);
            return;
        }
        if (choosingMode()) {
            loadScreen.update(deltaTime);
            return;
        }
        if (fullMessage.active) {
            fullMessage.update(deltaTime);
            return;
        }
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // Returning after this tap drops the frame's remaining touch events.
            if (rules.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                // Custom (2) starts as classic until a mode is chosen
                configType = rules.getState() == 1 ? 1 : 0;
                label = rules.getState() == 1 ? "SPECIAL MODE" : "CLASSIC MODE";
                // Clearing custom on every toggle tap drops a chosen custom mode; landing on state
                // 2 then reopens the saved-mode list through choosingMode.
                custom = false;
                return;
            } else if (invite.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                // The invite form takes over from the next frame, and the return leaves the
                // remaining events unread.
                inviting = true;
                return;
            } else if (facebook.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                // This instance goes along, so the friend screen adds its pick here and comes back
                // to the same seats and rules.
                game.setScreen(new FacebookSelectScreen(game, this));
            } else if (players.size() + openSeats > 0 && start.isClicked(event, touchpoint)) {
                // START only reacts once a seat besides the creator's is taken, the same test
                // present uses to show the button.
                Assets.playSound(Assets.click);
                create();
            } else if (back.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                back();
            }
        }
    }

    void create() {
        PhaseOutGame g = (PhaseOutGame) game;
        GameService.NewGameRequest request;
        // Only a chosen custom mode sends its options as a GameConfig; classic and special are
        // sent by name.
        if (configType == 2)
            request = new GameService.NewGameRequest(new GameConfig(options), openSeats, players);
        else
            request = new GameService.NewGameRequest(configType == 1 ? "special" : "classic", openSeats, players);
        // This loadStart is ended by the loadFinish in NewGameScreen.opener, which also opens the
        // game the server answers with.
        g.ui.loadStart();
        g.getRetrofit().create(GameService.class).newGame(request).enqueue(NewGameScreen.opener(g));
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, "CREATE A GAME", 40, 44.5f, 3.5f, Font.ALIGN_CENTER);
        Assets.drawShadowed(batcher, rules, label);
        // The creator's seat, the invited players, then the open seats
        int seats = 1 + players.size() + openSeats;
        for (int i = 0; i < seats; i++) {
            // Rows step down 5 units from 30, so four seats sit at 30, 25, 20 and 15.
            float y = 30 - 5 * i;
            float[] color = i == 0 ? Colors.BLUE : i == 1 ? Colors.RED : i == 2 ? Colors.GREEN : Colors.YELLOW;
            // Example: with one invited player and one open seat, seats is 3: row 0 is YOU, row 1
            // is players.get(0), row 2 is RANDOM PLAYER.
            String name = i == 0 ? "YOU" : i <= players.size() ? players.get(i - 1).getDisplayName() : "RANDOM PLAYER";
            batcher.drawSprite(16, y, 4.2f, 4.1f, Assets.designStroke);
            batcher.drawSprite(16, y, 4, 3.9f, Assets.design, color);
            Assets.font.drawText(batcher, Font.ellipsizeText(name, 20), 20, y, 2.5f, Font.ALIGN_LEFT);
        }
        // With only the creator's seat taken, a hint stands where START would be.
        if (seats == 1)
            Assets.font.drawText(batcher, "INVITE AT LEAST ONE PLAYER", 40, 20, 2.2f, .6f, .6f, .6f, 1, Font.ALIGN_CENTER);
        Assets.drawShadowed(batcher, invite, "INVITE PLAYER");
        Assets.drawShadowed(batcher, facebook, "FACEBOOK FRIEND");
        if (seats > 1)
            Assets.drawShadowed(batcher, start, "START");
        Assets.drawShadowed(batcher, back, "BACK");
        batcher.endBatch();
        // Overlays are drawn after the main batch ends, so they lie on top of the buttons.
        if (inviting)
            inviteScreen.present(deltaTime);
        else if (choosingMode())
            loadScreen.present(deltaTime);
        else if (fullMessage.active)
            fullMessage.present(deltaTime);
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
        // Back closes the topmost overlay first, in the order update checks them; only with none
        // open does it leave for a new NewGameScreen, and it always reports the press as handled.
        if (inviting)
            inviting = false;
        else if (choosingMode())
            loadScreen.cancel();
        else if (fullMessage.active)
            fullMessage.dismiss();
        else
            game.setScreen(new NewGameScreen(game));
        return true;
    }
}
