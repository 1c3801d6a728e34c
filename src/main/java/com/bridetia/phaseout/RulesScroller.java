/*
 * Builds and draws a scrollable rules panel: seven option rows (label on the left, value on the
 * right), then two centred rows per stage (stage title, then its melds). One constructor reads
 * local GameOptions and the other reads a networked GameConfig, and both produce the same layout.
 * bounds and strings share indices, while values covers only the seven option rows. present draws
 * only rows that overlap the visible frustum, then adds fading edge hints with additive blending.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.phaseout.networking.models.GameConfig;

import javax.microedition.khronos.opengles.GL10;

public class RulesScroller extends ScrollBox {

	SpriteBatcher batcher;
	String[] strings, values;
	Rectangle[] bounds;
	
	public RulesScroller(Game game, float x, float y, boolean horiz, boolean vert, float bgW, float bgH, float horSize, float verSize,
			GameOptions options, SpriteBatcher batcher) {
		super(game, x, y, horiz, vert, bgW, bgH, horSize, verSize);
		
		this.batcher = batcher;
		
		// Seven option rows plus two per phase, so 10 phases give 27 entries.
		bounds = new Rectangle[7 + options.numPhases*2];
		strings = new String[bounds.length];
		values = new String[7];
		// Rows go downward from the top of the content. Option rows sit 5 apart at -3, -8 … -33,
		// and then a 2-unit gap puts the first stage at -40.
		float y0 = -3;
		for (int i = 0; i < 7; i++) {
			bounds[i] = new Rectangle(horSize/2, y0, horSize-8, 2.5f);
			y0 -= 5;
		}
		y0 -= 2;
		StringBuilder sb = new StringBuilder();
		for (int i = 7, j = 0; i < bounds.length; i += 2, j++) {
			bounds[i] = new Rectangle(horSize/2, y0, horSize, 2.5f);
			bounds[i+1] = new Rectangle(horSize/2, y0 - 4, horSize, 2.2f);
			Phase p = options.phases.get(j);
			strings[i] = p.name;
			// A single contract uses its description. Two contracts are joined with " | ", and
			// same-colour contracts are spelled as length plus " OF A COLOR".
			if (p.contract2 == null) {
				strings[i+1] = p.contract1.description;
			} else {
				//type 3: same color contract
				if (p.contract1.type == 3) {
					sb.append(p.contract1.length);
					sb.append(" OF A COLOR");
				} else
					sb.append(p.contract1.description);
				sb.append(' ');
				sb.append('|');
				sb.append(' ');
				if (p.contract2.type == 3) {
					sb.append(p.contract2.length);
					sb.append(" OF A COLOR");
				} else
					sb.append(p.contract2.description);
				strings[i+1] = sb.toString();
				// Clears the builder so the next stage starts empty.
				sb.delete(0, sb.length());
			}
			y0 -= 10;
		}
		// Content height is the depth used: 10 stages end at -140, giving 140.
		setVerSize(-y0);
		strings[0] = "AUTO SKIPPING:";
		strings[1] = "TRADING FOR WILDS:";
		strings[2] = "RUNS OF COLOR:";
		strings[3] = "SHUFFLE STAGES:";
		strings[4] = "POINTS GO TO:";
		strings[5] = "WILD CARDS:";
		strings[6] = "SKIP CARDS:";
		// Auto skipping shows ON when the player does not choose the skip.
		values[0] = fromBoolean(!options.chooseSkip);
		values[1] = fromBoolean(options.reuseWild);
		values[2] = fromBoolean(options.colorRuns);
		values[3] = fromBoolean(options.shufflePhases);
		if (options.scoreToWin) values[4] = "WINNER";
		else values[4] = "LOSER";
		values[5] = options.numWilds + "";
		values[6] = options.numSkips + "";
		
	}
	
	public RulesScroller(Game game, float x, float y, boolean horiz, boolean vert, float bgW, float bgH, float horSize, float verSize,
			GameConfig gameConfig, SpriteBatcher batcher) {
		super(game, x, y, horiz, vert, bgW, bgH, horSize, verSize);
		
		this.batcher = batcher;
		
		bounds = new Rectangle[7 + gameConfig.getPhases().size()*2];
		strings = new String[bounds.length];
		values = new String[7];
		float y0 = -3;
		for (int i = 0; i < 7; i++) {
			bounds[i] = new Rectangle(horSize/2, y0, horSize-8, 2.5f);
			y0 -= 5;
		}
		y0 -= 2;
		StringBuilder sb = new StringBuilder();
		for (int i = 7, j = 0; i < bounds.length; i += 2, j++) {
			bounds[i] = new Rectangle(horSize/2, y0, horSize, 2.5f);
			bounds[i+1] = new Rectangle(horSize/2, y0 - 4, horSize, 2.2f);
			com.bridetia.phaseout.networking.models.Phase p = gameConfig.getPhase(j);
			// Networked stages carry no names, so they are labelled by 1-based index.
			strings[i] = "STAGE " + (j + 1);
			for (int pos = 0; pos < 2; pos++) {
				int type = 0;
				if (pos == 0) type = p.getMeld1Type();
				else type = p.getMeld2Type();
				int length = 0;
				if (pos == 0) length = p.getMeld1Length();
				else length = p.getMeld2Length();
				// Type 0 means there is no meld, so nothing is appended. The separator is added
				// only when a real second meld follows.
				if (pos == 1 && type != 0) sb.append(" | ");
				switch (type) {
				case 0: break;
				case 1: sb.append("RUN OF "); sb.append(length); break;
				case 2: sb.append("SET OF "); sb.append(length); break;
				case 3: sb.append(length); sb.append(" OF A COLOR"); break;
				}
			}
			strings[i+1] = sb.toString();
			sb.delete(0, sb.length());
			y0 -= 10;
		}
		setVerSize(-y0);
		strings[0] = "AUTO SKIPPING:";
		strings[1] = "TRADING FOR WILDS:";
		strings[2] = "RUNS OF COLOR:";
		strings[3] = "SHUFFLE STAGES:";
		strings[4] = "POINTS GO TO:";
		strings[5] = "WILD CARDS:";
		strings[6] = "SKIP CARDS:";
		values[0] = fromBoolean(gameConfig.isAutoSkip());
		values[1] = fromBoolean(gameConfig.isTradingAllowed());
		values[2] = fromBoolean(gameConfig.isSameColorRuns());
		values[3] = fromBoolean(gameConfig.isShufflePhases());
		if (gameConfig.isHighScoreWins()) values[4] = "WINNER";
		else values[4] = "LOSER";
		values[5] = gameConfig.getWildCardCount() + "";
		values[6] = gameConfig.getSkipCardCount() + "";
		
	}
	
	@Override
	public void present() {
		super.present();
		batcher.beginBatch(Assets.buttonAtlas);
		for (int i = 0; i < 7; i++) {
			// Rows outside the visible frustum are skipped.
			if (OverlapTester.overlapRectangles(bounds[i], frustum)) {
				Assets.font.drawText(batcher, strings[i], bounds[i].lowerLeft.x, bounds[i].center.y, 
						bounds[i].height, Font.ALIGN_LEFT);
				// The value is centred 4 units in from the row's right edge.
				Assets.font.drawText(batcher, values[i], bounds[i].lowerLeft.x + bounds[i].width - 4, bounds[i].center.y, 
						bounds[i].height, Font.ALIGN_CENTER);
			}
		} 
		for (int i = 7; i < bounds.length; i++) {
			if (OverlapTester.overlapRectangles(bounds[i], frustum))
				Assets.font.drawText(batcher, strings[i], bounds[i].center.x, bounds[i].center.y, bounds[i].height, Font.ALIGN_CENTER);
		}
		batcher.endBatch();
		GL10 gl = graphics.getGL();
		// Additive blending is used for the glow fade; the standard alpha function is restored
		// after super.restore().
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		batcher.beginBatch(Assets.glowAtlas);
		// At the top only, the fade runs along the lower edge of the view; at the bottom only, it
		// is rotated 180 degrees at the upper edge. Content that is both at top and bottom shows
		// no fade.
		if (atTop && !atBottom) {
			batcher.drawSprite(frustum.center.x, frustum.lowerLeft.y + 1, 50, 3, Assets.fade, 
					Colors.BLUE2[0], Colors.BLUE2[1], Colors.BLUE2[2], Colors.Flashing[3]*.9f);
		} 
		if (atBottom && !atTop) {
			batcher.drawSprite(frustum.center.x, frustum.lowerLeft.y + frustum.height - 1, 50, 3, 180, Assets.fade, 
					Colors.BLUE2[0], Colors.BLUE2[1], Colors.BLUE2[2], Colors.Flashing[3]*.9f);
		}
		
		batcher.endBatch();
		super.restore();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public String fromBoolean(boolean bool) {
		if (bool) return "ON";
		return "OFF";
	}

}
