/*
 * Shows the custom mode menu and turns taps into screen changes. CREATE NEW MODE opens the rules
 * screen on a custom preset, SAVED MODES opens the saved list, and BACK returns to the play menu.
 * Each touch is mapped from screen pixels to the 80 x 48 world before it is tested. present draws
 * the background batch before the button batch, since each batch binds one texture.
 */
package com.bridetia.phaseout;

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

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The custom mode menu: make a new mode, or open the saved ones.
 */
public class CustomGameScreen extends Screen {
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	/**
	 * Each button is made from a centre, a size in world units and its normal and pushed regions.
	 */
	Button2 create, saved, back;

	public CustomGameScreen(Game game) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		// Converts touch pixels into the 80 x 48 world; touchpoint is one vector, reused for each
		// event.
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(graphics, 200, true);
		create = new RectButton(40, 29, 30, 5.6f, Assets.greenButton, Assets.greenPushed);
		saved = new RectButton(40, 20, 30, 5.6f, Assets.blueButton, Assets.bluePushed);
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			// The else-if chain lets a single event trigger at most one button.
			if (create.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// This rules screen gets no createGameScreen, so its back and the last stage page
				// lead to the offline screens.
				game.setScreen(new CustomRulesScreen(game, PlayScreen.preset(GameOptions.CUSTOM)));
			} else if (saved.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new CustomLoadScreen(game));
			} else if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blackBg);
		// bgRegion is 0,0 to 800,480 of whichever background was loaded last, and every background
		// shares that layout, so it also fits blackBg.
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "CUSTOM GAME", 40, 43, 3.5f, Font.ALIGN_CENTER);
		Assets.drawShadowed(batcher, create, "CREATE NEW MODE");
		Assets.drawShadowed(batcher, saved, "SAVED MODES");
		Assets.drawShadowed(batcher, back, "BACK");
		batcher.endBatch();
	}

	@Override
	public void resume() {
		Assets.setWorld(game);
	}

	@Override
	public boolean back() {
		// Both the BACK button and the back key lead to the play menu.
		game.setScreen(new PlayScreen(game));
		return true;
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}
}
