/*
 * Edits the rules of a custom mode held in a GameOptions that the stage pages share. Rows are
 * placed by y(row). Rows 0-4 are switches, each with an info button; rows 5-6 ask for counts
 * through the game's handler; row 7 sets the stage count with minus and plus. While state is 1, an
 * InfoSubScreen takes all input and is drawn on top, and its confirm or the back key sets state
 * back to 0. NEXT opens the first stage page and passes on the online new game screen, if one was
 * given; that screen also decides where back leads.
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
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The rules of a custom mode: five switches with an info box each, the wild and skip counts
 * (asked in a dialog) and the number of stages. NEXT goes on to the stages. Made from the online
 * new game screen, the finished mode goes back there. State 1 shows an info box.
 */
public class CustomRulesScreen extends Screen implements Confirmable {
	/**
	 * There are eight labels but only seven value buttons, because the stage row uses minus and
	 * plus instead.
	 */
	static final String[] LABELS = {"AUTO SKIPPING:", "TRADING FOR WILDS:", "RUNS OF COLOR:", "SHUFFLE STAGES:",
			"POINTS GO TO:", "WILD CARDS:", "SKIP CARDS:", "STAGES:"};
	/**
	 * String resources for the info boxes of rows 0-4, in the same order as infos.
	 */
	static final int[] INFO = {R.string.skip_info, R.string.trade_info, R.string.color_info, R.string.shuffle_info,
			R.string.scoring_info};

	public GameOptions options;
	CreateGameScreen createGameScreen;
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	Button2 back, next, minus, plus;
	Button2[] values = new Button2[7];
	Button2[] infos = new Button2[5];
	InfoSubScreen infoScreen;
	/**
	 * 0 shows the rules; 1 shows the info box over them.
	 */
	int state;

	public CustomRulesScreen(Game game, GameOptions options) {
		super(game);
		this.options = options;
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(graphics, 400, true);
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		next = new RectButton(74, 2.5f, 10, 5, Assets.greenButton, Assets.greenPushed);
		// values[i] sits on row i at x 50, and infos[i] sits beside it at x 61.
		for (int i = 0; i < values.length; i++)
			values[i] = new RectButton(50, y(i), 14, 3.8f, Assets.blueButton, Assets.bluePushed);
		for (int i = 0; i < infos.length; i++)
			infos[i] = new CircleButton(61, y(i), 1.8f, Assets.greenCircle, Assets.greenCirclePushed);
		// Row 7 lies at 39.5 - 4.3 * 7 = 9.4, and the stage count is drawn between the two buttons
		// at x 50.
		minus = new RectButton(44.5f, y(7), 4, 3.8f, Assets.redButton, Assets.redPushed);
		plus = new RectButton(55.5f, y(7), 4, 3.8f, Assets.greenButton, Assets.greenPushed);
	}

	public CustomRulesScreen(Game game, CreateGameScreen createGameScreen) {
		// The online route: a custom preset, plus the new game screen that the finished mode
		// returns to.
		this(game, PlayScreen.preset(GameOptions.CUSTOM));
		this.createGameScreen = createGameScreen;
	}

	static float y(int row) {
		// Row 0 is at 39.5 and each row after it is 4.3 lower, so row 5 is at 18.
		return 39.5f - 4.3f * row;
	}

	@Override
	public void update(float deltaTime) {
		// With the info box open, touches go only to it, and the rules beneath get none.
		if (state == 1) {
			infoScreen.update(deltaTime);
			return;
		}
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			} else if (next.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(CustomPhaseScreen.page(1, game, options, createGameScreen));
			} else if (minus.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// At least one stage always remains; after either button, numPhases is set to the
				// list size.
				if (options.phases.size() > 1)
					options.phases.remove(options.phases.size() - 1);
				options.numPhases = options.phases.size();
			} else if (plus.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// New stages are blank; the stage pages give them a contract.
				if (options.phases.size() < game.getState().phaseSize) {
					Phase phase = new Phase();
					// Numbered from 1, so with four stages the new one is stage 5.
					phase.setNumber(options.phases.size() + 1);
					options.phases.add(phase);
				}
				options.numPhases = options.phases.size();
			}
			// The value and info buttons are tested outside the else-if chain, for every event.
			for (int j = 0; j < values.length; j++) {
				if (values[j].isClicked(event, touchpoint)) {
					Assets.playSound(Assets.click);
					change(j);
				}
			}
			for (int j = 0; j < infos.length; j++) {
				if (infos[j].isClicked(event, touchpoint)) {
					Assets.playSound(Assets.click);
					infoScreen = new InfoSubScreen(this, batcher, game.getString(INFO[j]));
					infoScreen.setDimensions(44, 28);
					// From here, update and present hand the box input and drawing until state
					// returns to 0.
					state = 1;
				}
			}
		}
	}

	// Flips a switch, or asks for the wild (message 4) or skip (message 5) count.
	void change(int row) {
		switch (row) {
		case 0: options.chooseSkip = !options.chooseSkip; break;
		case 1: options.reuseWild = !options.reuseWild; break;
		case 2: options.colorRuns = !options.colorRuns; break;
		case 3: options.shufflePhases = !options.shufflePhases; break;
		case 4: options.scoreToWin = !options.scoreToWin; break;
		case 5: PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.EDIT_WILDS); break;
		case 6: PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.EDIT_SKIPS); break;
		}
	}

	String value(int row) {
		switch (row) {
		// AUTO SKIPPING reads ON when chooseSkip is off: GameScreen then skips the next player
		// itself instead of asking whom to skip, and it does so anyway with two players.
		case 0: return onOff(!options.chooseSkip);
		case 1: return onOff(options.reuseWild);
		case 2: return onOff(options.colorRuns);
		case 3: return onOff(options.shufflePhases);
		// Points go to the winner when scoreToWin is set, and to the loser otherwise.
		case 4: return options.scoreToWin ? "WINNER" : "LOSER";
		case 5: return "" + options.numWilds;
		// default serves row 6, the skip count; rows 5 and 6 only read the counts here.
		default: return "" + options.numSkips;
		}
	}

	static String onOff(boolean on) {
		return on ? "ON" : "OFF";
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "RULES", 40, 45, 3.5f, Font.ALIGN_CENTER);
		for (int i = 0; i < LABELS.length; i++)
			Assets.font.drawText(batcher, LABELS[i], 10, y(i), 2.4f, Font.ALIGN_LEFT);
		for (int i = 0; i < values.length; i++)
			Assets.drawButton(batcher, values[i], value(i));
		for (Button2 b : infos) {
			batcher.drawSprite(b.getX(), b.getY(), b.getWidth(), b.getHeight(), b.region);
			// Each info circle shows a ? at 0.7 of its height, set slightly below the centre.
			Assets.font.drawText(batcher, "?", b.getX(), b.getY() - 0.2f, b.getHeight() * 0.7f, Font.ALIGN_CENTER);
		}
		Assets.drawButton(batcher, minus, "-");
		// The count comes from the list itself, so a change shows on the next frame.
		Assets.font.drawText(batcher, "" + options.phases.size(), 50, y(7), 2.4f, Font.ALIGN_CENTER);
		Assets.drawButton(batcher, plus, "+");
		Assets.drawButton(batcher, back, "BACK");
		Assets.drawButton(batcher, next, "NEXT");
		batcher.endBatch();
		// The box is drawn after the rules batch, so it covers them.
		if (state == 1)
			infoScreen.present(deltaTime);
	}

	@Override
	public void resume() {
		Assets.setWorld(game);
		// blackRect may have been cleared by a relaunch, so it is loaded again whenever it is
		// missing.
		if (Assets.blackRect == null)
			Assets.loadRect(game);
	}

	/**
	 * Closes the info box, or leaves: to the online new game screen, to the saved modes when one
	 * of them is being edited, or to the custom menu.
	 */
	@Override
	public boolean back() {
		// state is checked first, so back with the box open stays on this screen.
		if (state != 0)
			state = 0;
		else if (createGameScreen != null)
			game.setScreen(createGameScreen);
		else if (options.slot > 0)
			game.setScreen(new CustomLoadScreen(game));
		else
			game.setScreen(new CustomGameScreen(game));
		return true;
	}

	@Override
	public void setState(int state) {
		// This lets the info box set the screen's state directly.
		this.state = state;
	}

	@Override
	public void confirm() {
		// Dismissing the info box lands here; state 0 ends its hold on update and present.
		setState(0);
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}
}
