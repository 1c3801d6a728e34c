package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the tutorial, played step by step to its end, and left through its pause screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobTest {
	Device d;
	TutorialScreen tut;
	Player me;

	TutorialScreen open() {
		MenuDriver.tapTo(d, 53.6f, 41.1f, PlayScreen.class);
		tut = MenuDriver.tapTo(d, 40, 16, TutorialScreen.class);
		me = tut.round.hand.players.get(0);
		d.frames(10);
		return tut;
	}

	// Drags the first card of that value from the hand onto the target, by a part of the card
	// no other card covers.
	void drag(int value, Rectangle to) {
		d.waitSeconds(0.5f);
		for (Card c : me.hand)
			if (c.value == value) {
				d.drag(c.bounds.center.x - 2, c.bounds.center.y, to.center.x, to.center.y);
				return;
			}
	}

	void step(int place) {
		d.frames(2);
		assertEquals(place, tut.place);
	}

	@Test
	public void tutorialPlaysThroughItsSteps() {
		d = MenuDriver.start();
		open();
		step(0);
		d.tap(76.5f, 44.5f); // pause
		step(1);
		d.tap(72.5f, 2.5f); // RESUME
		step(2);
		d.tap(47, 23); // the deck is not this step's action
		assertEquals(10, me.hand.size());
		d.tap(33, 23); // the discard pile
		step(3);
		assertEquals(11, me.hand.size());
		d.tap(40, 24);
		step(4);
		d.tap(73.5f, 8.5f); // STAGE
		step(5);
		Phase stage = tut.round.hand.hitPhase;
		for (int i = 0; i < 3; i++)
			drag(9, stage.markers1.get(i));
		step(6);
		for (int i = 0; i < 3; i++)
			drag(1, stage.markers2.get(i));
		step(7);
		d.tap(73.5f, 8.5f); // OK
		step(8);
		assertTrue(stage.isComplete);
		Card last = me.hand.get(me.hand.size() - 1);
		d.drag(last.bounds.center.x, last.bounds.center.y, 33, 23);
		step(9);
		assertTrue(d.waitFor(() -> tut.place == 10));
		assertEquals(2, me.state);
		d.waitSeconds(0.5f);
		d.tap(47, 23); // the deck
		step(11);
		d.tap(me.phaseArea.center.x, me.phaseArea.center.y); // the own laid stage
		step(12);
		Card drawn = me.hand.get(me.hand.size() - 1);
		drag(drawn.value, drawn.value == 9 ? stage.suffixBounds1 : stage.suffixBounds2);
		d.waitSeconds(0.5f);
		d.tap(73.5f, 8.5f); // OK
		step(13);
		last = me.hand.get(me.hand.size() - 1);
		d.drag(last.bounds.center.x, last.bounds.center.y, 33, 23);
		step(14);
		// The computer's skip passes over the other computer, then the last texts read on by taps.
		assertTrue(d.waitFor(() -> tut.round.hand.discard.getTopCard().type == Card.TYPE_SKIP));
		for (int place = 15; place <= 20; place++) {
			d.tap(40, 24);
			step(place);
		}
		MenuDriver.tapTo(d, 40, 24, PlayScreen.class);
	}

	@Test
	public void tutorialPausesShowsRulesAndQuits() {
		d = MenuDriver.start();
		open();
		d.back();
		assertEquals(GameScreen.PAUSED, tut.state);
		TutPauseScreen pause = (TutPauseScreen) tut.pauseScreen;
		d.tap(3.5f, 44.5f); // ?
		assertEquals(TutPauseScreen.INFORMING, pause.state);
		d.tap(40, 5.5f); // OK
		assertEquals(0, pause.state);
		boolean sound = GameState.soundEnabled;
		d.tap(76.5f, 44.5f); // the speaker
		assertEquals(!sound, GameState.soundEnabled);
		d.tap(6, 2.5f); // QUIT
		assertEquals(1, pause.state);
		d.tap(50, 15); // CANCEL
		assertEquals(0, pause.state);
		assertSame(tut, d.screen());
		d.tap(6, 2.5f);
		MenuDriver.tapTo(d, 30, 15, PlayScreen.class); // QUIT
		assertFalse(d.game.getState().saved);
	}
}
