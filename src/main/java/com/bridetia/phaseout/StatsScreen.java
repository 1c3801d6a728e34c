/*
 * Final rankings screen for a round that is over or waiting on a tie-breaker. The constructor puts
 * eliminated players back, sorts everyone, moves the winner to the top row and saves or deletes
 * the autosave to match the round state. The state field switches between the rankings (0) and a
 * quit overlay (1), which takes over update and is drawn on top; the overlay closes through
 * setState. In a tie-breaker, Play keeps the tied players who finished every stage and starts a
 * new GameScreen with them.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class StatsScreen extends Screen implements Quittable {
	public Round round;
	/**
	 * Rows start at y 38 and each next row sits 9 units lower, so the fourth row is at 38 - 27 =
	 * 11.
	 */
	float initX = 10-1;
	float initY = 38;
	float spacing = -9;
	protected Button2 play, quit, ok;
	protected Camera2D converter;
	protected Vector2 touchpoint;
	protected SpriteBatcher batcher;
	Graphics graphics;
	float[] color;
	SubScreen quitScreen;
	/**
	 * 0 shows the rankings and 1 shows the quit overlay.
	 */
	float state;
	
	public StatsScreen(Game game, Round round) {
		super(game);
		this.graphics = game.getGraphics();
		this.round = round;
		this.batcher = new SpriteBatcher(graphics, 700, true);
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		touchpoint = new Vector2();
		
		// Autosaved rounds get a QuitScreen; other rounds get a QuitSaveScreen.
		if(round.autoSave) quitScreen = new QuitScreen(this, this.batcher);
		else quitScreen = new QuitSaveScreen(this, this.batcher);
		
		ok = new RectButton(80-7, 5/2f, 10, 5, 
				Assets.greenButton, Assets.greenPushed);
		play = new RectButton(80-10.5f, 5/2f, 19, 5, 
				Assets.greenButton, Assets.greenPushed);
		quit = new RectButton(6, 5/2f, 11, 5, 
				Assets.redButton, Assets.redPushed);
		
		state = 0;
		
		// Eliminated players are added back so that every player gets a ranking row.
		if(!round.losers.isEmpty()) {
			round.players.addAll(round.losers);
			round.losers.clear();
		}
		
		// PlayerComparatorRev is used when scoreToWin is set and PlayerComparator otherwise.
		if(round.options.scoreToWin) Collections.sort(round.players, new Player.PlayerComparatorRev());
		else Collections.sort(round.players, new Player.PlayerComparator());
		
		// The winner goes to index 0 whatever the sort order was, so it always takes the top row.
		if(round.winner != null) {
			round.players.remove(round.winner);
			round.players.add(0, round.winner);
		}
		
		// A finished round checks achievements unless it is final and drops its autosave; a
		// tie-breaker round is autosaved so it can be resumed.
		if(round.state == Round.ROUND_OVER) {
			if(!round.isFinal) game.getState().achievements.checkOver(round);
			if(round.autoSave) {
				game.getState().deleteGame();
				game.save(game.getState());
			}
		} else if(round.autoSave) {
			game.getState().saveGame(round);
			game.save(game.getState());
		}
	}

	@Override
	public void update(float deltaTime) {
		// While the overlay is open it handles all input, and this screen's touch events are left
		// unread.
		if(state == 1) {
			quitScreen.update(deltaTime);
			return;
		}
		
		List<TouchEvent> events = game.getInput().getTouchEvents();
		
		for(int i = 0; i < events.size(); i++) {
			TouchEvent e = events.get(i);
			touchpoint.set(e.x, e.y);
			converter.touchToWorld(touchpoint);
			if(round.state == Round.TIE_BREAKER) {
				if(play.isClicked(e, touchpoint)) {		
					Assets.playSound(Assets.click);
					// The loop walks backward because players are removed from the same list,
					// which keeps the indices still to be visited valid.
					for(int j = round.players.size()-1; j >= 0; j--) {
						Player p = round.players.get(j);
						// Only players tied on the winner's points who have finished every stage
						// stay in; they restart with a single Phase10 at stage 0.
						if(p.points == round.winner.points && p.curPhase == p.phaseStack.size()) {
							p.phaseStack = new ArrayList<>();
							p.phaseStack.add(new Phase10());
							p.curPhase = 0;
						} else {
							round.losers.add(p);
							round.players.remove(p);
						}
					}
					// The dealer is a random index among the players who remain.
					round.dealer = (int) (Math.random() * round.players.size());
					round.hand = new Hand(round);
					round.state = Round.ROUND_PLAY;
					game.setScreen(new GameScreen(game, round));
				} else if(quit.isClicked(e, touchpoint)) {
					Assets.playSound(Assets.click);
					if(round.autoSave) {
						// An autosaved round was already saved in the constructor, so it can leave
						// at once; otherwise the quit overlay opens.
						game.setScreen(new PlayScreen(game));
					} else state = 1;
				}
			} else if(ok.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new MainMenuScreen(game));
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 2*40, 2*24, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.glowAtlas);
		float tempY = initY;
		for(int i = 0; i < round.players.size(); i++) {
			// One glow bar per row, rotated 270 degrees, drawn under the row's text.
			batcher.drawSprite(42, tempY-0.5f, 10, 69, 270, Assets.menuBar);
			tempY += spacing;
		}
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "FINAL RANKINGS", 40, initY+7, 3.5f, Font.ALIGN_CENTER);
		
		float tempX = initX;
		tempY = initY;
		
		for(int i = 0; i < round.players.size(); i++) {
			Player p = round.players.get(i);
			// staticNumber 1 to 4 picks the color; any other value keeps the previous row's color.
			switch(p.staticNumber) {
				case 1:
					color = Colors.BLUE;
					break;
				case 2:
					color = Colors.RED;
					break;
				case 3:
					color = Colors.GREEN;
					break;
				case 4:
					color = Colors.YELLOW;
					break;
			}
			
			batcher.drawSprite(tempX, tempY, 9.174f, 8.965f, Assets.designStroke);
			batcher.drawSprite(tempX, tempY, 8.8f, 8.58f, Assets.design, new float[] {color[0], color[1], color[2], color[3]});
			String name = Font.ellipsizeText(p.name, 15);
			Assets.font.drawText(batcher, name, tempX, tempY, Assets.font.fitHeight(name, 17, 2.3f), Font.ALIGN_CENTER);
			drawSymbol(p, tempY);
			int plus = 0;
			// Shorter stacks are shifted by the option phase count: a tie-breaker player with one
			// Phase10, curPhase 1 and 10 option phases shows 11/11.
			if(p.phaseStack.size() < round.options.phases.size() && !round.isOnline) plus = round.options.phases.size();
			Assets.font.drawText(batcher, "STAGES COMPLETE", tempX+28, tempY+1.6f, 2.5f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, ""+ (p.curPhase + plus) + "/" + (p.phaseStack.size() + plus), tempX+28, tempY-1.6f, 2.2f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "POINTS:", tempX+57, tempY+1.6f, 2.5f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, ""+p.points, tempX+57, tempY-1.6f, 2.2f, Font.ALIGN_CENTER);
			
			tempY += spacing;
		}
	
		drawButtons();
		
        batcher.endBatch();
		
		// Drawn last, so the overlay covers the rankings.
		if(state == 1) quitScreen.present(deltaTime);
	}
	
	public void drawSymbol(Player p, float height) {
		// In a tie-breaker, every player who matches the winner on points and stage also gets a
		// crown.
		if(p == round.winner || (round.state == Round.TIE_BREAKER && p.points == round.winner.points 
				&& p.curPhase == round.winner.curPhase)) {
			batcher.drawSprite(initX, height+3.8f, 4.6f, 2.7f, Assets.crown);
		}
	}
	
	public void drawButtons() {
		if(round.state == Round.TIE_BREAKER) {
			batcher.drawSprite(play.getX(), play.getY(), play.getWidth(), play.getHeight(), play.region);
			Assets.font.drawText(batcher, "TIE-BREAKER", play.getX(), play.getY(), play.getHeight()*0.45f, Font.ALIGN_CENTER);
			
			batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
			Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight()*0.5f, Font.ALIGN_CENTER);
		} else {
			batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
			Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight()*0.5f, Font.ALIGN_CENTER);
		}
	}

	@Override
	public void pause() {
		// Only autosaved tie-breakers are saved here, because a finished round's save was already
		// deleted.
		if(round.autoSave && round.state == Round.TIE_BREAKER) game.getState().saveGame(round);
	}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 2*40, 0, 2*24, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public boolean back() {
		// Back closes the overlay first; otherwise it acts like Quit in a tie-breaker or OK after
		// a finished round, and it always returns true.
		if(state == 1) state = 0;
		else {
			if(round.state == Round.TIE_BREAKER) {
				if(round.autoSave) game.setScreen(new PlayScreen(game));
				else state = 1;
			} else game.setScreen(new MainMenuScreen(game));
		}
		return true;
	}

	@Override
	public void setState(int state) {
		// Quit sub-screens call this through Quittable, setting 0 to close the overlay.
		this.state = state;
	}
	
	@Override
	public Round getRound() {
		return round;
	}
	@Override
	public void dispose() {
	}
}
