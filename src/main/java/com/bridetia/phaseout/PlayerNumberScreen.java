/*
 * Asks how many players the next game has. A touch on the 2, 3 or 4 button stores that count in
 * the shared GameOptions and moves on to PlayerEditScreen with the same options object. Back
 * returns to one of several earlier screens, chosen by the previous code passed in. present draws
 * the buttons and a boxed title in the 80 by 48 world that resume sets up.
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

public class PlayerNumberScreen extends Screen {
	
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	
	/**
	 * Handed on as the same object to the next screen and back to earlier ones, so choices made
	 * here carry across screens.
	 */
	GameOptions options;
	Button2 back;
	Button2 two;
	Button2 three;
	Button2 four;
	
	/**
	 * Selects where back() leads: 1 to 3 are the custom phase screens, 4 the custom load screen,
	 * and any other value, including the 0 left by the two-argument constructor, PlayScreen.
	 */
	int previous;
	
	public PlayerNumberScreen(Game game, GameOptions options) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(graphics, 200);
		
		this.options = options;
		back =  new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		two = new RectButton(20, 23, 6.4f, 6.8f, Assets.redButton, Assets.redPushed);
		three = new RectButton(40, 23, 6.4f, 6.8f, Assets.blueButton, Assets.bluePushed);
		four = new RectButton(60, 23, 6.4f, 6.8f, Assets.greenButton, Assets.greenPushed);

		
	}

	
	/**
	 * Chains to the two-argument constructor for all setup, then records where Back should lead.
	 */
	public PlayerNumberScreen(Game game, GameOptions options, int previous) {
		this(game, options);
		this.previous = previous;
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// The else-if chain acts on at most one button per touch event.
			if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			} else if (two.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// The count is stored before PlayerEditScreen is built, because that constructor
				// sizes its rows and its Round from these options.
				options.setPlayers(2);
				game.setScreen(new PlayerEditScreen(game, options));
			} else if (three.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				options.setPlayers(3);
				game.setScreen(new PlayerEditScreen(game, options));
			} else if (four.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				options.setPlayers(4);
				game.setScreen(new PlayerEditScreen(game, options));
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackBg);
	    batcher.drawSprite(80 / 2, 48 / 2, 80, 48, Assets.bgRegion);		
		batcher.endBatch();
		
		batcher.beginBatch(Assets.blueBox);
		// The box spans 70 by 30 around (38.6, 26), covering y 11 to 41, which frames the title at
		// y 35 and the count buttons at y 23.
		batcher.drawSprite(38.6f, 26, 70, 30, Assets.boxRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "HOW MANY PLAYERS?", 40, 35, 3.5f, Font.ALIGN_CENTER);
		
		batcher.drawSprite(back.getX() - 1, back.getY() - 1, back.getWidth() * 1.07f, back.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight() * 0.5f, Font.ALIGN_CENTER);
		
		
		// The count buttons use a 0.9 shadow offset where Back uses 1, and each shadow is drawn
		// before its button so it sits underneath.
		batcher.drawSprite(two.getX() - 0.9f, two.getY() - 0.9f, two.getWidth() * 1.07f, two.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(two.getX(), two.getY(), two.getWidth(), two.getHeight(), two.region);
		Assets.font.drawText(batcher, "2", two.getX(), two.getY(), two.getHeight() * 0.5f, Font.ALIGN_CENTER);			
		
		batcher.drawSprite(three.getX() - 0.9f, three.getY() - 0.9f, three.getWidth() * 1.07f, three.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(three.getX(), three.getY(), three.getWidth(), three.getHeight(), three.region);
		Assets.font.drawText(batcher, "3", three.getX(), three.getY(), three.getHeight() * 0.5f, Font.ALIGN_CENTER);
		
		batcher.drawSprite(four.getX() - 0.9f, four.getY() - 0.9f, four.getWidth() * 1.07f, four.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(four.getX(), four.getY(), four.getWidth(), four.getHeight(), four.region);
		Assets.font.drawText(batcher, "4", four.getX(), four.getY(), four.getHeight() * 0.5f, Font.ALIGN_CENTER);
		
		batcher.endBatch();
		
	}
	
	@Override
	public void resume() {
		// Sets an orthographic projection of 0 to 80 by 0 to 48 to match the sprite coordinates
		// and enables alpha blending for transparent sprite edges.
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	@Override
	public boolean back() {
		// Every branch replaces the screen, so true is returned for any previous value.
		switch (previous) {
		case 1: game.setScreen(new CustomPhaseScreen1(game, options)); break;
		case 2: game.setScreen(new CustomPhaseScreen2(game, options)); break;	
		case 3: game.setScreen(new CustomPhaseScreen3(game, options)); break;
		case 4: game.setScreen(new CustomLoadScreen(game)); break;
		default: game.setScreen(new PlayScreen(game));
		}
		
		return true;
	}

	@Override
	public void pause() {}

	@Override
	public void dispose() {}
}
