/*
 * Shows the saved game-mode slots, each with a LOAD and an EDIT button, plus a BACK button.
 * update() maps touches into the 80x48 world space and opens the player-count screen or the rules
 * editor for a saved slot. A slot whose options fail checkOptions switches the screen into an
 * error state instead. In that state, update() only forwards to the error sub-screen, and
 * present() draws it over the list. confirm() and back() return to the normal state.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CustomLoadScreen extends Screen implements Confirmable{
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	GameState gameState;
	Button2 back;
	RectArray load, edit;
	/**
	 * 0 means the slot list takes input; 1 means the error sub-screen is showing and owns the
	 * update cycle.
	 */
	int state;
	InfoSubScreen errorScreen;
	List <TouchEvent> touchevents;
	
	public CustomLoadScreen(Game game) {
		super(game);
		graphics = this.game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(graphics,400, true);
		gameState = this.game.getState();
		
		errorScreen = new InfoSubScreen(this,batcher,this.game.getString(R.string.mode_error));
		errorScreen.setDimensions(44, 28);
		
		back = new RectButton(6,2.5f,10,5,Assets.blueButton,Assets.bluePushed);
		// Each array is a column of per-slot buttons. The loops below advance it with updateBounds
		// after every slot and rewind it with resetBounds, so getX, getY and isClicked always
		// refer to the current slot.
		load = new RectArray(50,37,9,4.5f,0,-7,5,Assets.greenButton,Assets.greenPushed);
		edit = new RectArray(65,37,9,4.5f,0,-7,5,Assets.blueButton,Assets.bluePushed);
		
		state = 0;
	}

	@Override
	public void update(float dT) {
		// While the error is showing, touch events are not read here at all, so the slot buttons
		// cannot be pressed behind it.
		if(state == 1){
			errorScreen.update(dT);
			return;
		}
		touchevents = game.getInput().getTouchEvents();

		for (int i = 0; i < touchevents.size(); i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);

			if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}

			for (int j = 0; j < load.getSize(); j++) {
				// Slots with no saved options ignore taps, matching the greyed buttons drawn in
				// present().
				if(gameState.oSaved[j]){
					if (load.isClicked(event, touchpoint, j)) {
						Assets.playSound(Assets.click);
						GameOptions loaded = gameState.loadOptions(j);
						// Loading keeps the slot number as stored, unlike editing below, which
						// sets it so the rules editor can save back into the same slot.
						if(checkOptions(loaded)){
							game.setScreen(new PlayerNumberScreen(game, loaded, 4));
						}else{
							// The broken mode is cleared from storage, so the user is not offered
							// it again, and the error sub-screen is shown.
							state = 1;	// error: rule needed
							gameState.clearOptions(j);
						}
					} else if (edit.isClicked(event, touchpoint, j)) {
						Assets.playSound(Assets.click);
						// We want to keep the slot (have 1-5, not 0-4)
						GameOptions loaded = gameState.loadOptions(j);
						loaded.slot = j+1;
						if(checkOptions(loaded)){
							game.setScreen(new CustomRulesScreen(game, loaded));
						}else{
							state = 1;	// error: rule needed
							gameState.clearOptions(j);
						}
					}
				}
				// This must run for every slot, pressed or not, or the bounds of later slots would
				// line up with the wrong index.
				load.updateBounds();
				edit.updateBounds();
			}
			// Rewinding here lets the next touch event start again from slot 0.
			load.resetBounds();
			edit.resetBounds();
		}
	}
	
	/** Utility method to make sure that the loaded options game-mode has all rules
	 * @param options
	 * @return true if the contracts all exist, false otherwise
	 */
	public boolean checkOptions(GameOptions options){
		// A mode counts as complete only if every phase has a first contract. A mode with no
		// phases passes.
		for(int i=0; i<options.phases.size(); i++){
			if(options.phases.get(i).contract1 == null)
				return false;
		}
		return true;
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// The background goes in its own batch because it uses a different texture from the
		// buttons and text in the next batch.
		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher,"SAVED GAME MODES",40,43,3.5f,Font.ALIGN_CENTER);
		
		// The shadow sprite is shifted down-left and scaled a little larger than the button, so it
		// shows around the edge.
		batcher.drawSprite(back.getX() - 1,
				back.getY() - 1, back.getWidth() * 1.07f,
				back.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(),
				back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(),
				back.getHeight() * .5f, Font.ALIGN_CENTER);
		
		for(int i = 0; i < load.getSize(); i++){
			if(gameState.oSaved[i]){
				Assets.font.drawText(batcher, (i+1)+". "+gameState.names[i], 10, load.getY(),2.5f,Font.ALIGN_LEFT);
				batcher.drawSprite(load.getX() - .6f,
						load.getY() - .6f, load.getWidth() * 1.07f,
						load.getHeight() * 1.176f, Assets.shadow);
				batcher.drawSprite(load.getX(), load.getY(), load.getWidth(),
						load.getHeight(), load.getRegion(i));
				Assets.font.drawText(batcher, "LOAD", load.getX(), load.getY(),
						load.getHeight() * .5f, Font.ALIGN_CENTER);
				batcher.drawSprite(edit.getX() - .6f, edit.getY()
						- .6f, edit.getWidth() * 1.07f,
						edit.getHeight() * 1.176f, Assets.shadow);
				batcher.drawSprite(edit.getX(), edit.getY(),
						edit.getWidth(), edit.getHeight(), edit.getRegion(i));
				Assets.font.drawText(batcher, "EDIT", edit.getX(), edit.getY(),
						edit.getHeight() * .5f, Font.ALIGN_CENTER);
				
			}else{
				Assets.font.drawText(batcher, (i+1)+". (EMPTY)", 10, load.getY(),2.5f,Font.ALIGN_LEFT);
				batcher.drawSprite(load.getX() - .6f,
						load.getY() - .6f, load.getWidth() * 1.07f,
						load.getHeight() * 1.176f, Assets.shadow);
				batcher.drawSprite(load.getX(), load.getY(), load.getWidth(),
						load.getHeight(), load.getRegion(i),new float[]{.4f,.4f,.4f,1f});
				Assets.font.drawText(batcher, "LOAD", load.getX(), load.getY(),
						load.getHeight() * .5f, 0.5f, 0.5f, 0.5f, 1f, Font.ALIGN_CENTER);
				batcher.drawSprite(edit.getX() - .6f, edit.getY()
						- .6f, edit.getWidth() * 1.07f,
						edit.getHeight() * 1.176f, Assets.shadow);
				batcher.drawSprite(edit.getX(), edit.getY(),
						edit.getWidth(), edit.getHeight(), edit.getRegion(i),new float[]{.4f,.4f,.4f,1f});
				Assets.font.drawText(batcher, "EDIT", edit.getX(), edit.getY(),
						edit.getHeight() * .5f, .5f, .5f,.5f, 1f, Font.ALIGN_CENTER);
			}
			// The same advance and rewind as in update(), so each slot's row is drawn at its own
			// position.
			load.updateBounds();
			edit.updateBounds();
		}
		load.resetBounds();
		edit.resetBounds();
		batcher.endBatch();
		// The error sub-screen is drawn after the main batch has ended, so it appears on top of
		// the list.
		if(state == 1){
			errorScreen.present(deltaTime);
		}
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The orthographic projection matches the 80x48 world units used for every coordinate on
		// this screen. Alpha blending lets the shadows and tinted sprites show through.
		gl.glOrthof(0, 80, 0f, 48, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (Assets.blackRect == null)
			Assets.loadRect(game);
	}

	@Override
	public void dispose() {

	}
	
	@Override
	public boolean back(){
		// In the error state, back only dismisses the error and stays on this screen. Both paths
		// report the back press as handled.
		if(state != 0){
			state = 0;
			return true;
		}
		game.setScreen(new CustomGameScreen(game));
		return true;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public void confirm(){
		setState(0);
	}

}
