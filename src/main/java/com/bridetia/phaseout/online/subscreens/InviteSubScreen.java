/*
 * Overlay on the create-game screen that offers three ways to challenge another player: by
 * username, by email or against a random opponent. The constructor reads the current user from the
 * cache and, if none is there, asks the user service for it in the background. update converts
 * each touch to world coordinates. On a button click it plays a sound, starts the matching action
 * on the game UI or the parent CreateGameScreen and clears the parent's inviting flag. While
 * unLinked is set, linkScreen gets the updates and is drawn above the buttons.
 */
package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteSubScreen extends SubScreen {
    Camera2D converter;
    Vector2 touchpoint;
    Button2 username;
    Button2 email;
    Button2 random;
    boolean pending;
    ConfirmScreen linkScreen;
    /**
     * When true, update hands each frame to linkScreen and skips the invite buttons.
     */
    public boolean unLinked;
    /**
     * Filled from the cache or, later, from the me() response; it can still be null between
     * construction and that reply.
     */
    private User user;

    public InviteSubScreen(Screen screen, SpriteBatcher batcher) {
        super(screen, batcher);
        converter = new Camera2D(game.getGraphics(), PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        // All three buttons use the same bar sprite for both states; the pressed look comes from
        // the tint drawn in present.
        username = new RectButton(40,36,40,7,Assets.bar,Assets.bar);
        email = new RectButton(40,26,40,7,Assets.bar,Assets.bar);
        random = new RectButton(40,16,40,7,Assets.bar,Assets.bar);
        UserService service = ((PhaseOutGame)game).getRetrofit().create(UserService.class);
        user = User.getCachedCurrentUser(game);
        // With no cached user, it is requested asynchronously. The callback assigns user only on a
        // successful response, so it stays null after an error status or a failure.
        if (user == null) {
            Callback<User> userCallback = new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        user = response.body();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    t.printStackTrace();
                }
            };
            service.me().enqueue(userCallback);
        }
    }

    @Override
    public void update(float deltaTime) {
        // Returning here keeps touches from reaching the invite buttons while linkScreen is
        // active.
        if(unLinked){
            linkScreen.update(deltaTime);
            return;
        }
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();

        for(int i = 0; i < touchEvents.size(); i++){
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x,event.y);
            converter.touchToWorld(touchpoint);
            // The buttons are checked in else-if order, so one event triggers at most one action,
            // and each action also sets the parent's inviting flag to false.
            if(username.isClicked(event,touchpoint)){
                Assets.playSound(Assets.click);
                ((PhaseOutGame) game).ui.inviteUsername((CreateGameScreen)screen);
                ((CreateGameScreen)screen).inviting = false;
            }else if(email.isClicked(event,touchpoint)){
                Assets.playSound(Assets.click);
                ((PhaseOutGame) game).ui.inviteEmail((CreateGameScreen)screen);
                ((CreateGameScreen)screen).inviting = false;
            }else if(random.isClicked(event,touchpoint)){
                Assets.playSound(Assets.click);
                ((CreateGameScreen) screen).addRandomPlayer();
                ((CreateGameScreen)screen).inviting = false;
            }
        }
    }

    @Override
    public void present(float deltaTime){
        batcher.beginBatch(Assets.buttonAtlas);
        // Black at 80% alpha over the whole screen dims the create-game screen beneath.
        batcher.drawSprite(40,24,100,60,Assets.bar,new float[]{0,0,0,.8f});
        Assets.font.drawText(batcher,"CHALLENGE PLAYER",40,45,3.5f,Font.ALIGN_CENTER);
        batcher.drawSprite(username.getX(), username.getY(), username.getWidth(),username.getHeight(),username.region);
        Assets.font.drawText(batcher,"CHALLENGE BY USERNAME",username.getX(), username.getY(),2,.3f,.3f,.3f,1,Font.ALIGN_CENTER);
        // A pressed button gets a dark, translucent copy of its sprite drawn on top as press
        // feedback.
        if(username.isPressed) batcher.drawSprite(username.getX(), username.getY(), username.getWidth(),username.getHeight(),username.region,new float[]{.1f,.1f,.1f,.3f});
        batcher.drawSprite(email.getX(), email.getY(), email.getWidth(),email.getHeight(),email.region);
        Assets.font.drawText(batcher,"CHALLENGE BY EMAIL",email.getX(), email.getY(),2,.3f,.3f,.3f,1,Font.ALIGN_CENTER);
        if(email.isPressed) batcher.drawSprite(email.getX(), email.getY(), email.getWidth(),email.getHeight(),email.region,new float[]{.1f,.1f,.1f,.3f});
        batcher.drawSprite(random.getX(), random.getY(), random.getWidth(),random.getHeight(),random.region);
        Assets.font.drawText(batcher,"CHALLENGE RANDOM PLAYER",random.getX(), random.getY(),2,.3f,.3f,.3f,1,Font.ALIGN_CENTER);
        if(random.isPressed) batcher.drawSprite(random.getX(), random.getY(), random.getWidth(),random.getHeight(),random.region,new float[]{.1f,.1f,.1f,.3f});
        batcher.endBatch();
        // linkScreen is drawn after the buttons so it covers them.
        if(unLinked){
            linkScreen.present(deltaTime);
        }
    }
}
