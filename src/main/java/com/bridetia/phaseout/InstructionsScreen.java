/*
 * Base screen for instruction pages. It draws a backdrop, a title, wrapped body text and BACK,
 * NEXT and EXIT buttons, and subclasses add their own drawing through writeText. update converts
 * each touch to world coordinates and passes it to processInput; here only EXIT is handled,
 * returning to the main menu, as the system back action also does.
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
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class InstructionsScreen extends Screen {
	String title, body;
	boolean cont;
	Graphics g;
	Vector2 touchpoint;
	Camera2D cam;
	SpriteBatcher batcher;
	Button2 back, next, exit;
	
	public InstructionsScreen(Game game) {
		super(game);
		g = game.getGraphics();
		touchpoint = new Vector2();
		// The camera size should match the 0..80 by 0..48 projection set in resume, which all
		// drawing coordinates assume.
		cam = new Camera2D(g, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(g, 700);
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		next = new RectButton(74, 2.5f, 10, 5, Assets.greenButton, Assets.greenPushed);
		exit = new RectButton(5.5f, 45.5f, 9.5f, 4.5f, Assets.redButton, Assets.redPushed);
	}

	@Override
	public void update(float deltaTime) {
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			cam.touchToWorld(touchpoint);
			processInput(event, touchpoint);
	    }	
	}
	
	public void processInput(TouchEvent event, Vector2 touch) {
		if(exit.isClicked(event, touch)) {
			Assets.playSound(Assets.click);
			game.setScreen(new MainMenuScreen(game));
		}
	}
	
	/**
	 * Called from present inside the button-atlas batch, after the body text and before the
	 * buttons, so subclasses draw into the open batch without beginning one.
	 */
	public abstract void writeText();

	@Override
	public void present(float deltaTime) {
		GL10 gl = g.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blackRect);	
    	batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
    	batcher.endBatch();
    	batcher.beginBatch(Assets.buttonAtlas);
    	Assets.font.drawText(batcher, title, 40, 43, 3.5f, Font.ALIGN_CENTER);
    	if (cont) {
    		// Places the marker right of the centred title, estimating about 2.3 units per
    		// character: a 10-character title gives x = 43 + 11.5 = 54.5.
    		Assets.font.drawText(batcher, "(CONT.)", 43 + ((title.length() * 2.3f) / 2f), 42.8f, 2.5f, Font.ALIGN_LEFT);
    	}
    	Assets.font.wrapText(batcher, body, 7, 37, 2.2f, 67, Font.ALIGN_LEFT);
    	writeText();
    	//buttons with their shadows
    	batcher.drawSprite(back.getX() - 1, back.getY() - 1, back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
      	batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
    	Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight()*0.5f, Font.ALIGN_CENTER);
    	batcher.drawSprite(next.getX() - 1, next.getY() - 1, next.getWidth()*1.07f, next.getHeight()*1.176f, Assets.shadow);
      	batcher.drawSprite(next.getX(), next.getY(), next.getWidth(), next.getHeight(), next.region);
    	Assets.font.drawText(batcher, "NEXT", next.getX(), next.getY(), next.getHeight()*0.5f, Font.ALIGN_CENTER);
    	batcher.drawSprite(exit.getX() - 1, exit.getY() - 1, exit.getWidth()*1.07f, exit.getHeight()*1.176f, Assets.shadow);
      	batcher.drawSprite(exit.getX(), exit.getY(), exit.getWidth(), exit.getHeight(), exit.region);
    	Assets.font.drawText(batcher, "EXIT", exit.getX(), exit.getY(), exit.getHeight()*0.5f, Font.ALIGN_CENTER);
    	batcher.endBatch();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		// Rebuilds the viewport, the 80 by 48 orthographic projection, texturing and alpha
		// blending each time the screen resumes.
		GL10 gl = g.getGL();
		gl.glViewport(0, 0, g.getWidth(), g.getHeight());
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
	public void dispose() {
		
	}
	
	@Override
	public boolean back() {
		game.setScreen(new MainMenuScreen(game));
		return true;
	}
}
