/*
 * Shows the main menu and turns taps on its buttons into screen changes or outside actions. Each
 * frame, update reads the touch events, converts each one into world coordinates, and tests it
 * against the buttons in a fixed order. present draws the background, then the buttons with
 * shadows and labels, then the logo, in three separate batches. resume sets up the GL projection
 * and blending that present relies on, and sends a show message to the game handler; dispose sends
 * the matching hide message. The online button may first load the server config asynchronously,
 * then picks the login or logged-in screen.
 */
package com.bridetia.phaseout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.networking.models.ServerConfig;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.phaseout.screens.SettingsScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMenuScreen extends Screen {

    Graphics graphics;
    Camera2D converter;
    SpriteBatcher batcher;
    Vector2 touchpoint;
    /**
     * Every button is built in the constructor and only read afterwards; the two social buttons
     * are placed according to a build resource flag.
     */
    Button2 play, online, instructions, settings, more, quit, achiev, facebook, twitter;
    /**
     * isShown and isChecked together make checkPrompt run exactly once per screen instance, on the
     * second call to update rather than the first.
     */
    boolean isChecked;
    boolean isShown;

    public MainMenuScreen(Game game) {
        super(game);
        graphics = game.getGraphics();
        touchpoint = new Vector2();
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        batcher = new SpriteBatcher(graphics, 200, true);
        // A non-negative stored user id means a user is logged in, the same test the online button
        // uses below. Only then is the notifications permission requested.
        if (User.getCurrentUserId(game) >= 0) {
            ((PhaseOutGame) game).ensureNotificationsPermission();
        }

        play = new RectButton(53.6F, 41.1F, 27.0F, 5.6F, Assets.greenButton, Assets.greenPushed);

        online = new RectButton(57.6F, 33.3F, 27.0F, 5.6F, Assets.greenButton, Assets.greenPushed);
        instructions = new RectButton(59.8F, 25.3F, 27.0F, 5.6F, Assets.blueButton, Assets.bluePushed);
        more = new RectButton(57.6F, 17.7F, 27.0F, 5.6F, Assets.blueButton, Assets.bluePushed);
        quit = new RectButton(53.6F, 9.9F, 27.0F, 5.6F, Assets.redButton, Assets.redPushed);
        settings = new CircleButton(75, 4, 3.5F, Assets.greenCircle, Assets.greenCirclePushed);
        achiev = new CircleButton(76, 44.5F, 3.2F, Assets.blueCircle, Assets.blueCirclePushed);

        // If is_full is true, the two social buttons sit at x 5 and 13. Otherwise they sit at x 58
        // and 66, next to the settings button at x 75.
        if (game.getResources().getBoolean(R.bool.is_full)) {

            facebook = new RectButton(5, 3, 5, 6, Assets.blueButton, Assets.bluePushed);
            twitter = new RectButton(13, 3, 5, 6, Assets.blueButton, Assets.bluePushed);
        } else {
            facebook = new RectButton(58, 3, 5, 6, Assets.blueButton, Assets.bluePushed);
            twitter = new RectButton(66, 3, 5, 6, Assets.blueButton, Assets.bluePushed);
        }

    }

    public void update(float deltaTime) {


        // Trace: on frame 1 isShown is false, so the else branch sets it. On frame 2 both tests
        // pass, so isChecked is set and the prompt runs. From then on the condition stays false
        // and the else branch only sets isShown to true again.
        if (isShown && !isChecked) {
            isChecked = true;
            ((PhaseOutGame) game).checkPrompt();
        } else isShown = true;

        List<InputEvents.TouchEvent> touchevents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchevents.size(); i++) {
            InputEvents.TouchEvent event = touchevents.get(i);
            // One Vector2 is reused for every event; touchToWorld overwrites it in place, so it
            // holds world coordinates before any isClicked test.
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // The else-if chain lets a single event trigger at most one button, and play is tested
            // first. Several events in one frame can still each trigger a button.
            if (play.isClicked(event, touchpoint)) {

                Assets.playSound(Assets.click);
                game.setScreen(new PlayScreen(game));

            } else if (instructions.isClicked(event, touchpoint)) {

                Assets.playSound(Assets.click);
                // Building SettingsScreen can throw VerifyError. That error is passed to
                // ui.settingsError, and the menu stays the current screen.
                try {
                    SettingsScreen screen = new SettingsScreen(game);
                    // These two flags make the settings screen open on its help section instead of
                    // the general one.
                    screen.onHelp = true;
                    screen.onGeneral = false;
                    game.setScreen(screen);
                } catch (java.lang.VerifyError error) {
                    ((PhaseOutGame) game).ui.settingsError(error);
                }


            } else if (more.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                // Starting the activity and showing the toast both run on the UI thread. If no app
                // can open the store URI, ActivityNotFoundException becomes a short toast instead
                // of propagating.
                game.runOnUiThread(() -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:Example Studio"));
                    try {
                        game.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(game, "No installed app store detected.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (quit.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                // finish closes the activity, which leaves the game.
                game.finish();
            } else if (settings.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                try {
                    game.setScreen(new SettingsScreen(game));
                } catch (java.lang.VerifyError error) {
                    ((PhaseOutGame) game).ui.settingsError(error);
                }
            } else if (achiev.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                game.setScreen(new AchievementScreen(game));
            } else if (facebook.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                // Both social pages open with ACTION_VIEW directly from update, without going
                // through runOnUiThread.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplegame"));
                game.startActivity(intent);
            } else if (twitter.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.com/examplegame"));
                game.startActivity(intent);
            } else if (online.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                // A null config means the server config has not been loaded yet. It is fetched
                // first, and the screen is chosen only in the callback.
                if (((PhaseOutGame) game).getConfig() == null) {
                    ((PhaseOutGame) game).loadServerConfig(new Callback<ServerConfig>() {
                        @Override
                        public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                            // Inside the callback the screen changes through postScreen, not
                            // setScreen. A response that arrives but is not successful changes
                            // nothing and shows no error.
                            if (response.isSuccessful()) {
                                if (User.getCurrentUserId(game) < 0) {
                                    // Not logged in
                                    game.postScreen(new LoginScreen(game));
                                } else {
                                    // Logged in already
                                    game.postScreen(new LoggedInScreen(game));
                                }
                            }
                        }

                        // A failed load shows the network error, and the menu stays on screen.
                        @Override
                        public void onFailure(Call<ServerConfig> call, Throwable t) {
                            ((PhaseOutGame) game).ui.networkError();
                        }
                    });
                } else {
                    // Set the screen based on whether a user is logged in
                    if (User.getCurrentUserId(game) < 0) {
                        // With a config already loaded, the choice is made at once: a negative
                        // user id leads to login, anything else to the logged-in screen.
                        game.setScreen(new LoginScreen(game));
                    } else {
                        game.setScreen(new LoggedInScreen(game));
                    }
                }
            }

        }
    }


    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        // Clearing first matters because each batch draws on top of the previous one. The order is
        // background, then buttons, then logo.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        batcher.beginBatch(Assets.blackRound);

        // Centred at (40, 24) with size 80 by 48, this sprite fills the 0–80 by 0–48 view that
        // resume sets up.
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.buttonAtlas);

        // The shadow is drawn before its button so the button covers it. It sits 1 unit left and
        // down and is scaled up: for play that is 27 × 1.07 = 28.89 wide and 5.6 × 1.176 ≈ 6.59
        // tall.
        batcher.drawSprite(play.getX() - 1, play.getY() - 1, play.getWidth() * 1.07f, play.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(play.getX(), play.getY(), play.getWidth(), play.getHeight(), play.region);
        // The label height is half the button height: 5.6 × 0.5 = 2.8.
        Assets.font.drawText(batcher, "PLAY", play.getX(), play.getY(), play.getHeight() * .5f, Font.ALIGN_CENTER);

        batcher.drawSprite(instructions.getX() - 1, instructions.getY() - 1, instructions.getWidth() * 1.07f, instructions.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(instructions.getX(), instructions.getY(), instructions.getWidth(), instructions.getHeight(), instructions.region);
        Assets.font.drawText(batcher, "HELP", instructions.getX(), instructions.getY(), instructions.getHeight() * .5f, Font.ALIGN_CENTER);

        batcher.drawSprite(more.getX() - 1, more.getY() - 1, more.getWidth() * 1.07f, more.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(more.getX(), more.getY(), more.getWidth(), more.getHeight(), more.region);
        Assets.font.drawText(batcher, "MORE GAMES", more.getX(), more.getY(), more.getHeight() * .5f, Font.ALIGN_CENTER);

        batcher.drawSprite(quit.getX() - 1, quit.getY() - 1, quit.getWidth() * 1.07f, quit.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
        Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight() * .5f, Font.ALIGN_CENTER);

        batcher.drawSprite(settings.getX(), settings.getY(), settings.getWidth(), settings.getHeight(), settings.region);
        // The settings button draws a fixed 4.6-unit gear over its circle, and the achievements
        // button draws a glare sprite over its circle.
        batcher.drawSprite(settings.getX(), settings.getY(), 4.6F, 4.6F, Assets.gear);

        batcher.drawSprite(achiev.getX(), achiev.getY(), achiev.getWidth(), achiev.getHeight(), achiev.region);
        batcher.drawSprite(achiev.getX(), achiev.getY(), 2.75f, 3.96f, Assets.glare);

        batcher.drawSprite(facebook.getX() - 1, facebook.getY() - 1, facebook.getWidth() * 1.07f, facebook.getHeight() * 1.176f, Assets.shadow);
        // The facebook button's region is tinted to 75% grey, and its icon is shifted right by a
        // tenth of the button width.
        batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(), facebook.region, new float[]{0.75f, 0.75f, 0.75f, 1});
        batcher.drawSprite(facebook.getX() + (facebook.getWidth() * .1f), facebook.getY(), 1.63f, 3.5f, Assets.facebook);

        batcher.drawSprite(twitter.getX() - 1, twitter.getY() - 1, twitter.getWidth() * 1.07f, twitter.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region);
        // This overload takes 90 as a fifth argument, which rotates the twitter icon.
        batcher.drawSprite(twitter.getX(), twitter.getY(), 3f, 3.8f, 90, Assets.twitter);

        batcher.drawSprite(online.getX() - 1, online.getY() - 1, online.getWidth() * 1.07f, online.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(online.getX(), online.getY(), online.getWidth(), online.getHeight(), online.region);
        // This label is scaled to 0.47 of the height (≈2.63) instead of 0.5, for the longer "PLAY
        // ONLINE" text.
        Assets.font.drawText(batcher, "PLAY ONLINE", online.getX(), online.getY(), online.getHeight() * .47f, Font.ALIGN_CENTER);
        batcher.endBatch();

        batcher.beginBatch(Assets.glowAtlas);
        // The logo is drawn twice: first in black at half alpha, 2.5 units left and down, as a
        // drop shadow, then in full colour on top.
        batcher.drawSprite(16.5F, 23.2F, 38.0F, 37.4F, Assets.logoLarge, new float[]{0F, 0F, 0F, 0.5F});
        batcher.drawSprite(19.0F, 25.7F, 38.0F, 37.4F, Assets.logoLarge);
        batcher.endBatch();

    }

    public void resume() {
        GL10 gl = graphics.getGL();
        // The viewport covers the whole surface, and the orthographic projection maps it to 0–80
        // across and 0–48 up. Every coordinate in present is in these units.
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();


        // Texturing and source-alpha blending must be on, or the sprites would draw without their
        // transparency.
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.SHOW_MAIN);

        // present begins its first batch with Assets.blackRound, so that texture is loaded here if
        // it is still missing.
        if (Assets.blackRound == null) Assets.loadRound(game);

    }

    public void pause() {
    }

    public void dispose() {
        PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.HIDE_MAIN);

        // Before leaving, this makes sure Assets.blackBg is loaded.
        if (Assets.blackBg == null) Assets.loadBlack(game);
    }

    @Override
    public boolean back() {
        return false;
    }
}
