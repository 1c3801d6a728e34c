/*
 * Shows one row per player before a new round starts, each with a coloured badge, the player's
 * name, an EDIT button and, on every row but the first, a three-state toggle between HUMAN,
 * CPU:EASY and CPU:NORMAL. The constructor builds the Round from the chosen options and copies the
 * saved names into its players. update converts touches to world coordinates and hands them to the
 * buttons, and toggleAi swaps Player objects in the round to match the toggle. present draws from
 * that same Round, START passes it to a GameScreen, and back returns to the player-count screen.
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
import com.bridetia.engine.ui.ButtonArray;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggleArray;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PlayerEditScreen extends Screen {
	
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	
	Round round;
	
	Button2 back;
	Button2 start;
	ButtonArray edit;
	RectToggleArray ai;
	
	boolean[] normal;
	
	String label;
	float[] color;
	
	public PlayerEditScreen(Game game, GameOptions options) {
		super(game);
		
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(graphics, 300, true);
		
		round = new Round(options);
		
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		start = new RectButton(74, 2.5f, 11, 5, Assets.greenButton, Assets.greenPushed);
		edit = new RectArray(47, 38.5f, 9, 4.8f, 0, -9, options.numPlayers, Assets.blueButton, Assets.bluePushed);
		// The toggle has three states, which present labels 0 HUMAN, 1 CPU:EASY and 2 CPU:NORMAL;
		// the 0 and -9 arguments of both arrays match the 9-unit row spacing present uses for the
		// menu bars.
		ai = new RectToggleArray(63, 38.5f, 16, 4.8f, 0, -9, 3, options.numPlayers, Assets.greenButton, Assets.greenPushed, Assets.redButton, Assets.redPushed);
		
		normal = new boolean[options.numPlayers];	
		
		// Takes the first players.size() saved names, so plyrNames must hold at least that many
		// entries or this throws.
		for (int i = 0; i < round.players.size(); i++)
			round.players.get(i).setName(game.getState().plyrNames[i]);
	}
	

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);			
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			} else if (start.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				
				if (!game.getState().saved)
					round.autoSave = true;
				
				game.setScreen(new GameScreen(game, round));
			}
			
			// Every row is tested for each event, with updateBounds called before the next index
			// is tested; resetBounds after the loop lets the next event start again from row 0,
			// and present repeats this pattern.
			for (int j = 0; j < edit.getSize(); j++) {
				if (edit.isClicked(event, touchpoint, j)) {
					Assets.playSound(Assets.click);
					// Only the row index travels, as the message's what code, so the handler
					// learns which row was pressed.
					PhaseOutGame.handler.sendEmptyMessage(j);
				} else if (ai.isClicked(event, touchpoint, j) && j != 0) {
					Assets.playSound(Assets.click);
					toggleAi(j);
				}
				
				edit.updateBounds();
				ai.updateBounds();
			}
			edit.resetBounds();
			ai.resetBounds();
		}
	}
	
	/**
	 * Reads the toggle state as it stands after the click: state 2 only clears isEasy, relying on
	 * the player having become an AIPlayer at state 1, while any other state replaces the entry.
	 * Traced: HUMAN to CPU:EASY builds an easy AIPlayer from the Player, CPU:EASY to CPU:NORMAL
	 * clears isEasy, and CPU:NORMAL to HUMAN rebuilds a plain Player from the AIPlayer.
	 */
	public void toggleAi(int j) {
		if (ai.getState(j) == 2)
			((AIPlayer) round.players.get(j)).isEasy = false;
		else {
			Player p = round.players.get(j);		
			Player plyr;
			
			if (p.isAI)
				plyr = new Player(p);
			else {
				plyr = new AIPlayer(p, round.options);
				((AIPlayer) plyr).isEasy = true;
			}		
			
			round.players.set(j, plyr);
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackBg);
	    batcher.drawSprite(80 / 2, 48 / 2, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.glowAtlas);
		
		for (int i = 0; i < round.players.size(); i++)
			batcher.drawSprite(42, 38 - (i * 9), 10, 69, 270, Assets.menuBar);
			
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.drawText(batcher, "PLAYERS", 40, 45, 3.5f, Font.ALIGN_CENTER);
		
		for (int i = 0; i < edit.getSize(); i++) {
			// Rows run in turn order starting from the hand's current player, not in list order.
			Player plyr = round.players.get(round.hand.getPlayer(round.hand.curPlayer + i));			
			
			// A number outside 1 to 4 leaves color as it was for the previous row.
			switch (plyr.number) {
			case 1: color = Colors.BLUE; break;
			case 2: color = Colors.RED; break;
			case 3:	color = Colors.GREEN; break;
			case 4: color = Colors.YELLOW; break;
			}
			
			batcher.drawSprite(9, edit.getY(), 9.174001f, 8.965f, Assets.designStroke);
			batcher.drawSprite(9, edit.getY(), 8.8f, 8.58f, Assets.design, new float[] {color[0], color[1], color[2], color[3]});
			
			batcher.drawSprite(edit.getX(), edit.getY(), edit.getWidth(), edit.getHeight(), edit.getRegion(i));
			
			Assets.font.drawText(batcher, "EDIT", edit.getX(), edit.getY(), edit.getHeight() * 0.5f, Font.ALIGN_CENTER);
			
			Assets.font.drawText(batcher, plyr.name, 16, edit.getY(), 3, Font.ALIGN_LEFT);
			
			// Row 0 has no toggle state to show, so it draws the plain or pushed button from
			// isPressed[0] under a fixed HUMAN label.
			if (i == 0) {
				if (ai.isPressed[0])
					batcher.drawSprite(ai.getX(), ai.getY(), ai.getWidth(), ai.getHeight(), ai.buttonPushed);
				else
					batcher.drawSprite(ai.getX(), ai.getY(), ai.getWidth(), ai.getHeight(), ai.button);
				
				Assets.font.drawText(batcher, "HUMAN", ai.getX(), ai.getY(), ai.getHeight() * 0.5f, Font.ALIGN_CENTER);
			} else {
				
				batcher.drawSprite(ai.getX(), ai.getY(), ai.getWidth(), ai.getHeight(), ai.getRegion(i));
								
				float scale = 0.5f;
				
				if (ai.getState(i) == 0) {
					label = "HUMAN";
				} else if (ai.getState(i) == 1) {
					label = "CPU:EASY";
				} else {
					label = "CPU:NORMAL";
					// CPU:NORMAL is the longest label, so it is drawn at a smaller height to fit
					// the button.
					scale = 0.43f;
				}		
				
				Assets.font.drawText(batcher, label, ai.getX(), ai.getY(), ai.getHeight() * scale, Font.ALIGN_CENTER);
			}
			
			edit.updateBounds();
			ai.updateBounds();
		}		
		edit.resetBounds();
		ai.resetBounds();
		
		//shadows
		batcher.drawSprite(back.getX() - 1, back.getY() - 1, back.getWidth() * 1.07f, back.getHeight() * 1.176f, Assets.shadow);
		// The shadow drawn just before this sits 1 unit down and left and is 1.07 times as wide
		// and 1.176 times as tall, so the button covers most of it.
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
		
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight() * 0.5f, Font.ALIGN_CENTER);
		
		batcher.drawSprite(start.getX() - 1, start.getY() - 1, start.getWidth() * 1.07f, start.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(start.getX(), start.getY(), start.getWidth(), start.getHeight(), start.region);

		Assets.font.drawText(batcher, "START", start.getX(), start.getY(), start.getHeight() * 0.5f, Font.ALIGN_CENTER);
		
		batcher.endBatch();
	}
	
	@Override
	public void resume() {
		// Sets the viewport to the full surface and an orthographic projection of 0 to 80 by 0 to
		// 48, the units every drawSprite call here uses, and then enables texturing and alpha
		// blending so sprite transparency shows.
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
		// The number screen is rebuilt without a previous value, so its own back leads to
		// PlayScreen.
		game.setScreen(new PlayerNumberScreen(game, round.options));
		return true;
	}

	@Override
	public void pause() {}

	@Override
	public void dispose() {}
}
