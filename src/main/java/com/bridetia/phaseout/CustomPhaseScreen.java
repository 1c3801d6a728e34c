/*
 * Lists one page of a custom mode's stages as buttons, each showing the stage name and its
 * contracts. It moves between pages, the stage editor, saving and the next step. Every page and
 * the rules screen hold the same GameOptions object, so an edit made on one is seen on the others.
 * page picks the subclass for a page number and passes on the online new game screen, whose
 * presence decides where the last page leads. first is the index of the page's first stage in
 * options.phases.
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
import com.bridetia.phaseout.online.screens.CreateGameScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page of up to ten stages of a custom mode (page 1: stages 1-10, 2: 11-20, 3: 21-30). A
 * stage opens EditPhaseScreen; SAVE names the mode and keeps it in a slot; the last page leads
 * to the player count, or back to the online new game screen the mode was made for.
 */
public abstract class CustomPhaseScreen extends Screen {
	public GameOptions options;
	CreateGameScreen createGameScreen;
	int page, first;
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	Button2 back, save, next;
	Button2[] stages;

	public CustomPhaseScreen(Game game, GameOptions options, int page) {
		super(game);
		this.options = options;
		this.page = page;
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(graphics, 500, true);
		// Added stages are blank: each gets a set of three before it can be edited or saved.
		for (Phase phase : options.phases)
			if (phase.contract1 == null)
				phase.addContract(new Set(3), 1);
		first = (page - 1) * 10;
		// With 23 stages, page 3 has first = 20 and min(10, 3) = 3 buttons, while page 1 has 10.
		stages = new Button2[Math.min(10, options.phases.size() - first)];
		// Two columns of five: buttons 0-4 at x 21 and 5-9 at x 59, with rows at y 38, 31, 24, 17
		// and 10.
		for (int i = 0; i < stages.length; i++)
			stages[i] = new RectButton(i < 5 ? 21 : 59, 38 - 7 * (i % 5), 36, 6, Assets.blueButton, Assets.bluePushed);
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		save = new RectButton(40, 2.5f, 12, 5, Assets.blueButton, Assets.bluePushed);
		next = new RectButton(74, 2.5f, 10, 5, Assets.greenButton, Assets.greenPushed);
	}

	static CustomPhaseScreen page(int n, Game game, GameOptions options, CreateGameScreen online) {
		// Any n other than 1 or 2 gives page 3.
		CustomPhaseScreen screen = n == 1 ? new CustomPhaseScreen1(game, options)
				: n == 2 ? new CustomPhaseScreen2(game, options) : new CustomPhaseScreen3(game, options);
		screen.createGameScreen = online;
		return screen;
	}

	boolean last() {
		// True when no stage lies beyond this page. With 20 stages, page 2 gives 20 <= 20 and is
		// last; with 21 stages, page 3 would follow.
		return options.phases.size() <= page * 10;
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			} else if (save.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Message 20 + slot() asks the handler to save into that 0-based slot, for example
				// 22 for a mode that came from slot 3.
				PhaseOutGame.handler.sendEmptyMessage(20 + slot());
			} else if (next.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				next();
			}
			// The stage buttons are tested outside the else-if chain, so every event is also
			// checked against them.
			for (int j = 0; j < stages.length; j++) {
				if (stages[j].isClicked(event, touchpoint)) {
					Assets.playSound(Assets.click);
					// The phase is handed over from options.phases at its absolute index first +
					// j, along with this screen.
					game.setScreen(new EditPhaseScreen(game, this, options.phases.get(first + j)));
				}
			}
		}
	}

	// The mode's own slot when it was loaded or saved before, else the first free one.
	int slot() {
		// options.slot counts from 1, and 0 means the mode has no slot; a mode in slot 3 returns
		// 2.
		if (options.slot > 0)
			return options.slot - 1;
		// oSaved marks the used slots; with true, false, ... the result is 1.
		boolean[] saved = game.getState().oSaved;
		for (int i = 0; i < saved.length; i++)
			if (!saved[i])
				return i;
		// When every slot is taken, the result falls back to slot 0.
		return 0;
	}

	void next() {
		if (!last()) {
			// The next page gets the same options and the same online screen.
			game.setScreen(page(page + 1, game, options, createGameScreen));
		} else if (createGameScreen != null) {
			// setOptions also marks the new game as a custom one.
			createGameScreen.setOptions(options);
			createGameScreen.label = "CUSTOM MODE";
			game.setScreen(createGameScreen);
		} else {
			// Offline, the finished mode goes on to choosing the number of players, and this page
			// number goes along with it.
			game.setScreen(new PlayerNumberScreen(game, options, page));
		}
	}

	static String describe(Contract contract) {
		// A colour group is shown by its length, such as 7 OF A COLOR; any other contract shows
		// its own description.
		return contract.type == 3 ? contract.length + " OF A COLOR" : contract.description;
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		// The title counts from 1: page 2 with three stages reads STAGES 11-13.
		Assets.font.drawText(batcher, "STAGES " + (first + 1) + "-" + (first + stages.length), 40, 45, 3.5f, Font.ALIGN_CENTER);
		for (int i = 0; i < stages.length; i++) {
			Button2 b = stages[i];
			Phase phase = options.phases.get(first + i);
			// The shadow is offset by .6, less than the 1 that Assets.drawShadowed uses.
			batcher.drawSprite(b.getX() - .6f, b.getY() - .6f, b.getWidth() * 1.07f, b.getHeight() * 1.176f, Assets.shadow);
			batcher.drawSprite(b.getX(), b.getY(), b.getWidth(), b.getHeight(), b.region);
			Assets.font.drawText(batcher, phase.name, b.getX(), b.getY() + 1.3f, 2.2f, Font.ALIGN_CENTER);
			// contract1 cannot be null here, because the constructor gave each blank stage a set
			// of three.
			String text = describe(phase.contract1);
			if (phase.contract2 != null)
				text += " | " + describe(phase.contract2);
			Assets.font.drawText(batcher, text, b.getX(), b.getY() - 1.4f, 1.6f, Font.ALIGN_CENTER);
		}
		Assets.drawShadowed(batcher, back, "BACK");
		Assets.drawShadowed(batcher, save, "SAVE");
		// NEXT while more pages follow; on the last page, DONE when the mode is for an online game
		// and PLAY offline.
		Assets.drawShadowed(batcher, next, !last() ? "NEXT" : createGameScreen != null ? "DONE" : "PLAY");
		batcher.endBatch();
	}

	@Override
	public void resume() {
		Assets.setWorld(game);
		// Assets.load clears blackRect on a relaunch, so it is loaded here whenever it is missing.
		if (Assets.blackRect == null)
			Assets.loadRect(game);
	}

	@Override
	public boolean back() {
		// Page 1 builds a new rules screen on the same options and keeps the online link, so
		// nothing set so far is lost.
		if (page > 1) {
			game.setScreen(page(page - 1, game, options, createGameScreen));
		} else {
			CustomRulesScreen rules = new CustomRulesScreen(game, options);
			rules.createGameScreen = createGameScreen;
			game.setScreen(rules);
		}
		return true;
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}
}
