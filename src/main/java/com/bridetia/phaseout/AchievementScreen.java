/*
 * Shows the scrollable achievements list with a title, the earned count and a back button. Touches
 * are converted into world units and offered first to the back button, then to the scroller;
 * drawing is a background batch, the scroller's own drawing, then a batch for the text and the
 * button on top.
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
 * The achievements list, with how many of them are earned.
 */
public class AchievementScreen extends Screen {
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	AchievementScroller scroller;
	Button2 back;

	public AchievementScreen(Game game) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		// One hundred sprites with per-vertex color.
		batcher = new SpriteBatcher(graphics, 100, true);
		scroller = new AchievementScroller(game, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT, false, true, 40, 23.5f, 78, 35);
		// Centre (6, 2.5), size 10 by 5: the button sits in the lower left corner of the world.
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			// The same vector is reused and converted in place for each event.
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
				// back() has already replaced this screen, so the frame's remaining events are
				// dropped and the scroller is not updated.
				return;
			}
			scroller.dispatch(event, touchpoint, deltaTime);
		}
		scroller.update(deltaTime);
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// The background has its own batch because a batch draws with just the one texture bound
		// by beginBatch.
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		// The scroller draws between the two batches, so the title, count and button end up on top
		// of it.
		scroller.present();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "ACHIEVEMENTS", 40, 44.5f, 3.5f, Font.ALIGN_CENTER);
		Assets.font.drawText(batcher, scroller.trophies + "/" + scroller.total, 78, 44.5f, 2.5f, Font.ALIGN_RIGHT);
		Assets.drawShadowed(batcher, back, "BACK");
		batcher.endBatch();
	}

	@Override
	public void resume() {
		Assets.setWorld(game);
		// The black background texture is loaded only when it is not already loaded.
		if (Assets.blackBg == null)
			Assets.loadBlack(game);
	}

	@Override
	public boolean back() {
		// Returning true keeps the game from finishing the activity; update calls this on the
		// renderer's side, so setScreen can be called directly.
		game.setScreen(new MainMenuScreen(game));
		return true;
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}
}
