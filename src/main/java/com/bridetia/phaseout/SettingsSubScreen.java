/*
 * Settings overlay drawn on top of a parent screen: each update turns touches into world
 * coordinates and passes them to the mute button, the speed toggle or OK. The toggle's zero-based
 * state maps to the game state's speed (1 to 3) by adding one, and setLabel turns that speed into
 * the text drawn on the toggle. OK saves the game state and closes the overlay by setting the
 * parent screen, cast to Quittable, to state 0.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggle;

import java.util.List;

public class SettingsSubScreen extends SubScreen {
	Camera2D converter = new Camera2D(game.getGraphics(), PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
	Vector2 touchpoint = new Vector2();
	CircleButton volume = new CircleButton(47, 29, 3.3f, Assets.greenCircle, Assets.greenCirclePushed);
	Button2 ok = new RectButton(52-12, 30-19, 11.5f, 5, Assets.greenButton, Assets.greenPushed);
	RectToggle speed = new RectToggle(52-3, 31-11, 12.5f, 4.5f, 3, Assets.redButton,  Assets.redPushed, 
							Assets.blueButton, Assets.bluePushed);
	String label;
	
	public SettingsSubScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		speed.setRegions(3, Assets.greenButton, Assets.greenPushed);
		// Toggle states are zero-based while speed is one-based, so speed 2 (NORMAL) selects
		// toggle state 1.
		speed.setState(game.getState().speed-1);
		// Filled here so that the first present call already has text for the toggle.
		setLabel();
	}

	@Override
	public void update(float deltaTime) {
		List<TouchEvent> events = game.getInput().getTouchEvents();
		
		for(int i = 0; i < events.size(); i++) {
			TouchEvent e = events.get(i);
			touchpoint.set(e.x, e.y);
			// Buttons are placed in camera world units, so raw touch pixels are converted before
			// hit testing.
			converter.touchToWorld(touchpoint);
			
			// The else-if chain lets one touch event trigger at most one control.
			if(volume.isClicked(e, touchpoint)) {
				game.getState().toggleMute();
				Assets.playSound(Assets.click);
			} else if(speed.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				// Toggle state 2 becomes speed 3, which setLabel then shows as FAST.
				game.getState().setSpeed(speed.getState()+1);
				setLabel();
			} else if(ok.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				// The state is saved before the parent is told to close the overlay.
				game.save(game.getState());
				((Quittable) screen).setState(0);
			}
		}
	}

	/**
	 * Speeds outside 1 to 3 leave the label unchanged, which is still null if no earlier speed
	 * matched.
	 */
	public void setLabel() {
		switch(game.getState().speed) {
			case 1:
				label = "SLOW";
				break;
			case 2:
				label = "NORMAL";
				break;
			case 3:
				label = "FAST";
				break;
		}
	}
	
	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.blueBox);
		// A full-screen black sprite at alpha 0.7 dims the parent screen under the settings box.
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0, 0, 0, 0.7f});
		batcher.drawSprite(40-1, 24, 60-14, 45-12, Assets.boxRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.drawText(batcher, "SETTINGS", 40, 36.5f, 3.5f, Font.ALIGN_CENTER);
		
		Assets.font.drawText(batcher, "SOUND: ", 42, 29, 2.7f, Font.ALIGN_RIGHT);
		Assets.font.drawText(batcher, "GAME SPEED: ", 42, 20, 2.7f, Font.ALIGN_RIGHT);
		
		batcher.drawSprite(volume.getX(), volume.getY(), volume.getWidth(), volume.getHeight(), volume.region);
		batcher.drawSprite(volume.getX() - volume.getWidth()*0.15f, volume.getY(), 5.5f/2, 8.14f/2, Assets.speaker);
		
		// The sound-wave sprite next to the speaker shows only while the static sound flag is on.
		if(GameState.soundEnabled) batcher.drawSprite(volume.getX() + volume.getWidth()*0.2f, volume.getY(), 3.74f/2, 6/2, Assets.sound);
		
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight()*0.5f, Font.ALIGN_CENTER);
		
		batcher.drawSprite(speed.getX(), speed.getY(), speed.getWidth(), speed.getHeight(), speed.getRegion());
		Assets.font.drawText(batcher, label, speed.getX(), speed.getY(), speed.getHeight()*0.5f, Font.ALIGN_CENTER);
		batcher.endBatch();
	}

}
