/*
 * Checks stage rules the way the table does: cards go into a stage's contract slots, updatePhase
 * runs, and isReady is read. Stages are copies of the classic list from GameOptions, numbered from
 * 1. It covers sets, runs with and without the one-colour rule, a colour group, hits added at the
 * ends of a laid run, and what a new Deck holds.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stages checked the way the table does it: cards put in the slots, then updatePhase. */
public class StageRulesTest {

	static Card c(int value, int color) {
		return new Card(value, color);
	}

	static Card wild() {
		return new Card(Card.TYPE_WILD);
	}

	/** Stage n of the classic list, copied as Round copies it. */
	static Phase stage(int n) {
		// n is 1-based, so stage(1) copies index 0.
		return new Phase(new GameOptions().phases.get(n - 1));
	}

	/**
	 * Fills slots from index 0; any slot not given a card keeps what it held. The same two numbers
	 * go to every updatePhase call in these tests.
	 */
	static boolean ready(Phase p, boolean colorRuns, Card[] meld1, Card... meld2) {
		for (int i = 0; i < meld1.length; i++)
			p.contCards1.set(i, meld1[i]);
		for (int i = 0; i < meld2.length; i++)
			p.contCards2.set(i, meld2[i]);
		p.updatePhase(40, 37, colorRuns);
		return p.isReady;
	}

	@Test
	public void setsNeedOneValueAndANaturalCard() {
		assertTrue(ready(stage(1), false, new Card[] { c(7, 1), c(7, 2), c(7, 3) }, c(9, 4), wild(), c(9, 1)));
		// 7, 7, 8 is not a set.
		assertFalse(ready(stage(1), false, new Card[] { c(7, 1), c(7, 2), c(8, 3) }, c(9, 4), c(9, 2), c(9, 1)));
		// a side with an empty slot, a side of wilds alone, a skip in a set
		assertFalse(ready(stage(1), false, new Card[] { c(7, 1), c(7, 2), c(7, 3) }, c(9, 4), c(9, 2)));
		assertFalse(ready(stage(1), false, new Card[] { c(7, 1), c(7, 2), c(7, 3) }, wild(), wild(), wild()));
		assertFalse(ready(stage(1), false, new Card[] { c(7, 1), new Card(Card.TYPE_SKIP), c(7, 3) },
				c(9, 4), c(9, 2), c(9, 1)));
		// the second meld of stage 9 is a set of 2
		assertTrue(ready(stage(9), false, new Card[] { c(1, 1), c(1, 2), wild(), c(1, 4), c(1, 1) }, c(12, 2), c(12, 3)));
	}

	@Test
	public void runsFollowOnAndKeepOneColourWhenAsked() {
		Card[] set = { c(3, 1), c(3, 2), wild() };
		// The wild stands for 6 in 4, 5, _, 7; mixed colours pass only while colorRuns is false.
		assertTrue(ready(stage(2), false, set, c(4, 1), c(5, 2), wild(), c(7, 3)));
		assertFalse(ready(stage(2), true, set, c(4, 1), c(5, 2), wild(), c(7, 3)));
		assertTrue(ready(stage(2), true, set, c(4, 1), c(5, 1), wild(), c(7, 1)));
		// The slots must hold the run in order, so 5, 4, 6, 7 fails.
		assertFalse(ready(stage(2), false, set, c(5, 1), c(4, 2), c(6, 2), c(7, 3)));
		// a wild cannot stand for 13
		assertFalse(ready(stage(2), false, set, c(10, 1), c(11, 2), c(12, 2), wild()));
		// Placed first, the wild stands for 9, before 10, 11, 12.
		assertTrue(ready(stage(2), false, set, wild(), c(10, 1), c(11, 2), c(12, 2)));
	}

	@Test
	public void colourGroupAndHitsOnALaidStage() {
		Card[] reds = { c(1, 1), c(5, 1), c(5, 1), wild(), c(9, 1), c(12, 1), c(2, 1) };
		assertTrue(ready(stage(8), false, reds));
		reds[6] = c(2, 2);
		assertFalse(ready(stage(8), false, reds));

		Phase run = stage(4);
		assertTrue(ready(run, false, new Card[] { c(2, 1), c(3, 2), c(4, 3), c(5, 4), c(6, 1), c(7, 2), c(8, 3) }));
		// After consolidate, the laid run 2 to 8 takes 1 in front and a wild after it as 9; an 11
		// after that leaves out 10, so the stage is no longer ready.
		run.consolidate();
		run.prefix1.add(c(1, 4));
		run.suffix1.add(wild());
		run.updatePhase(40, 37, false);
		assertTrue(run.isReady);
		run.suffix1.add(c(11, 1));
		run.updatePhase(40, 37, false);
		assertFalse(run.isReady);
	}

	@Test
	public void deckHoldsTwoOfEachNumberedCardPlusWildsAndSkips() {
		Deck deck = new Deck(8, 4);
		assertEquals(96 + 8 + 4, deck.getSize());
		// Indexed directly by colour 1 to 4 and value 1 to 12, so row 0 and column 0 stay unused.
		int[][] count = new int[5][13];
		int wilds = 0, skips = 0;
		for (Card card : deck.getDeck()) {
			if (card.type == Card.TYPE_WILD)
				wilds++;
			else if (card.type == Card.TYPE_SKIP)
				skips++;
			else
				count[card.color][card.value]++;
		}
		for (int color = 1; color <= 4; color++)
			for (int value = 1; value <= 12; value++)
				assertEquals(2, count[color][value]);
		assertEquals(8, wilds);
		assertEquals(4, skips);

		// the top is the last card; a pile added goes on top
		Card top = deck.getTopCard();
		assertSame(top, deck.drawTopCard());
		EmptyDeck discard = new EmptyDeck();
		assertEquals(0, discard.getSize());
		discard.add(top);
		// Adding a pile moves its cards onto the deck, so the card that was drawn is on top again.
		deck.add(discard);
		assertSame(top, deck.getTopCard());
	}
}
