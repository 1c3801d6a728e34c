/*
 * Shows the end-of-hand summary. Each player gets one row with an icon, a name, the next stage,
 * total points and the points just added, and there are CONTINUE and QUIT buttons. The constructor
 * scores the hand once. update turns touches on the buttons into either building the next hand and
 * switching to GameScreen, or leaving the round. While state is 1, the quit overlay takes input
 * and is drawn on top. pause saves the round only when autoSave is set.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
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

import javax.microedition.khronos.opengles.GL10;

public class RoundScreen extends Screen implements Quittable {
	float[] color;
	/**
	 * World coordinates of the first player row. The negative spacing puts each later row 9 units
	 * lower, so four players sit at y = 38, 29, 20 and 11.
	 */
	float initX = 9, initY = 38, spacing = -9;
	public Round round;
	
	Graphics graphics;
	protected SpriteBatcher batcher;
	protected Camera2D converter;
	protected Vector2 touchpoint;
	
	protected SubScreen quitScreen; //quit round and save, or cancel screen
	protected Button2 next, quit; //to move on to next round or end game
	
	/**
	 * While this is 1, update and present go to quitScreen. It is set by the quit button, by back,
	 * or by the overlay through setState.
	 */
	int state; //0=normal, 1=quit
		
	public RoundScreen(Game game, Round round) {
		super(game);
	    graphics = game.getGraphics();
		this.round = round;
		batcher = new SpriteBatcher(graphics, 700, true);
	    // Turns screen touch positions into the same world units used for drawing, so button hit
	    // tests line up with the drawn buttons.
	    converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		touchpoint = new Vector2();
		
		// The quit overlay type depends on autoSave.
		if (round.autoSave) quitScreen = new QuitScreen(this, batcher);
		else quitScreen = new QuitSaveScreen(this, batcher);
		next = new RectButton(71.5f, 2.5f, 15, 5, Assets.greenButton, Assets.greenPushed);
		quit = new RectButton(6, 2.5f, 11, 5, Assets.redButton, Assets.redPushed);
		state = 0;
		// Points are calculated once here, so present can show each player's addPoints on every
		// frame without recalculating.
		round.calcPoints();
	}

	@Override
	public void update(float deltaTime) {
		// While the quit overlay is open, touch events are left to it and the buttons underneath
		// ignore input.
		if (state == 1) {
			quitScreen.update(deltaTime);
			return;
		}
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (next.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// These steps run in this order so that the new Hand is built from the round after
				// points are final and the dealer and phases have advanced.
				round.finalizePoints();
				round.clearPlayers();
				round.advanceDealer();
				round.advancePhases();
				round.setMotion();
				round.hand = new Hand(round);
				game.setScreen(new GameScreen(game, round));
			} else if (quit.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Rounds with autoSave return straight to PlayScreen; other rounds open the quit
				// overlay.
				if (round.autoSave) game.setScreen(new PlayScreen(game));
				else state = 1;
			}
		}
	}

	@Override
	public void present(float deltaTime) {
	
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// Each atlas needs its own begin and end batch, so drawing runs in three passes:
		// background, row bars, then text and buttons.
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(80/2, 48/2, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.glowAtlas);
		float runY = initY;
		for (int i = 0; i < round.players.size(); i++) {
			// Rotating the 10x69 bar by 270 degrees lays it horizontally behind the row, half a
			// unit below the row's centre.
			batcher.drawSprite(42, runY-.5f, 10, 69, 270, Assets.menuBar);
			runY += spacing;
		}
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "HAND OVER", 40, 45, 3.5f, Font.ALIGN_CENTER);
		
		float x = initX, y = initY;
		for (int i = 0; i < round.players.size(); i++) {
			Player p = round.players.get(i);
			
			//Pick player color
			switch (p.staticNumber) {
			case 1: color = Colors.BLUE; break;
			case 2: color = Colors.RED; break;
			case 3: color = Colors.GREEN; break;
			case 4: color = Colors.YELLOW; break;
			}
			
			//Draw player icon
			batcher.drawSprite(x, y, 9.174001f, 8.965f, Assets.designStroke);
			batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design, color[0], color[1], color[2], color[3]);
			
			//Draw player name
			String name = Font.ellipsizeText(p.name, 15);
			float scale = 2.3f;
			// The name is cut to 15 characters with an ellipsis, then fitHeight adjusts the scale,
			// starting from 2.3, with 17 as the fit limit.
			scale = Assets.font.fitHeight(name, 17, scale);
			Assets.font.drawText(batcher, name, x,  y, scale, Font.ALIGN_CENTER);
			
			Phase phase = p.phaseStack.get(p.curPhase);
			
			//Write next phase if exists
			Assets.font.drawText(batcher, "NEXT STAGE:", x + 28, y + 1.6f, 2.3f, Font.ALIGN_CENTER);
			// A completed current phase means the following stage is shown with its 1-based
			// position. With curPhase 2 of 10, index 3 is shown as "(4/10)". Otherwise the row
			// shows "--".
			if (phase.isComplete) {
				phase = p.phaseStack.get(p.curPhase+1);
				Assets.font.drawText(batcher, phase.name, x + 27.6f, y - 1.6f, 2.1f, Font.ALIGN_RIGHT);
				Assets.font.drawText(batcher, " (" + (p.curPhase + 2) + "/" + p.phaseStack.size() + ")", x + 28.4f, y - 1.6f, 1.9f, Font.ALIGN_LEFT);
			} else {
				Assets.font.drawText(batcher, "--", x + 28, y - 1.6f, 2.1f, Font.ALIGN_CENTER);
			}
			
			//Write total points
			Assets.font.drawText(batcher, "POINTS:", x + 57, y + 1.6f, 2.5f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, p.points + "", x + 57, y - 1.6f, 2.2f, Font.ALIGN_CENTER);
			
			//Write added points
			if (p.addPoints > 0) {
				// Added points are green when points go to the winner and red when they go to the
				// loser.
				if (round.options.scoreToWin) color = Colors.GREEN;
				else color = Colors.RED;
				Assets.font.drawText(batcher, "+" + p.addPoints, x + 61, y -1.6f, 2.3f, color[0], color[1], color[2], color[3], Font.ALIGN_LEFT);
			}
			y += spacing;
		}
		
		// Label scale is half the button height, so the 5-unit CONTINUE button gets 2.5.
		float buttonTextScale = next.getHeight()*.5f;
		batcher.drawSprite(next.getX(), next.getY(), next.getWidth(), next.getHeight(), next.region);
		Assets.font.drawText(batcher, "CONTINUE", next.getX(), next.getY(), buttonTextScale, Font.ALIGN_CENTER);
		batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
		Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight()*.5f, Font.ALIGN_CENTER);
		
		// drawAdditional runs inside the buttonAtlas batch, so anything a subclass draws there
		// uses that atlas.
		drawAdditional();
		batcher.endBatch();
		
		// The overlay is drawn last so it covers the summary.
		if (state == 1) {
			quitScreen.present(deltaTime);
		}
	}

	@Override
	public void pause() {
		if (round.autoSave) {
			// The round is stored into the game state first, and then the whole state is
			// persisted.
			game.getState().saveGame(round);
			game.save(game.getState());
		}
	}

	@Override
	public void resume() {
		// Sets up the 80x48 orthographic projection, texturing and standard alpha blending that
		// present relies on.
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
		// Back closes an open overlay; otherwise it acts like the quit button. Returning true
		// marks the key as handled.
		if (state == 1) state = 0;
		else {
			if (round.autoSave) game.setScreen(new PlayScreen(game));
			else state =  1;
		}		
		return true;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public void dispose() {

	}
	
	@Override
	public Round getRound() {
		return round;
	}
	
	public void drawAdditional() {
		//To be overriden by subclasses
	}
}
