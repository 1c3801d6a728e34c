/*
 * Shows the end of the game: one winner with a spinning colored emblem and "WINS!", or a tie
 * between the players sharing the winning score. The constructor settles the round's points and
 * winner, then queues the labels on an ObjMover to slide in from off screen. update advances that
 * mover and plays a whoosh as each moving item first enters the 80 by 48 view. Once the mover
 * reports it is done, update starts counting endTime, and one second later the NEXT button appears
 * and leads to the stats screen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GameOverScreen extends Screen {
	boolean ready;
	/**
	 * One flag per moved item, in the same order as all, so each whoosh plays once.
	 */
	boolean[] onScreen;
	float[] color;
	/**
	 * Seconds since the mover finished; stays 0 while items are still moving.
	 */
	float endTime;
	float stateTime;
    Graphics graphics;
    SpriteBatcher batcher;
    List<InputEvents.TouchEvent> touchevents;
    Camera2D converter;
    Vector2 touchpoint;
    ObjMover mover;
    Button2 stats;
    List<Vector2> all;
    Round round;
    Vector2 name;
    Vector2 wins;
    Vector2 emblem;
    Vector2 tie;
    /**
     * Positions for up to four tied players, starting off screen and alternating left and right.
     */
    Vector2[] plyrs;
    
    public GameOverScreen(Game g, Round r) {
    	super(g);
        graphics = game.getGraphics();
        this.round = r;
        batcher = new SpriteBatcher(graphics, 700, true);
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        mover = new ObjMover();
        name = new Vector2(90, 38);
        wins = new Vector2(190, 22);
        emblem = new Vector2(-110, 24);
        tie = new Vector2(90, 43);
        plyrs = new Vector2[4];
        plyrs[0] = new Vector2(-110, 35);
        plyrs[1] = new Vector2(290, 26.5f);
        plyrs[2] = new Vector2(-310, 18);
        plyrs[3] = new Vector2(490, 9.5f);
        stats = new RectButton(74, 2.5f, 11, 5, 
        		Assets.greenButton, Assets.greenPushed); 
        stateTime = 0;
    	round.calcPoints();
        round.finalizePoints();
        round.getWinner();
        round.clearPlayers();
		if (round.state == Round.TIE_BREAKER) {
	        // Walks from the end so each removal only shifts entries already visited; players
	        // whose points differ from the winner's move to losers, leaving the tied players.
	        for (int i = round.players.size()-1; i >= 0; i--) {
	        	Player p = round.players.get(i);
	        	if (p.points != round.winner.points) {
	               	round.losers.add(p);
	                round.players.remove(p);
	        	}
	        	// Every slot i is queued to slide to x 40 at its own height.
	        	mover.add(plyrs[i], 40, plyrs[i].y, 220);
	        }
	    	mover.add(tie, 40, 43);
		}
		else {
			// A single winner gets name, "WINS!" and emblem sliding in to x 40.
			mover.add(name, 40, 38, 150);
			mover.add(wins, 40, 22, 200);
			mover.add(emblem, 40, 22, 200);
		}
		// A snapshot of the mover's objects taken after queuing; onScreen is sized to match.
		all = new ArrayList<Vector2>();
		all.addAll(mover.getObjects());
		onScreen = new boolean[all.size()];
    }
    
    public void update(float deltaTime) {
		playSounds();
   		stateTime += deltaTime;
        touchevents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			// Taps on NEXT are ignored until a second after the mover finished, the same point at
			// which present starts drawing it.
			if (endTime > 1 && stats.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				if (!round.isFinal) 
		    		round.advancePhases();
		    	game.setScreen(new StatsScreen(game, round));
		    	// Stops handling the remaining events once the screen has been replaced.
		    	return;
			}
        }
        if (!mover.update(deltaTime)) {
        	// endTime is 0 only before the first finished frame adds to it, so the win sound plays
        	// on that frame, and only for a single winner.
        	if (endTime == 0 && round.state == Round.ROUND_OVER) {
            	Assets.playSound(Assets.win);
        	}
        	endTime += deltaTime;
        }
    }

	public void playSounds() {
		// Marks each item the first time its position lies strictly inside the view and plays the
		// whoosh then; a marked item is never unmarked.
		for (int i = 0; i < onScreen.length; i++) {
			Vector2 obj = all.get(i);
			if (obj.x > 0 && obj.x < 80 
				&& obj.y > 0 && obj.y < 48) {
				if (!onScreen[i]) {
	    			Assets.playSound(Assets.whoosh);
	    			onScreen[i] = true;
				}
			}
		}
    }

    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        batcher.beginBatch(Assets.blueBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.gameAtlas);
        if (round.state == Round.ROUND_OVER) {
            Assets.font.drawText(batcher, round.winner.name, name.x, name.y, 5, Font.ALIGN_CENTER);
            // Color follows the winner's staticNumber 1 to 4; any other number keeps the color
            // left from earlier.
            switch (round.winner.staticNumber) {
            case 1: color = Colors.BLUE; break;
            case 2: color = Colors.RED; break;
            case 3: color = Colors.GREEN; break;
            case 4: color = Colors.YELLOW; break;
            }
            // The stroke sprite sits slightly larger under the colored design to form an outline;
            // both turn by stateTime*10, so the angle grows 10 per second.
            batcher.drawSprite(emblem.x, emblem.y, 18.348f, 17.93f, 
					stateTime*10, Assets.designStroke);
            batcher.drawSprite(emblem.x, emblem.y, 17.6f, 17.16f, stateTime*10,
								Assets.design, new float[] 
						{color[0], color[1], color[2], color[3]});
            Assets.font.drawText(batcher, "WINS!", wins.x+.8f, wins.y+.5f, 5.5f, 20, Font.ALIGN_CENTER);
        }
        else {
        	Assets.font.drawText(batcher, "TIE!", tie.x, tie.y, 5, Font.ALIGN_CENTER);
        	// mult flips between -1 and 1 per player, so emblems sit left or right of the name by
        	// its length and spin in opposite directions.
        	int mult = -1;
        	for (int p = 0; p < round.players.size(); p++) {
        		Player player = round.players.get(p);
                switch (player.staticNumber) {
                case 1: color = Colors.BLUE; break;
                case 2: color = Colors.RED; break;
                case 3: color = Colors.GREEN; break;
                case 4: color = Colors.YELLOW; break;
                }
                batcher.drawSprite(plyrs[p].x + (mult*(player.name.length())),
						 plyrs[p].y, 9.174f, 8.965f, stateTime*10 * mult, Assets.designStroke);
                batcher.drawSprite(plyrs[p].x + (mult*(player.name.length())),
						 plyrs[p].y, 8.8f, 8.58f, stateTime*10 * mult,
								Assets.design, new float[] 
						{color[0], color[1], color[2], color[3]});
        		Assets.font.drawText(batcher, player.name, plyrs[p].x, plyrs[p].y, 3, Font.ALIGN_CENTER);
        		// "VS." goes under every tied player except the last, once that position is no
        		// longer among the mover's objects.
        		if (p < round.players.size() - 1 && !mover.getObjects().contains(plyrs[p])) 
        			Assets.font.drawText(batcher, "VS.", plyrs[p].x, plyrs[p].y - 4.25f, 2.3f, Font.ALIGN_CENTER);
				mult *= -1;
        	}
        
        }
        // Same one-second delay as the tap check in update.
        if (endTime > 1) {
        	batcher.drawSprite(stats.getX(), 
        			stats.getY(), stats.getWidth(), stats.getHeight(), 
        			stats.region);
			Assets.font.drawText(batcher, "NEXT", stats.getX(), 
        			stats.getY(), stats.getHeight()*.5f, Font.ALIGN_CENTER);
        }
        batcher.endBatch();
    }

    public void resume() {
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
        // Reloads game assets through Assets.loadGame when Assets.blueBg is null.
        if (Assets.blueBg == null) 
        	Assets.loadGame(game);
    }

    public void pause() {
    }

    public void dispose() {
    }

    @Override
    public boolean back() {
		// Back advances phases unless the round is final and then switches to a new PlayScreen.
		if (!round.isFinal) 
    		round.advancePhases();
    	new StatsScreen(game, round);
    	game.setScreen(new PlayScreen(game));
    	return true;
    }

}
