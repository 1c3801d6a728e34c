/*
 * Shows the online login menu and starts each sign-in path. Four buttons (username login, Facebook
 * login, create account, privacy policy) are drawn in an 80x48 world, and `update` hit-tests them
 * after converting each touch. Username login and sign-up go to the game's UI helper. Facebook
 * login opens a progress dialog, gets a Facebook access token, trades it for a server login
 * through Retrofit, and then either asks for a username or calls `success`. `success` clears the
 * game cache and moves to the logged-in screen, and `resume` must set up the GL projection and
 * blending before `present` draws anything.
 */
package com.bridetia.phaseout.online.screens;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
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
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.MainMenuScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.UIUtils;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.ParseHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no login state of its own; each path starts from a click in `update`, and results arrive
 * later through callbacks.
 */
public class LoginScreen extends Screen {
    Graphics graphics;
    SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;
    /**
     * Replaced on every `update` with the touch events gathered since the last frame.
     */
    List<InputEvents.TouchEvent> touchevents;

    /**
     * All buttons share x = 40, the middle of the 80-unit-wide view, so they form one centred
     * column stacked at y 42, 32, 22 and 14.
     */
    Button2 signIn;
    Button2 facebook;
    Button2 signUp;
    ParseHelper helper;
    /**
     * Built with null regions, so it is drawn as blue text with an underline rather than as a bar
     * sprite.
     */
    private Button2 privacyPolicy;

    public LoginScreen(Game game) {
        super(game);
        graphics = game.getGraphics();
        touchpoint = new Vector2();
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        batcher = new SpriteBatcher(graphics, 200, true);
        PhaseOutGame g = (PhaseOutGame) game;
        // Kept for `success`, which refreshes achievements through it.
        this.helper = g.parseHelper;
        signIn = new RectButton(40, 42, 40, 7, Assets.bar, Assets.bar);
        facebook = new RectButton(40, 32, 40, 7, Assets.bar, Assets.bar);
        signUp = new RectButton(40, 22, 30, 7, Assets.bar, Assets.bar);
        privacyPolicy = new RectButton(40, 14, 30, 5, null, null);

        // The update check runs once, when the screen is built, and the prompt is shown only if it
        // reports an update.
        if (g.checkForUpdates()) g.ui.promptUpdate();
    }


    @Override
    public void update(float deltaTime) {
        touchevents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchevents.size(); i++) {
            InputEvents.TouchEvent event = touchevents.get(i);
            touchpoint.set(event.x, event.y);
            // Turns screen pixels into world units so the hit tests compare against the same
            // coordinates the buttons are drawn in.
            converter.touchToWorld(touchpoint);

            // The else-if chain lets one touch event trigger at most one button, checked from the
            // top button down.
            if (signIn.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                logIn();
            } else if (facebook.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                logInFacebook();
            } else if (signUp.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                signUp();
            } else if (privacyPolicy.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                goToPrivacyPolicy();
            }
        }
    }

    /**
     * Passes this screen to the UI helper, which receives a reference to it.
     */
    private void logIn() {
        ((PhaseOutGame) game).ui.logIn(this);
    }

    private void logInFacebook() {
        // Runs on the Android UI thread because it shows a dialog and starts the Facebook login
        // activity.
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every way out of the callback below hides this dialog: cancel, error, server
                // response or network failure.
                UIUtils.progress.show();
                final FacebookCallback<LoginResult> cb = new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        final AccessToken token = loginResult.getAccessToken();
                        // Sends the Facebook access token string to the account service for a
                        // server-side login.
                        final Call<AccountService.LoginResponse> call = ((PhaseOutGame) game).getRetrofit().create
                                (AccountService.class).logInFacebook(token.getToken());
                        // Asynchronous: the screen keeps running, and only one of the two
                        // callbacks below handles the outcome.
                        call.enqueue(new Callback<AccountService.LoginResponse>() {
                            @Override
                            public void onResponse(Call<AccountService.LoginResponse> call,
                                    Response<AccountService.LoginResponse> response) {
                                UIUtils.progress.dismiss();
                                if (response.isSuccessful()) {
                                    User user = response.body().getUser();
                                    // An empty username means the account has none yet, so the
                                    // user is asked to pick one, with the Facebook name offered as
                                    // the suggestion, instead of going straight to `success`.
                                    if (TextUtils.isEmpty(user.getUserName())) {
                                        ((PhaseOutGame) game).ui.setUsername(true, user.getFacebookName(), LoginScreen.this);
                                    } else {
                                        success();
                                    }
                                } else {
                                    ((PhaseOutGame) game).ui.networkError();
                                }
                            }

                            @Override
                            public void onFailure(Call<AccountService.LoginResponse> call, Throwable t) {
                                t.printStackTrace();
                                UIUtils.progress.dismiss();
                                ((PhaseOutGame) game).ui.networkError();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        UIUtils.progress.dismiss();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                        UIUtils.progress.dismiss();
                        ((PhaseOutGame) game).ui.networkError();
                    }
                };
                ((PhaseOutGame) game).registerOneShotFbCallback(cb);

                // The read permissions come from a resource array, so they can change without
                // editing this code.
                String[] permissions = game.getResources().getStringArray(R
                        .array.facebook_permissions);
                List<String> list = Arrays.asList(permissions);

                LoginManager.getInstance().logInWithReadPermissions(game, list);
            }
        });
    }

    private void logInTwitter() {
        game.runOnUiThread(() -> {
            String msg = game.getString(R.string.twitter_login_not_supported);
            SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openSupportEmail();
                }
            };
            int idx = msg.indexOf("contact@support.example");
            ssb.setSpan(span, idx, idx + "contact@support.example".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AlertDialog dialog = new AlertDialog.Builder(game)
                    .setTitle(R.string.not_supported)
                    .setMessage(ssb)
                    .setPositiveButton("Ok", (dialog1, which) -> dialog1.dismiss())
                    .show();

            TextView msgView = dialog.findViewById(android.R.id.message);
            msgView.setMovementMethod(LinkMovementMethod.getInstance());
        });
    }

    private void openSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Login Support");
        try {
            game.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(game, "There are no email clients installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void signUp() {
        ((PhaseOutGame) game).ui.signUp(this);
    }

    private void goToPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://support.example/privacy-policy"));
        game.startActivity(intent);
    }

    /**
     * Called when a login has fully completed, including from this screen's own Facebook path.
     */
    public void success() {
        // Clears the shared cache first, so nothing stored before this login carries into the
        // logged-in screen.
        GameCache.getInstance((PhaseOutGame) game).clear();
        // Achievements are refreshed only when the offline-mode resource flag is set.
        if (game.getResources().getBoolean(R.bool.offline_enabled)) {
            helper.refreshAchievements();
        }
        game.postScreen(new LoggedInScreen(game));
    }

    @Override
    public void present(float deltaTime) {
        // Draws two batches: the full-view background with its own texture, then every button and
        // its text from the button atlas.
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);
        //log in with username
        batcher.drawSprite(signIn.getX(), signIn.getY(), signIn.getWidth(), signIn.getHeight(),
                signIn.region);
        // A button's label is drawn at the button's centre; the 0.3 grey comes from the RGBA
        // arguments.
        Assets.font.drawText(batcher, "LOG IN WITH USERNAME", signIn.getX(), signIn.getY(), 2,
                0.3f, 0.3f, 0.3f, 1, Font.ALIGN_CENTER);
        // A pressed button gets a second copy of its sprite on top, tinted dark at 30% alpha,
        // which shades it.
        if (signIn.isPressed) {
            batcher.drawSprite(signIn.getX(), signIn.getY(), signIn.getWidth(), signIn.getHeight(),
                    signIn.region, new float[] { 0.1f, 0.1f, 0.1f, 0.3f });
        }

        //log in with Facebook
        batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(),
                facebook.region);
        Assets.font.drawText(batcher, "LOG IN VIA FACEBOOK", facebook.getX(), facebook.getY(), 2,
                0.3f, 0.3f, 0.3f, 1, Font.ALIGN_CENTER);
        // Places the badge from the button's left edge: with x 40 and width 40 that edge is 20, so
        // the blue square is at 23.5 and the logo at 24.06.
        float x = 3.5f + (facebook.getX() - facebook.getWidth() / 2);
        batcher.drawSprite(x, facebook.getY(), 4, 4, Assets.smallBar,
                new float[]{Colors.FACEBOOK[0], Colors.FACEBOOK[1], Colors.FACEBOOK[2], 1});
        x = facebook.getX() - facebook.getWidth() / 2 + 4.06f;
        batcher.drawSprite(x, facebook.getY(), 1.3f, 2.8f, Assets.facebook);

        if (facebook.isPressed) {
            batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(),
                    facebook.region, new float[] { 0.1f, 0.1f, 0.1f, 0.3f });
        }
        //create an account
        batcher.drawSprite(signUp.getX(), signUp.getY(), signUp.getWidth(), signUp.getHeight(),
                signUp.region);
        Assets.font.drawText(batcher, "CREATE AN ACCOUNT", signUp.getX(), signUp.getY(), 2, 0.3f,
                0.3f, 0.3f, 1, Font.ALIGN_CENTER);
        if (signUp
                .isPressed) {
            batcher.drawSprite(signUp.getX(), signUp.getY(), signUp.getWidth(), signUp.getHeight(),
                    signUp.region, new float[] { 0.1f, 0.1f, 0.1f, 0.3f });
        }

        //privacy policy
        float alpha = 1;
        // Pressing the privacy link dims its text and underline from alpha 1 to 0.7 instead of
        // drawing an overlay.
        if (privacyPolicy.isPressed) alpha = 0.7f;
        Assets.font.drawText(batcher, "PRIVACY POLICY", privacyPolicy.getX(), privacyPolicy.getY(),
                1.5f, 0.24f, 0.51f, 0.85f, alpha, Font.ALIGN_CENTER);
        // Draws the underline 1 unit below the text, 15 units wide and 0.3 thick, in the same blue
        // and alpha.
        batcher.drawSprite(privacyPolicy.getX(), privacyPolicy.getY() - 1, 15, 0.3f, Assets.bar,
                new float[] { 0.24f, 0.51f, 0.85f, alpha });

        batcher.endBatch();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Sets an orthographic projection of 0..80 by 0..48 that matches the world coordinates
        // used in `present` and by the touch conversion.
        GL10 gl = graphics.getGL();
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Alpha blending is needed for the translucent pressed overlays and the dimmed privacy
        // link.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Reloads the black background only when its texture reference is null.
        if (Assets.blackBg == null) Assets.loadBlack(game);
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean back() {
        // With offline mode enabled, back goes to the main menu and is consumed; otherwise it
        // returns false and is not consumed here.
        if (game.getResources().getBoolean(R.bool.offline_enabled)) {
            game.postScreen(new MainMenuScreen(game));
            return true;
        }
        return false;
    }
}
