/*
 * Pause menu for an online match. It adds a RESIGN button to the base pause screen, relabels quit
 * as MENU and moves the rules control. Two modal overlays sit on top: a resign confirmation and a
 * "can't resign" message, flagged by confirming and error. While either is up, it alone receives
 * updates and is drawn last. Confirming sends a resign request for the current game, and a
 * successful reply is cached and leads to the stats screen, shown after the ad screen when the
 * game screen provides one.
 */
package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PauseScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.screens.AdScreen;
import com.bridetia.phaseout.online.screens.OnlineGameScreen;
import com.bridetia.phaseout.online.screens.OnlineStatsScreen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlinePauseScreen extends PauseScreen {
    Button2 resign;
    /**
     * Taken from the game screen; when it is null, the stats screen is posted directly.
     */
    AdScreen ad;
    public boolean confirming;
    ConfirmScreen confirm;
    MessageSubScreen errorMessage;
    public boolean error;

    public OnlinePauseScreen(Screen screen, SpriteBatcher batcher) {
        super(screen, batcher);
        quitLabel = "MENU";
        resign = new RectButton(52,2.5f,15,5, Assets.blueButton,Assets.bluePushed);
        // Moves the inherited rules control onto the resign button's row at y 2.5.
        rules.set(30,2.5f);
        OnlineGameScreen gameScreen = (OnlineGameScreen)screen;
        ad = gameScreen.getAd();
        confirm = new ConfirmScreen(this,batcher) {
            @Override
            public void confirm() {
                Assets.playSound(Assets.click);
                ((PhaseOutGame)game).ui.loadStart();
                GameService service = ((PhaseOutGame)game).getRetrofit().create(GameService.class);
                Callback<Game> gameCallback = new Callback<Game>() {
                    @Override
                    public void onResponse(Call<Game> call, Response<Game> response) {
                        ((PhaseOutGame)game).ui.loadFinish();
                        // A non-success status shows the network error instead of leaving the
                        // menu.
                        if(response.isSuccessful()){
                            Game resigned = response.body();
                            // Records the resigned game in the shared cache; the stats screen is
                            // then built from the same response body.
                            GameCache.getInstance(((PhaseOutGame)game)).resignedGame(resigned);
                            if (OnlinePauseScreen.this.ad != null) {
                                // The ad screen is given the stats screen to show next and is
                                // marked inactive, then posted.
                                OnlinePauseScreen.this.ad.show(new OnlineStatsScreen(game,resigned));
                                OnlinePauseScreen.this.ad.isActive = false;
                                game.postScreen(OnlinePauseScreen.this.ad);
                            } else {
                                game.postScreen(new OnlineStatsScreen(game,resigned));
                            }
                        }else{
                            ((PhaseOutGame)game).ui.networkError();
                        }
                    }

                    @Override
                    public void onFailure(Call<Game> call, Throwable t) {
                        t.printStackTrace();
                        ((PhaseOutGame)game).ui.loadFinish();
                        ((PhaseOutGame)game).ui.networkError();
                    }
                };
                // The request targets the id of the game model held by the game screen; Retrofit's
                // enqueue runs the callbacks after the call completes, not inside confirm.
                service.resign(gameScreen.getGameModel().getId()).enqueue(gameCallback);
            }

            @Override
            public void cancel() {
                Assets.playSound(Assets.click);
                // Only clears the flag, which hides the dialog and returns input to the pause
                // menu.
                OnlinePauseScreen.this.confirming = false;
            }
        }.dropShadow(true).setTitle("RESIGN?").setBody("ARE YOU SURE YOU WANT TO FORFEIT THIS MATCH?").setBodyPos(30).setHeight(30).setWidth(50);
        errorMessage = new MessageSubScreen(this,batcher){
            @Override
            public void dismiss() {
                Assets.playSound(Assets.click);
                OnlinePauseScreen.this.error = false;
            }
        }.setTitle("CAN'T RESIGN").setBody("IT LOOKS LIKE THE FINAL MOVE OF THE GAME HAS ALREADY BEEN PLAYED").dropShadow(true).setBodyPos(30.5f).setHeight(30).setWidth(48);
    }

    @Override
    public void update(float deltaTime){
        // The confirm dialog takes precedence over the error message, and each blocks the base
        // pause menu's input.
        if(confirming){
            confirm.update(deltaTime);
            return;
        }
        if(error){
            errorMessage.update(deltaTime);
            return;
        }
        super.update(deltaTime);
        // Uses the touch list and converter inherited from PauseScreen after super.update has run;
        // touchevents itself is not fetched here.
        for(InputEvents.TouchEvent event : touchevents){
            touchpoint.set(event.x,event.y);
            converter.touchToWorld(touchpoint);

            if(resign.isClicked(event,touchpoint)){
                Assets.playSound(Assets.click);
                confirming = true;
            }
        }
    }

    @Override
    public void present(float deltaTime){
        // The base menu is drawn first, then at most one overlay, so the active dialog appears
        // above the buttons.
        super.present(deltaTime);
        if(confirming){
            confirm.present(deltaTime);
        }
        else if(error){
            errorMessage.present(deltaTime);
        }
    }

    @Override
    public void drawButtons() {
        // The base buttons are drawn first, then resign, with its label scaled to half the button
        // height.
        super.drawButtons();
        batcher.drawSprite(resign.getX(), resign.getY(), resign.getWidth(), resign.getHeight(), resign.region);
        Assets.font.drawText(batcher,"RESIGN",resign.getX(), resign.getY(), resign.getHeight()*.5f, Font.ALIGN_CENTER);
    }
}
