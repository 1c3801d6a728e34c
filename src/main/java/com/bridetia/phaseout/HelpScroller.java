package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;

/**
 * The rules of the game as scrolling text: headings and paragraphs from the help strings. The
 * paragraph heights are known only once they are wrapped, so the first present() lays them out
 * and later ones draw just the paragraphs in view.
 */
public class HelpScroller extends ScrollBox {
	// The help strings in order; the small numbers among them are headings.
	static final int[] TEXTS = {0, R.string.obj_1, 1, R.string.gameplay_1, R.string.gameplay_2,
			2, R.string.stage_1, R.string.stage_2, 3, R.string.contracts_1, R.string.contracts_set,
			R.string.contracts_run, R.string.contracts_color, R.string.contracts_2, 4, R.string.hitting_1,
			R.string.hitting_2, 5, R.string.trading_1, R.string.trading_2, 6, R.string.out_1, R.string.out_2,
			R.string.out_3, 7, R.string.winning_1, R.string.winning_2, 8, R.string.special_intro,
			R.string.special_runs, R.string.special_score, R.string.special_shuffle, R.string.special_skips,
			R.string.special_trade, R.string.special_outro};
	static final String[] HEADINGS = {"OBJECTIVE", "GAMEPLAY", "STAGES", "CONTRACTS", "HITTING",
			"TRADING FOR WILDS", "GOING OUT", "WINNING", "SPECIAL MODE"};
	static final float HEADING = 2.6f, TEXT = 1.8f;

	SpriteBatcher batcher;
	String[] strings;
	boolean[] heading;
	// Top of each paragraph; tops[n] is the bottom of the text. Null until laid out.
	float[] tops;
	float[] color = {1, 1, 1, 1};

	public HelpScroller(Game game, float worldWidth, float worldHeight, boolean horiz, boolean vert, float x,
			float y, float w, float h) {
		super(game, worldWidth, worldHeight, horiz, vert, x, y, w, h);
		batcher = new SpriteBatcher(graphics, 700, true);
		strings = new String[TEXTS.length];
		heading = new boolean[TEXTS.length];
		for (int i = 0; i < TEXTS.length; i++) {
			heading[i] = TEXTS[i] < HEADINGS.length;
			strings[i] = heading[i] ? HEADINGS[TEXTS[i]] : game.getString(TEXTS[i]);
		}
	}

	public void setColor(float[] rgba) {
		color = rgba;
	}

	@Override
	public void present() {
		super.present();
		boolean layout = tops == null;
		if (layout)
			tops = new float[strings.length + 1];
		float y = -2;
		float viewTop = frustum.lowerLeft.y + frustum.height;
		for (int i = 0; i < strings.length; i++) {
			float size = heading[i] ? HEADING : TEXT;
			tops[i] = y;
			// Each paragraph is a batch of its own, so no batch outgrows the batcher.
			if (layout || tops[i + 1] < viewTop && y > frustum.lowerLeft.y - size) {
				batcher.beginBatch(Assets.buttonAtlas);
				float last = heading[i]
						? Assets.font.wrapText(batcher, strings[i], frustum.width / 2, y, size, frustum.width - 2,
								color[0], color[1], color[2], color[3], Font.ALIGN_CENTER)
						: Assets.font.wrapText(batcher, strings[i], 1, y, size, frustum.width - 2,
								color[0], color[1], color[2], color[3], Font.ALIGN_LEFT);
				batcher.endBatch();
				tops[i + 1] = y + last - size * 1.3f - (heading[i] ? 0.5f : 1.5f);
			}
			y = tops[i + 1];
		}
		if (layout)
			setVerSize(-y);
		super.restore();
	}
}
