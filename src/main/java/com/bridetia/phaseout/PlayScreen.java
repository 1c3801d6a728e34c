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
 * The offline play menu: a classic or special game, a custom mode, the tutorial, or the saved
 * game. State 1 shows the load error over the menu.
 */
public class PlayScreen extends Screen implements Confirmable {
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	Button2 classic, special, custom, tutorial, resume, back;
	InfoSubScreen errorScreen;
	int state;

	public PlayScreen(Game game) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(graphics, 300, true);
		classic = new RectButton(40, 37, 27, 5.6f, Assets.greenButton, Assets.greenPushed);
		special = new RectButton(40, 30, 27, 5.6f, Assets.greenButton, Assets.greenPushed);
		custom = new RectButton(40, 23, 27, 5.6f, Assets.blueButton, Assets.bluePushed);
		tutorial = new RectButton(40, 16, 27, 5.6f, Assets.blueButton, Assets.bluePushed);
		resume = new RectButton(40, 9, 27, 5.6f, Assets.redButton, Assets.redPushed);
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		errorScreen = new InfoSubScreen(this, batcher, game.getString(R.string.load_error));
		errorScreen.setDimensions(44, 28);
	}

	/**
	 * The options of a new game of the given type. Ten cards are dealt; special games play runs of
	 * one colour, high scores win, the stages are shuffled, skips go to a chosen player and laid
	 * wilds can be traded for.
	 */
	public static GameOptions preset(int type) {
		GameOptions options = new GameOptions();
		options.type = type;
		options.dealCount = 10;
		options.numWilds = 8;
		options.numSkips = 4;
		if (type == GameOptions.SPECIAL) {
			options.colorRuns = true;
			options.scoreToWin = true;
			options.shufflePhases = true;
			options.chooseSkip = true;
			options.reuseWild = true;
		}
		return options;
	}

	@Override
	public void update(float deltaTime) {
		if (state == 1) {
			errorScreen.update(deltaTime);
			return;
		}
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if (classic.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new PlayerNumberScreen(game, preset(GameOptions.CLASSIC)));
			} else if (special.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new PlayerNumberScreen(game, preset(GameOptions.SPECIAL)));
			} else if (custom.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new CustomGameScreen(game));
			} else if (tutorial.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new TutorialScreen(game));
			} else if (game.getState().saved && resume.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				resumeGame();
			} else if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}
		}
	}

	/**
	 * Opens the saved game where it stopped: the table, or the standings of a pending tie. A save
	 * that cannot be read is dropped.
	 */
	void resumeGame() {
		GameState gameState = game.getState();
		Round round;
		try {
			round = gameState.loadGame();
		} catch (RuntimeException e) {
			gameState.deleteGame();
			game.save(gameState);
			state = 1;
			return;
		}
		// The saved game is this game, so it goes on saving itself.
		round.autoSave = true;
		if (round.state == Round.TIE_BREAKER)
			game.setScreen(new StatsScreen(game, round));
		else
			game.setScreen(new GameScreen(game, round));
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "PLAY", 40, 44.5f, 3.5f, Font.ALIGN_CENTER);
		draw(classic, "CLASSIC", null);
		draw(special, "SPECIAL", null);
		draw(custom, "CUSTOM", null);
		draw(tutorial, "TUTORIAL", null);
		// Without a saved game CONTINUE is greyed out and does nothing.
		draw(resume, "CONTINUE", game.getState().saved ? null : new float[] {.4f, .4f, .4f, 1});
		draw(back, "BACK", null);
		batcher.endBatch();
		if (state == 1)
			errorScreen.present(deltaTime);
	}

	void draw(Button2 b, String label, float[] grey) {
		if (grey == null) {
			Assets.drawShadowed(batcher, b, label);
			return;
		}
		batcher.drawSprite(b.getX() - 1, b.getY() - 1, b.getWidth() * 1.07f, b.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(b.getX(), b.getY(), b.getWidth(), b.getHeight(), b.region, grey);
		Assets.font.drawText(batcher, label, b.getX(), b.getY(), b.getHeight() * .5f, .5f, .5f, .5f, 1, Font.ALIGN_CENTER);
	}

	@Override
	public void resume() {
		Assets.setWorld(game);
		if (Assets.blackBg == null)
			Assets.loadBlack(game);
	}

	@Override
	public boolean back() {
		if (state != 0)
			state = 0;
		else
			game.setScreen(new MainMenuScreen(game));
		return true;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void confirm() {
		setState(0);
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}
}
