/*
 * Lets the player load a saved custom game mode, or start a new one, as an overlay on the
 * create-game screen. Each update converts touches to world coordinates through the camera and
 * checks them against the cancel, create and per-slot load buttons. present draws the same slots
 * from gameState. A slot whose options pass checkOptions is handed to the parent CreateGameScreen
 * with a label. A slot that fails is cleared and switches state to 1, which shows errorScreen
 * until confirm sets state back to 0.
 */
package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Confirmable;
import com.bridetia.phaseout.CustomRulesScreen;
import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.InfoSubScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

import java.util.List;

public class CustomLoadSubScreen extends SubScreen implements Confirmable {
    Camera2D converter;
    Vector2 touchpoint;
    GameState gameState;
    InfoSubScreen errorScreen;
    Button2 create;
    Button2 cancel;
    RectArray load;
    /**
     * 0 means the slot list takes input; 1 means the mode error overlay is shown and receives all
     * updates instead.
     */
    public int state;

    public CustomLoadSubScreen(CreateGameScreen screen, SpriteBatcher batcher) {
        super(screen, batcher);
        Graphics g = game.getGraphics();
        converter = new Camera2D(g, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        gameState = game.getState();
        errorScreen = new InfoSubScreen(this, this.batcher, game.getString(R.string.mode_error));
        errorScreen.setDimensions(44, 28);
        create = new RectButton(31,6,25,5, Assets.blueButton, Assets.bluePushed);
        cancel = new RectButton(52,6,13,5, Assets.redButton,Assets.redPushed);
        load = new RectArray(60,35.5f,9,4.5f,0,-5.7f,5,Assets.greenButton,Assets.greenPushed);
        state = 0;


    }

    @Override
    public void update(float deltaTime) {
        // While the error overlay is up, touches go only to it, so no slot can be loaded until
        // confirm resets state.
        if(state == 1) errorScreen.update(deltaTime);
        else {
            List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
            for (int i = 0; i < touchEvents.size(); i++) {
                InputEvents.TouchEvent event = touchEvents.get(i);
                touchpoint.set(event.x, event.y);
                converter.touchToWorld(touchpoint);
                if (cancel.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);
                    cancel();
                } else if (create.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);
                    game.setScreen(new CustomRulesScreen(game,(CreateGameScreen)screen));
                }
                // Every index advances the array's bounds, whether the slot is saved or not, so
                // slot j's hit area stays lined up with oSaved[j] and names[j]. resetBounds after
                // the loop starts the next event from the first slot again.
                for (int j = 0; j < load.getSize(); j++) {
                    if (gameState.oSaved[j]) {
                        if (load.isClicked(event, touchpoint, j)) {
                            Assets.playSound(Assets.click);
                            GameOptions options = gameState.loadOptions(j);
                            if(checkOptions(options)) {
                                // Long names are shortened for the label: a 20-character name
                                // keeps its first 13 characters, while a name of 12 or fewer is
                                // used whole.
                                if (gameState.names[j].length() > 12) ((CreateGameScreen) screen).label = gameState.names[j].substring(0, 13);
                                else ((CreateGameScreen) screen).label = gameState.names[j];
                                ((CreateGameScreen) screen).setOptions(options);
                            }else{
                                // A slot whose options fail the check is wiped from storage, and
                                // the error overlay takes over.
                                state = 1;
                                gameState.clearOptions(j);
                            }
                        }
                    }
                    load.updateBounds();
                }
                load.resetBounds();
            }
        }
    }

    /**
     * Puts the parent screen back to the classic setup: rules state 0, config type 0, the classic
     * label and the custom flag cleared. This subscreen's own state is left unchanged.
     */
    public void cancel(){
        ((CreateGameScreen)screen).rules.setState(0);
        ((CreateGameScreen)screen).configType = 0;
        ((CreateGameScreen)screen).label = "CLASSIC MODE";
        ((CreateGameScreen)screen).custom = false;
    }

    /**
     * Rejects the options when any phase has a null first contract; an empty phase list passes.
     */
    public boolean checkOptions(GameOptions options){
        for(int i = 0; i < options.phases.size(); i++){
            if(options.phases.get(i).contract1 == null) return false;
        }
        return true;
    }

    @Override
    public void present(float deltaTime){
        batcher.beginBatch(Assets.blueBox);
        // Black at 70% alpha over the whole screen dims what lies behind the dialog box.
        batcher.drawSprite(40,24,100,60,Assets.boxRegion,new float[]{0,0,0,.7f});
        batcher.drawSprite(39,24,65,43,Assets.boxRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher,"SAVED GAME MODES",40,41.5f,3.5f,Font.ALIGN_CENTER);
        // Mirrors the walk in update so each drawn row sits where its button is hit-tested. Empty
        // slots are drawn greyed with grey LOAD text, and update ignores clicks on them.
        for(int i = 0; i < load.getSize(); i++){
            if(gameState.oSaved[i]) {
                Assets.font.drawText(batcher,(i+1)+". "+gameState.names[i],14,load.getY(),2.5f,Font.ALIGN_LEFT);
                batcher.drawSprite(load.getX()-.6f,load.getY()-.6f,load.getWidth()*1.07f,load.getHeight()*1.176f,Assets.shadow);
                batcher.drawSprite(load.getX(),load.getY(),load.getWidth(),load.getHeight(),load.getRegion(i));
                Assets.font.drawText(batcher, "LOAD",load.getX(),load.getY(),.5f*load.getHeight(),Font.ALIGN_CENTER);
            }else{
                Assets.font.drawText(batcher,(i+1)+". (EMPTY)",14,load.getY(),2.5f,Font.ALIGN_LEFT);
                batcher.drawSprite(load.getX()-.6f,load.getY()-.6f,load.getWidth()*1.07f,load.getHeight()*1.176f,Assets.shadow);
                batcher.drawSprite(load.getX(),load.getY(),load.getWidth(),load.getHeight(),load.getRegion(i),new float[]{.4f,.4f,.4f,1});
                Assets.font.drawText(batcher, "LOAD",load.getX(),load.getY(),.5f*load.getHeight(),.5f,.5f,.5f,1,Font.ALIGN_CENTER);
            }
            load.updateBounds();
        }
        load.resetBounds();
        batcher.drawSprite(create.getX(),create.getY(),create.getWidth(),create.getHeight(),create.region);
        Assets.font.drawText(batcher,"CREATE NEW MODE",create.getX(),create.getY(),create.getHeight()*.43f, Font.ALIGN_CENTER);
        batcher.drawSprite(cancel.getX(),cancel.getY(),cancel.getWidth(),cancel.getHeight(),cancel.region);
        Assets.font.drawText(batcher,"CANCEL",cancel.getX(),cancel.getY(),cancel.getHeight()*.5f, Font.ALIGN_CENTER);
        batcher.endBatch();
        // The error overlay is drawn last so it sits above the slot list.
        if(state == 1){
            errorScreen.present(deltaTime);
        }
    }

    @Override
    public void setState(int i){
        state = i;
    }

    @Override
    public void confirm() {
        setState(0);
    }
}
