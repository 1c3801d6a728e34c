package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

/**
 * Box over a Quittable pause screen listing the game's rules and stages in a RulesScroller. OK
 * closes it with setState(0).
 */
public class RulesSubScreen extends SubScreen {
	Camera2D converter;
	Vector2 touchpoint;
	Button2 ok;
	RulesScroller scroller;

	/**
	 * Online rounds carry options made from their config, so the game screen is not needed to
	 * list them.
	 */
	public RulesSubScreen(Screen screen, SpriteBatcher batcher, GameOptions options, GameScreen gameScreen) {
		this(screen, batcher, options);
	}

	public RulesSubScreen(Screen screen, SpriteBatcher batcher, GameOptions options) {
		super(screen, batcher);
		converter = new Camera2D(game.getGraphics(), PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		touchpoint = new Vector2();
		// The list scrolls in a 56 x 30 window between the title and the OK button.
		scroller = new RulesScroller(game, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT, false, true, 40, 25, 56, 30, options, batcher);
		ok = new RectButton(40, 5.5f, 11.5f, 5, Assets.greenButton, Assets.greenPushed);
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			scroller.dispatch(event, touchpoint, deltaTime);
			if (ok.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((Quittable) screen).setState(0);
			}
		}
		scroller.update(deltaTime);
	}

	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.blueBox);
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0, 0, 0, 0.7f});
		batcher.drawSprite(39, 24, 64, 44, Assets.boxRegion);
		batcher.endBatch();

		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "RULES", 40, 42.5f, 3.5f, Font.ALIGN_CENTER);
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight() * 0.5f, Font.ALIGN_CENTER);
		batcher.endBatch();

		// The scroller draws in its own viewport and restores the full-screen projection.
		scroller.present();
	}
}
