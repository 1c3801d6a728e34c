package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.gl.Font;

import java.util.List;

/**
 * The tutorial: a table over a TutRound where each step (place 0 to 20) shows its text and lets
 * through only the action it teaches. Some steps wait for a tap, some for the computers to play.
 */
public class TutorialScreen extends GameScreen {
	static final int[] TEXTS = {R.string.tutorial_0, R.string.tutorial_1, R.string.tutorial_2, R.string.tutorial_3,
			R.string.tutorial_4, R.string.tutorial_5, R.string.tutorial_6, R.string.tutorial_7, R.string.tutorial_8,
			R.string.tutorial_9, R.string.tutorial_10, R.string.tutorial_11, R.string.tutorial_12,
			R.string.tutorial_13, R.string.tutorial_14, R.string.tutorial_15, R.string.tutorial_16,
			R.string.tutorial_17, R.string.tutorial_18, R.string.tutorial_19, R.string.tutorial_20};
	// The steps read on with a tap (and 14, once the skip is down). The others wait for an action:
	// 0 open the pause screen, 1 close it, 2 take the discard, 4 STAGE, 5-7 fill the first and
	// second set and lay them down, 8 discard, 9 the others' turns, 10 draw, 11 open a stage,
	// 12 hit, 13 discard.
	static final int[] TAPS = {3, 15, 16, 17, 18, 19, 20};

	public TutorialRenderer tutRenderer;
	public int place;

	public TutorialScreen(Game game) {
		super(game, new TutRound());
		tutRenderer = new TutorialRenderer(batcher, this);
		pauseScreen = new TutPauseScreen(this, batcher);
		state = RUNNING;
	}

	@Override
	public void update(float deltaTime) {
		Player p = human();
		if (place == 0 && state == PAUSED || place == 1 && state == RUNNING || place == 9 && p != null && p.state == 2)
			place++;
		// While the stage is laid down the step follows its rows: the first set, the second, ready.
		if (place >= 5 && place <= 7 && p != null && p.state == 4) {
			Phase phase = round.hand.hitPhase;
			place = phase.contCards1.contains(null) ? 5 : phase.isReady ? 7 : 6;
		}
		if (state == RUNNING && waitsForTap()) {
			// The table runs on underneath, but the touches are the tutorial's.
			List<TouchEvent> events = game.getInput().getTouchEvents();
			for (int i = 0; i < events.size(); i++) {
				if (events.get(i).type == 1) {
					Assets.playSound(Assets.click);
					if (++place == TEXTS.length) {
						game.setScreen(new PlayScreen(game));
						return;
					}
					break;
				}
			}
		}
		super.update(deltaTime);
	}

	// The skip step waits until the computer's skip is on the discard pile.
	boolean waitsForTap() {
		if (place == 14)
			return round.hand.discard.getTopCard().type == Card.TYPE_SKIP;
		for (int tap : TAPS)
			if (place == tap)
				return true;
		return false;
	}

	@Override
	protected void drawCard(Player p, boolean fromDiscard) {
		if (place == 2 && fromDiscard || place == 10) {
			super.drawCard(p, fromDiscard);
			place++;
		}
	}

	@Override
	protected void startStage(Player p) {
		if (place == 4) {
			super.startStage(p);
			place++;
		}
	}

	@Override
	protected void startHit(Player p, Phase ph) {
		if (place == 11) {
			super.startHit(p, ph);
			place++;
		}
	}

	@Override
	protected void confirm(Player p) {
		int before = p.state;
		super.confirm(p);
		if (p.state != before)
			place++;
	}

	// Taking the cards back returns to the step that opened the stage.
	@Override
	protected void cancel(Player p) {
		super.cancel(p);
		place = place == 12 ? 11 : 4;
	}

	@Override
	protected void discard(Player p, Card c) {
		if (place == 8 || place == 13) {
			super.discard(p, c);
			place++;
		}
	}

	@Override
	public void present(float deltaTime) {
		super.present(deltaTime);
		// On the pause screen the text sits under the rows; while a stage is built, between its
		// rows; otherwise at the top of the table.
		if (state == PAUSED && place != 1)
			return;
		Player p = human();
		float y = state == PAUSED ? 10 : p != null && building(p) ? 28.5f : 44;
		batcher.beginBatch(Assets.glowAtlas);
		batcher.drawSprite(40, y - 1.3f, 90, 9, Assets.glow, new float[] {0, 0, 0, 0.6f});
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		tutRenderer.render();
		Assets.font.wrapText(batcher, game.getString(TEXTS[place]), 40, y, 2, 60, Font.ALIGN_CENTER);
		batcher.endBatch();
	}
}
