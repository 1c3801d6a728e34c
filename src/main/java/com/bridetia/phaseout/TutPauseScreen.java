/*
 * Shows the tutorial's pause menu over the game. update sends touches either to the active
 * sub-screen or to the four buttons, and present dims the table and lists each player's phase and
 * points, starting from the current player. The int state picks the mode (0 menu, 1 quit dialog,
 * INFORMING rules); update, present and setState all share it, and setState lets other code change
 * it. While the tutorial is at place 1, its overlay is drawn over the menu.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

public class TutPauseScreen extends PauseScreen implements Quittable {

	/**
	 * State value for the rules sub-screen, beside 0 for the menu and 1 for the quit dialog.
	 */
	final static int INFORMING = 5;
	
	SubScreen quitScreen;
	SubScreen infoScreen;
	TutorialRenderer renderer;
	
	float initX = 9;
	float initY = 38;
	/**
	 * Negative, so each row sits 9 units below the last: four players give rows at y 38, 29, 20
	 * and 11.
	 */
	float spacing = -9;		//Units between lines in sub-menu
	float[] color;
	Camera2D converter;
	Round round;
	Vector2 touchpoint;
	
	Button2 resume;
	Button2 quit;
	Button2 volume;
	Button2 info;
	
	int state;
	
	public TutPauseScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		
		// The screen is cast to both GameScreen and TutorialScreen, so it must be an instance of
		// both.
		GameScreen gscreen = (GameScreen) screen;
		converter = gscreen.converter;
		round = gscreen.round;
		touchpoint = new Vector2();
		renderer = ((TutorialScreen) screen).tutRenderer;
		
		quitScreen = new TutQuitScreen(this, batcher);
		infoScreen = new RulesSubScreen(this, batcher, round.options);
		resume = new RectButton(72.5f, 2.5f, 14f, 5f, Assets.greenButton, Assets.greenPushed);
		quit = new RectButton(6, 2.5f, 11f, 5f, Assets.redButton, Assets.redPushed);
		volume = new CircleButton(76.5f, 44.5f, 3f, Assets.greenCircle, Assets.greenCirclePushed);
		info = new CircleButton(3.5f, 44.5f, 2.4f, Assets.greenCircle, Assets.greenCirclePushed);
		
		state = 0;
	}
	
	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void update(float deltaTime) {
		// In a sub-screen mode, touches go only to that sub-screen and the menu buttons ignore
		// them.
		if (state == 1) {
			quitScreen.update(deltaTime);
			return;
		} else if (state == INFORMING) {
			infoScreen.update(deltaTime);
			return;
		}
		
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			
			touchpoint.set(event.x, event.y);
			// Touches are converted to world units before hit testing, matching the button
			// positions given in the constructor.
			converter.touchToWorld(touchpoint);
			
			// Resume gives control back to the game and returns at once, so later events in this
			// batch are not checked.
			if (resume.isClicked(event, touchpoint) == true) {
				Assets.playSound(Assets.click);
				((GameScreen) screen).state = GameScreen.RUNNING;
				return;
			}
			
			if (quit.isClicked(event, touchpoint) == true) {
				Assets.playSound(Assets.click);
				state = 1;
				
			} else if (volume.isClicked(event, touchpoint) == true) {
				game.getState().toggleMute();
				Assets.playSound(Assets.click);
				
			} else if (info.isClicked(event, touchpoint) == true) {
				state = INFORMING;
				Assets.playSound(Assets.click);
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		
		batcher.beginBatch(Assets.glowAtlas);
		// A 140 by 80 black sprite at 75 percent opacity, centred at (40, 24), dims what lies
		// behind the menu.
		batcher.drawSprite(40, 24, 140, 80, Assets.glow, new float[] {0f, 0f, 0f, 0.75f});
		
		float y = initY;
		// Bars use the same start and spacing as the text rows below, so each bar sits behind one
		// player's row.
		for (int i = 0; i < round.players.size(); i++) {
			
			batcher.drawSprite(42, y-0.5f, 10, 69, 270, Assets.menuBar);
			y += spacing;
		}
		
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "PAUSED", 40, 45, 3.5f, Font.ALIGN_CENTER);
	
		float x = initX;
		y = initY;
		
		Player player;
		for (int i = 0; i < round.players.size(); i++) {
			
			// Rows start at the current player and wrap through getPlayer: with 4 players and
			// curPlayer 3, row 2 asks for index 5 and shows player 1.
			player = round.players.get(round.hand.getPlayer(round.hand.curPlayer+i));
			
			// Player numbers 1 to 4 map to blue, red, green and yellow; color is a field, so any
			// other number reuses the previous row's color.
			switch (player.number) {
			case 4:
				color = Colors.YELLOW;
				break;
			case 3:
				color = Colors.GREEN;
				break;
			case 2:
				color = Colors.RED;
				break;
			case 1:
				color = Colors.BLUE;
				break;
			}
			
			batcher.drawSprite(x, y, 9.174001f, 8.965f, Assets.designStroke);
			batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design, new float[] {color[0], color[1], color[2], color[3]});
			Assets.font.drawText(batcher, player.name, x, y, 2.5f, Font.ALIGN_CENTER);
			

			Phase phase = player.phaseStack.get(player.curPhase);
			
			Assets.font.drawText(batcher, phase.name, x+28, y+1.6f, 2.5f, Font.ALIGN_RIGHT);
			// curPhase is zero-based, so the third of ten phases reads (3/10).
			Assets.font.drawText(batcher, " (" + (player.curPhase+1) + "/" + player.phaseStack.size() + ")", x+29.5f, y+1.6f, 2.1f, Font.ALIGN_LEFT);
			
			// Two contracts sit either side of a slash at x + 28; a type-3 contract is written as
			// its length plus OF A COLOR instead of its description.
			if (phase.contract2 != null) {
				if (phase.contract1.type == 3)
					Assets.font.drawText(batcher, phase.contract1.length + " OF A COLOR", x+30.5f, y-1.6f, 2f, Font.ALIGN_LEFT);
				else
					Assets.font.drawText(batcher, phase.contract1.description, x+25.5f, y-1.6f, 2.1f, Font.ALIGN_RIGHT);

				Assets.font.drawText(batcher, "/", x+28, y-1.6f, 2.7f, 27f, Font.ALIGN_CENTER);
				
				if (phase.contract2.type == 3)
					Assets.font.drawText(batcher, phase.contract2.length + " OF A COLOR", x+30.5f, y-1.6f, 2f, Font.ALIGN_LEFT);
				else
					Assets.font.drawText(batcher, phase.contract2.description, x+30.5f, y-1.6f, 2.1f, Font.ALIGN_LEFT);
			} else
				Assets.font.drawText(batcher, phase.contract1.description, x+28, y-1.6f, 2.1f, Font.ALIGN_CENTER);
			
			Assets.font.drawText(batcher, "POINTS:", x+57, y+1.6f, 2.5f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "" + player.points, x+57, y-1.6f, 2.2f, Font.ALIGN_CENTER);
			
			y += spacing;
		}
		
		batcher.drawSprite(resume.getX(), resume.getY(), resume.getWidth(), resume.getHeight(), resume.region);
		Assets.font.drawText(batcher, "RESUME", resume.getX(), resume.getY(), resume.getHeight()*0.5f, Font.ALIGN_CENTER);

		batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
		Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight()*0.5f, Font.ALIGN_CENTER);

		batcher.drawSprite(volume.getX(), volume.getY(), volume.getWidth(), volume.getHeight(), volume.region);
		batcher.drawSprite(volume.getX() - volume.getWidth()*0.15f, volume.getY(), 2.357143f, 3.4885716f, Assets.speaker);
		
		if (GameState.soundEnabled)
			batcher.drawSprite(volume.getX() + volume.getWidth()*0.2f, volume.getY(), 1.6028574f, 2.5714285f, Assets.sound);
		
		batcher.drawSprite(info.getX()-0.4f, info.getY()-0.4f, info.getWidth()*1.111f, info.getHeight()*1.111f, Assets.shadowCircle);
		batcher.drawSprite(info.getX(), info.getY(), info.getWidth(), info.getHeight(), info.region);
		Assets.font.drawText(batcher, "?", info.getX(), info.getY() - 0.2f, info.getHeight()*0.7f, Font.ALIGN_CENTER);
		
		// The overlay is drawn inside the button batch, so it shares this atlas and lands above
		// the menu.
		if (((TutorialScreen) screen).place == 1)
			renderer.render();

		
		batcher.endBatch();
		
		// Sub-screens are presented after the batch ends, so they draw above everything here.
		if (state == 1)
			quitScreen.present(deltaTime);
		else if (state == INFORMING)
			infoScreen.present(deltaTime);
	}

	@Override
	public Round getRound() {
		return round;
	}
}
