/*
 * Builds a vertically scrolling list of achievement panels, one for each flag in the saved
 * achievements state, and draws only the panels inside the visible frustum. The constructor reads
 * the unlock flags, counts the unlocked ones, loads a title and description pair for each, and
 * lays the panels out top-down below y = 0. The unlocked array, the strings rows and the panels
 * share one index, so their orders must match. present relies on that match to pair each trophy,
 * its tint and its text.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.networking.models.Achievements;

public class AchievementScroller extends ScrollBox {
	
	SpriteBatcher batcher;
	String strings[][];
	
	/**
	 * total is the number of flags (33). trophies counts the true ones once, in the constructor,
	 * and is not refreshed later.
	 */
	public int total, trophies;
	Vector2 panels[];
	float panelHeight;
	/**
	 * The flag order here fixes each achievement's row; it must match the title and description
	 * rows in strings.
	 */
	boolean[] unlocked;
	
	public AchievementScroller(Game game, float x, float y,
							   boolean scrollX, boolean scrollY, float left, float bottom, float right,
							   float top) {
		super(game, x, y, scrollX, scrollY, left, bottom, right, top);
		batcher = new SpriteBatcher(graphics, 400, true);
		panelHeight = 10;
		
		Achievements a = game.getState().achievements;
		unlocked = new boolean[] {
				a.hobbyist, a.enthusiast, a.addict,
				a.classic, a.broke, a.tradition, a.different,
				a.verySpecial, a.specialist, a.experimenter,
				a.tweakHead, a.controlFreak, a.classicChamp,
				a.todaysSpecial, a.domainMaster, a.wellRounded,
				a.socialite, a.auNatural, a.noFrills, a.loser,
				a.perfect, a.bomb, a.groundRunning, a.novice,
				a.intermediate, a.professional, a.expert,
				a.master, a.goOut, a.heatUp, a.onRoll,
				a.unbeatable, a.noContest
		};
		
		total = unlocked.length;
		for (int i = 0; i < unlocked.length; i++) {
			if (unlocked[i]) trophies++;
		}
		
		strings = new String[][] {
				{game.getString(R.string.hobby_title),
						game.getString(R.string.hobby_desc) },
				{game.getString(R.string.enthus_title),
						game.getString(R.string.enthus_desc) },
				{game.getString(R.string.addict_title),
						game.getString(R.string.addict_desc) },
				{game.getString(R.string.classic_title),
						game.getString(R.string.classic_desc) },
				{game.getString(R.string.broke_title),
						game.getString(R.string.broke_desc) },
				{game.getString(R.string.tradition_title),
						game.getString(R.string.tradition_desc) },
				{game.getString(R.string.different_title),
						game.getString(R.string.different_desc) },
				{game.getString(R.string.sovery_title),
						game.getString(R.string.sovery_desc) },
				{game.getString(R.string.specialist_title),
						game.getString(R.string.specialist_desc) },
				{game.getString(R.string.experiment_title),
						game.getString(R.string.experiment_desc) },
				{game.getString(R.string.tweak_title),
						game.getString(R.string.tweak_desc) },
				{game.getString(R.string.control_title),
						game.getString(R.string.control_desc) },
				{game.getString(R.string.champ_title),
						game.getString(R.string.champ_desc) },
				{game.getString(R.string.special_title),
						game.getString(R.string.special_desc) },
				{game.getString(R.string.domain_title),
						game.getString(R.string.domain_desc) },
				{game.getString(R.string.rounded_title),
						game.getString(R.string.rounded_desc) },
				{game.getString(R.string.social_title),
						game.getString(R.string.social_desc) },
				{game.getString(R.string.natural_title),
						game.getString(R.string.natural_desc) },
				{game.getString(R.string.frills_title),
						game.getString(R.string.frills_desc) },
				{game.getString(R.string.loser_title),
						game.getString(R.string.loser_desc) },
				{game.getString(R.string.perfect_title),
						game.getString(R.string.perfect_desc) },
				{game.getString(R.string.bomb_title),
						game.getString(R.string.bomb_desc) },
				{game.getString(R.string.running_title),
						game.getString(R.string.running_desc) },
				{game.getString(R.string.novice_title),
						game.getString(R.string.novice_desc) },
				{game.getString(R.string.interm_title),
						game.getString(R.string.interm_desc) },
				{game.getString(R.string.profes_title),
						game.getString(R.string.profes_desc) },
				{game.getString(R.string.expert_title),
						game.getString(R.string.expert_desc) },
				{game.getString(R.string.master_title),
						game.getString(R.string.master_desc) },
				{game.getString(R.string.goout_title),
						game.getString(R.string.goout_desc) },
				{game.getString(R.string.heat_title),
						game.getString(R.string.heat_desc) },
				{game.getString(R.string.roll_title),
						game.getString(R.string.roll_desc) },
				{game.getString(R.string.unbeat_title),
						game.getString(R.string.unbeat_desc) },
				{game.getString(R.string.contest_title),
						game.getString(R.string.contest_desc) },
		};
		
		panels = new Vector2[unlocked.length];
		// The first panel centre sits half a panel plus 0.5 below the top: -10/2 - 0.5 = -5.5,
		// then -15.5, -25.5 and so on.
		float panelY = -panelHeight/2 - 0.5f;
		for (int i = 0; i < panels.length; i++) {
			// Every panel is centred at half of right, the right edge passed to the constructor.
			panels[i] = new Vector2(right/2, panelY);
			panelY -= panelHeight;
		}
		// The content height passed to the base class is 10 * 33 = 330.
		setVerSize(panelHeight*panels.length);
	}
	
	@Override
	public void dispatch(InputEvents.TouchEvent event, Vector2 touchPoint, float deltaTime) {
		super.dispatch(event, touchPoint, deltaTime);
	}
	
	@Override
	public void present() {
		super.present();
		// Converts the frustum's top edge into a panel index. With centre y -50 and height 40, the
		// top is -30, so start = (int)-(-30/10) = 3.
		int start = (int)-((frustum.center.y + frustum.height/2)/panelHeight);
		// Adds the number of panels that fit in the view plus one, so a partly shown panel at the
		// bottom still draws: 3 + 4 + 1 = 8.
		int end = start + (int)(frustum.height/panelHeight) + 1;
		
		// Backgrounds are drawn in their own batch first because they come from a different atlas;
		// the icons and text in the second batch then draw over them.
		batcher.beginBatch(Assets.glowAtlas);
		// The i < panels.length check keeps the range from running past the last panel when the
		// view reaches the bottom.
		for (int i = start; i <= end && i < panels.length; i++) {
			Vector2 panel = panels[i];
			batcher.drawSprite(panel.x - 0.5f, panel.y, panelHeight + 1.3f,
					77.5f, 270, Assets.menuBar);
		}
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		for (int i = start; i <= end && i < panels.length; i++) {
			Vector2 panel = panels[i];
			if (unlocked[i]) {
				batcher.drawSprite(panel.x - 35, panel.y + 1, 5.1f,7.5f, Assets.trophy);
			} else {
				// Locked achievements draw the same trophy with an extra black colour array at 0.7
				// alpha.
				batcher.drawSprite(panel.x - 35, panel.y + 1, 5.1f,7.5f, Assets.trophy,
						new float[] {0, 0, 0, 0.7f});
			}
			// Titles sit 3 units above the panel centre, and the description below is wrapped at
			// width 68.
			Assets.font.drawText(batcher, strings[i][0], panel.x - 29, panel.y + 3, 2.4f, Font.ALIGN_LEFT);
			Assets.font.wrapText(batcher, strings[i][1], panel.x - 29, panel.y - 0, 1.8f, 68, Font.ALIGN_LEFT);
		}
		batcher.endBatch();
		super.restore();
	}
	
}
