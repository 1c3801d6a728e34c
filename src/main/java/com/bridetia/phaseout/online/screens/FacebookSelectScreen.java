/*
 * Lets the player pick a Facebook friend to invite to the game being set up on a CreateGameScreen.
 * The constructor starts a Facebook login on the UI thread; on success a friends request fills the
 * scroller, and on cancel or error the player is sent back to the create screen. A tap on a friend
 * comes back through selectPlayer, which looks the friend up on the game's server and hands the
 * user to CreateGameScreen.addPlayer before returning there. Until the friends list arrives,
 * touches reach only the back button and a waiting message is shown.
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
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.ui.FriendScroller;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The player's Facebook friends who play, fetched through a Facebook login; the one tapped is
 * looked up by Facebook id and invited to the game being created.
 */
public class FacebookSelectScreen extends Screen {
    Graphics graphics;
    public SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;
    Button2 back;
    FriendScroller scroller;
    /**
     * The screen being set up; back and a successful pick both return to this same instance, so
     * its rules and seats carry over.
     */
    CreateGameScreen createScreen;

    public FacebookSelectScreen(Game game, final CreateGameScreen createScreen) {
        super(game);
        this.createScreen = createScreen;
        graphics = game.getGraphics();
        batcher = new SpriteBatcher(graphics, 500, true);
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        back = new RectButton(6, 44.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
        // The scroller's touch tests take its box to stand on the bottom edge of the screen
        scroller = new FriendScroller(game, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT, false, true, 40, 20, 80, 40, this);

        final PhaseOutGame g = (PhaseOutGame) game;
        // The login runs on the UI thread, and the callback is registered before the login starts
        // so the result reaches it.
        game.runOnUiThread(() -> {
            g.registerOneShotFbCallback(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    GraphRequest.newMyFriendsRequest(result.getAccessToken(), (objects, response) -> {
                        // A null list means the friends request failed; the player goes back to
                        // the create screen with an error shown.
                        if (objects == null) {
                            g.ui.networkError();
                            g.postScreen(createScreen);
                            return;
                        }
                        List<JSONObject> friends = new ArrayList<>();
                        // Each entry of the reply goes to the scroller in the order it came.
                        for (int i = 0; i < objects.length(); i++)
                            friends.add(objects.optJSONObject(i));
                        scroller.initialize(friends);
                    }).executeAsync();
                }

                @Override
                public void onCancel() {
                    // A cancelled login goes back without an error message.
                    g.postScreen(createScreen);
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    g.ui.networkError();
                    g.postScreen(createScreen);
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(g,
                    Arrays.asList(g.getResources().getStringArray(R.array.facebook_permissions)));
        });
    }

    /**
     * Called by the scroller with the friend tapped; screenName is only given for Twitter friends.
     */
    public void selectPlayer(String id, String name, String screenName) {
        final PhaseOutGame g = (PhaseOutGame) game;
        UserService service = g.getRetrofit().create(UserService.class);
        // A non-null screenName picks the Twitter lookup, otherwise the id is taken as a Facebook
        // id; the forced load is ended on the success, error and failure paths alike.
        g.ui.forceLoad();
        (screenName == null ? service.getByFacebook(id) : service.getByTwitter(id)).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                g.ui.forceLoadFinish();
                if (response.isSuccessful()) {
                    // addPlayer can still turn the user away (the creator, someone already seated,
                    // or a full game, which raises its message); the screen switches back either
                    // way.
                    createScreen.addPlayer(response.body());
                    g.postScreen(createScreen);
                } else {
                    // On an error status the player stays here and can tap another friend.
                    g.ui.networkError();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();
                g.ui.forceLoadFinish();
                g.ui.networkError();
            }
        });
    }

    @Override
    public void update(float deltaTime) {
        // The scroller has no rows to walk until the friends list is in
        boolean ready = scroller.initialized;
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // Reading initialized once per frame keeps dispatch and update acting on the same
            // answer even if the list arrives midway.
            if (ready)
                scroller.dispatch(event, touchpoint, deltaTime);
            // Back is tested even before the list arrives, so the player can leave while the login
            // or request is still pending.
            if (back.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                back();
            }
        }
        if (ready)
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
        Assets.font.drawText(batcher, "FACEBOOK FRIENDS", 40, 44.5f, 3.5f, Font.ALIGN_CENTER);
        // The waiting text shows until the scroller has its list.
        if (!scroller.initialized)
            Assets.font.drawText(batcher, game.getString(R.string.friend_get).toUpperCase(), 40, 24, 2.5f, Font.ALIGN_CENTER);
        Assets.drawShadowed(batcher, back, "BACK");
        batcher.endBatch();
        // The scroller draws after this batch ends, over the background and title.
        scroller.present();
    }

    @Override
    public void resume() {
        NewGameScreen.setWorld(game);
        // The shared world is set up before the scroller resumes.
        scroller.resume();
    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
        // The scroller's resources are released together with the screen.
        scroller.destroy();
    }

    @Override
    public boolean back() {
        game.setScreen(createScreen);
        return true;
    }
}
