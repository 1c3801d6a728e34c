package com.bridetia.phaseout;

import static com.bridetia.phaseout.OfflineSteps.c;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bridetia.stubs.device.Device;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the person's turn at the running table that the job tests leave out. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {

	@Test
	public void classicTurnRefusesASkipFromTheDiscardAHitBeforeTheStageAndABadMeld() {
		OfflineSteps s = new OfflineSteps();
		Device d = s.d;
		s.newGame(false, 2, 1);
		Player me = s.seat(0), cpu = s.seat(1);
		OfflineSteps.laid(cpu.phaseStack.get(0), Arrays.asList(c(4, 1), c(4, 2), c(4, 3)),
				Arrays.asList(c(6, 1), c(6, 2), c(6, 3)));
		Card r7 = c(7, 1), b7 = c(7, 2), g8 = c(8, 3);
		s.give(me, r7, b7, g8, c(9, 1), c(9, 2), c(9, 3), c(4, 4), c(1, 1), c(2, 2), c(3, 3));
		s.onDiscard(new Card(Card.TYPE_SKIP));
		s.play();

		d.tap(33, 23); // the skip on the discard pile
		assertEquals(2, me.state);
		assertEquals(10, me.hand.size());
		d.tap(47, 23);
		s.settle();
		assertEquals(3, me.state);

		d.tap(45.2f, 41.2f); // the computer's laid stage, with the own still to lay
		s.settle();
		assertEquals(3, me.state);

		d.tap(73.5f, 8.5f); // STAGE
		List<Card> meld = Arrays.asList(r7, b7, g8, me.hand.get(3), me.hand.get(4), me.hand.get(5));
		for (int i = 0; i < 6; i++)
			s.drag(meld.get(i), 33 + 7 * (i % 3), i < 3 ? 37 : 20);
		Phase stage = me.phaseStack.get(0);
		assertEquals(meld.subList(0, 3), stage.contCards1);
		assertEquals(5, me.hand.size());
		d.tap(73.5f, 8.5f); // OK, which a bad meld does not have
		s.settle();
		assertFalse(stage.isReady || stage.isComplete);
		assertEquals(4, me.state);
		d.tap(73.5f, 3); // CANCEL
		s.settle();
		assertEquals(3, me.state);
		assertEquals(11, me.hand.size());
		assertEquals(Arrays.asList(null, null, null), stage.contCards1);
		assertEquals(Arrays.asList(null, null, null), stage.contCards2);
	}

	@Test
	public void specialTurnTradesForALaidWildAndChoosesWhomToSkip() {
		OfflineSteps s = new OfflineSteps();
		Device d = s.d;
		s.newGame(true, 3, 1, 1);
		Player me = s.seat(0), left = s.seat(1), right = s.seat(2);
		Phase laid = new Phase1();
		Card wild = OfflineSteps.wild(), r7 = c(7, 1), b7 = c(7, 2);
		OfflineSteps.laid(laid, Arrays.asList(r7, b7, wild), Arrays.asList(c(9, 1), c(9, 2), c(9, 3)));
		left.phaseStack.set(left.curPhase, laid);
		Card g7 = c(7, 3), y5 = c(5, 4), skip = new Card(Card.TYPE_SKIP);
		s.give(me, g7, y5, skip, c(1, 1), c(2, 2), c(3, 3), c(4, 4), c(10, 1), c(11, 2), c(12, 3));
		s.give(left, OfflineSteps.odds());
		s.give(right, OfflineSteps.odds());
		s.onDeck(c(2, 1), c(3, 2), c(6, 2));
		s.onDiscard(c(1, 4));
		s.play();
		d.tap(47, 23);
		s.settle();

		d.tap(16, 29.5f); // the wild in the left player's laid stage
		s.settle();
		assertEquals(8, me.state);
		s.drag(y5, wild.getX(), wild.getY()); // a card the meld does not take
		assertEquals(8, me.state);
		assertSame(wild, laid.contCards1.get(2));
		s.drag(g7, wild.getX(), wild.getY());
		assertEquals(3, me.state);
		assertEquals(Arrays.asList(r7, b7, g7), laid.contCards1);
		assertTrue(me.hand.contains(wild) && !me.hand.contains(g7));

		s.drag(skip, 33, 23);
		assertEquals(6, me.state);
		d.tap(me.getX(), me.getY()); // not oneself
		assertEquals(6, me.state);
		List<String> rightCards = OfflineSteps.names(right.hand);
		d.tap(right.getX(), right.getY());
		assertTrue(right.isSkipped);
		assertFalse(left.isSkipped);
		s.awaitTurn();
		assertEquals(rightCards, OfflineSteps.names(right.hand));
		assertFalse(right.isSkipped);
		assertTrue(s.hand().discard.getTopCard() != skip); // the left player had its turn
	}

	@Test
	public void hotSeatCoversEachHandUntilItsPlayerTaps() {
		OfflineSteps s = new OfflineSteps();
		Device d = s.d;
		s.newGame(false, 2, 3); // the second seat: CPU:EASY, CPU:NORMAL, HUMAN again
		Player first = s.seat(0), second = s.seat(1);
		assertFalse(second.isAI || second instanceof AIPlayer || s.round().stationary);
		d.tap(40, 24);
		assertTrue(d.waitFor(() -> first.state == 1));
		d.tap(47, 23); // the cover takes the tap, not the deck
		assertEquals(2, first.state);
		assertEquals(10, first.hand.size());
		d.tap(47, 23);
		s.settle();
		s.drag(first.hand.get(0), 33, 23);
		assertTrue(d.waitFor(() -> second.state == 1));
		s.settle();
		// the seats have turned: the second player now sits at the bottom
		assertEquals(12, second.getX(), .01f);
		assertEquals(8, second.getY(), .01f);
		d.tap(40, 24);
		assertEquals(2, second.state);
	}
}
