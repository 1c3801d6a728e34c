/*
 * Exercises round logic without a device. It covers scoring with calcPoints and finalizePoints,
 * choosing the winner and breaking ties, ordering players with the comparators, a whole computer
 * turn, a computer hit on its own laid stage, a GameState save and load, and clearing a stage that
 * was only partly laid. The computer tests build a two-seat round by hand and advance it by
 * calling round.update and the hand's mover in turn, until the turn passes or 300 steps have gone
 * by. Cards are compared through same() as type/value/colour strings.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bridetia.badlogic.math.ObjMover;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** A hand scored, a computer turn, and a round saved and restored: plain JVM, sounds unloaded. */
public class RoundPlayTest {

	/**
	 * Ten cards dealt, 8 wilds and 4 skips; with 96 numbered cards this gives the 108 that getDeck
	 * reports later.
	 */
	static GameOptions options(int players) {
		GameOptions o = new GameOptions();
		o.setPlayers(players);
		o.setDealCount(10);
		o.setWilds(8);
		o.setSkips(4);
		return o;
	}

	static Card c(int value, int color) {
		return new Card(value, color);
	}

	/** The player has laid the last stage of the stack. */
	static void finish(Player p, int points) {
		// Moves the player to the last index of its stack and marks that stage complete.
		p.curPhase = p.phaseStack.size() - 1;
		p.phaseStack.get(p.curPhase).isComplete = true;
		p.points = points;
	}

	@Test
	public void handScoringWinnerAndTie() {
		Round round = new Round(options(3));
		Player out = round.players.get(0), p1 = round.players.get(1), p2 = round.players.get(2);
		out.hand.add(c(3, 1));
		p1.hand.addAll(Arrays.asList(new Card(Card.TYPE_WILD), new Card(Card.TYPE_SKIP), c(10, 2)));
		p2.hand.add(c(9, 4));
		// Calling calcPoints fills only addPoints; the totals reach points once finalizePoints has
		// run.
		round.calcPoints(); // nobody went out: nothing scored
		assertEquals(0, p1.addPoints);
		out.hand.clear();
		round.calcPoints();
		round.finalizePoints();
		// A 9 alone scores 5, and a wild, a skip and a 10 together score 50; the player who went
		// out scores 0.
		assertEquals(Arrays.asList(0, 50, 5), Arrays.asList(out.points, p1.points, p2.points));

		// When scoring to win, the player who went out gets 1 and everyone else gets 0.
		round.options.scoreToWin = true;
		round.calcPoints();
		assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(out.addPoints, p1.addPoints, p2.addPoints));
		round.options.scoreToWin = false;

		// of those who laid the last stage, the fewer points win; equal points ask for a tie-breaker
		finish(p1, 40);
		finish(p2, 30);
		round.getWinner();
		assertSame(p2, round.winner);
		assertEquals(Round.ROUND_OVER, round.state);
		p1.points = 30;
		round.getWinner();
		assertEquals(Round.TIE_BREAKER, round.state);

		// standings: more stages first, then fewer points (more when scoring to win)
		out.points = 0;
		p1.points = 35;
		List<Player> ranked = new ArrayList<>(round.players);
		Collections.sort(ranked, new Player.PlayerComparator());
		assertEquals(Arrays.asList(p2, p1, out), ranked);
		Collections.sort(ranked, new Player.PlayerComparatorRev());
		assertEquals(Arrays.asList(p1, p2, out), ranked);
	}

	/** Two players, the computer first, the cards dealt. */
	static Round computerFirst() {
		GameOptions o = options(2);
		Round round = new Round(o);
		// Seat 1 becomes a computer built from the existing player and the same options.
		round.players.set(1, new AIPlayer(round.players.get(1), o));
		// With dealer 0, the turn opens at seat 1, which the computer tests check after the deal.
		round.dealer = 0;
		// A fresh Hand gets its own mover and GameState, which these steps use.
		round.hand = new Hand(round);
		round.hand.mover = new ObjMover();
		round.hand.gState = new GameState();
		round.hand.update(1);
		return round;
	}

	@Test
	public void computerTurnDrawsThenDiscardsAndPassesTheTurn() {
		Round round = computerFirst();
		AIPlayer ai = (AIPlayer) round.players.get(1);
		Hand hand = round.hand;
		// a hand without pairs cannot lay two sets this turn, and no skip or wild comes up
		ai.hand.clear();
		for (int v = 1; v <= 10; v++)
			ai.hand.add(c(v, 1 + v % 4));
		hand.deck.add(c(11, 4));
		hand.discard.clear();
		hand.discard.add(c(12, 3));
		while (hand.state == Hand.TO_DEAL)
			hand.update(1);
		assertEquals(1, hand.curPlayer);

		// The loop runs at most 300 steps of 0.05, and stops as soon as the turn leaves seat 1.
		for (int i = 0; i < 300 && hand.curPlayer == 1; i++) {
			round.update(.05f);
			hand.mover.update(.05f);
		}
		assertEquals(0, ai.state);
		assertEquals(0, hand.curPlayer);
		assertEquals(2, round.players.get(0).state);
		// Ten cards means the computer drew once and discarded once, and the empty mover means no
		// card is still moving.
		assertEquals(10, ai.hand.size());
		assertTrue(hand.mover.getObjects().isEmpty());
		Card discarded = hand.discard.getTopCard();
		assertFalse(ai.hand.contains(discarded));
		assertTrue(discarded.value >= 1 && discarded.value <= 12);
		// unseen at the start: 8 wilds, 4 skips and two of each value in the four colours
		ai.resetCount();
		assertEquals(108, ai.getDeck());
	}

	@Test
	public void computerHitsAWildPastAFullRunOnTheOtherSide() {
		AIPlayer.cardSpeed = 150;
		Round round = computerFirst();
		AIPlayer ai = (AIPlayer) round.players.get(1);
		Hand hand = round.hand;
		// its stage is laid: a run of all twelve values, which takes nothing more, and a set of 7s
		Phase own = ai.phaseStack.get(ai.curPhase);
		// After the contracts are added, the run's slots are replaced by all twelve values, so it
		// cannot take any card at either end.
		own.addContract(new Run(4), 1);
		own.addContract(new Set(3), 2);
		own.contCards1.clear();
		for (int v = 1; v <= 12; v++)
			own.contCards1.add(c(v, 1 + v % 4));
		own.contCards2.clear();
		own.contCards2.addAll(Arrays.asList(c(7, 1), c(7, 2), c(7, 3)));
		own.isComplete = true;
		ai.hand.clear();
		ai.hand.addAll(Arrays.asList(new Card(Card.TYPE_WILD), c(9, 1), c(10, 2)));
		hand.deck.add(c(11, 4));
		hand.discard.clear();
		hand.discard.add(c(12, 3));
		while (hand.state == Hand.TO_DEAL)
			hand.update(1);

		for (int i = 0; i < 300 && hand.curPlayer == 1; i++) {
			round.update(.05f);
			hand.mover.update(.05f);
		}
		assertEquals(0, hand.curPlayer);
		// The wild went onto the set of 7s as a fourth card.
		assertEquals(4, own.contCards2.size());
		assertEquals(Card.TYPE_WILD, own.contCards2.get(3).type);
	}

	@Test
	public void savedRoundInProgressLoadsBack() {
		GameOptions o = options(3);
		Round round = new Round(o);
		AIPlayer ai = new AIPlayer(round.players.get(2), o);
		ai.isEasy = true;
		round.players.set(2, ai);
		round.hand.mover = new ObjMover();
		round.hand.update(1);
		// The state and turn are forced, so the save records a hand in progress.
		round.hand.state = Hand.IN_PLAY;
		round.hand.turn = 3;
		Player laid = round.players.get(1), laying = round.players.get(0);
		laid.setName("ANNE");
		laid.curPhase = 1;
		laid.points = 45;
		laid.isSkipped = true;
		Phase stage2 = laid.phaseStack.get(1);
		stage2.contCards1.clear();
		stage2.contCards1.addAll(Arrays.asList(c(4, 1), c(4, 2), c(4, 3)));
		stage2.contCards2.clear();
		stage2.contCards2.addAll(Arrays.asList(c(6, 1), c(7, 2), c(8, 3), new Card(Card.TYPE_WILD)));
		stage2.isComplete = true;
		// cards put on the own stage mid-turn are saved back into the hand, in state 3
		Phase own = laying.phaseStack.get(0);
		// Moving a hand card into slot 0 leaves nine in the hand; after loading, the player has
		// ten and the slot is empty again.
		own.contCards1.set(0, laying.hand.remove(0));
		round.hand.hitPhase = own;
		laying.changeState(4);

		GameState state = new GameState();
		state.saveGame(round);
		Round back = state.loadGame();

		assertEquals(3, back.players.size());
		assertEquals(round.hand.curPlayer, back.hand.curPlayer);
		assertEquals(3, back.hand.turn);
		Player l = back.players.get(1);
		assertEquals("ANNE", l.name);
		assertEquals(Arrays.asList(1, 45, 10), Arrays.asList(l.curPhase, l.points, l.hand.size()));
		assertTrue(l.isSkipped && !l.isAI);
		assertTrue(l.phaseStack.get(1).isComplete);
		// Loaded cards are new objects, so the melds are compared through same().
		assertEquals(same(stage2.contCards2), same(l.phaseStack.get(1).contCards2));
		assertTrue(back.players.get(2) instanceof AIPlayer && ((AIPlayer) back.players.get(2)).isEasy);
		Player p = back.players.get(0);
		assertEquals(3, p.state);
		assertEquals(10, p.hand.size());
		assertNull(p.phaseStack.get(0).contCards1.get(0));
		// the restored computer re-sorts its hand
		List<String> aiHand = same(round.players.get(2).hand), aiBack = same(back.players.get(2).hand);
		// Both hands are sorted before comparing, because the restored computer sorts its own.
		Collections.sort(aiHand);
		Collections.sort(aiBack);
		assertEquals(aiHand, aiBack);
		// The deck and the discard pile must come back in the same order.
		assertEquals(same(round.hand.deck.deck), same(back.hand.deck.deck));
		assertEquals(same(round.hand.discard.deck), same(back.hand.discard.deck));
	}

	@Test
	public void cancelledStageGoesBackToTheHand() {
		Player p = new Player(1);
		p.phaseStack = new GameOptions().phases;
		p.hand.addAll(Arrays.asList(c(7, 1), c(7, 2), c(9, 1)));
		Phase own = p.phaseStack.get(0);
		// One card goes into a run slot and one onto prefix2, leaving one card in the hand.
		own.contCards1.set(1, p.hand.remove(0));
		own.prefix2.add(p.hand.remove(0));
		ObjMover mover = new ObjMover();
		p.clearPhase(mover);
		assertEquals(3, p.hand.size());
		assertEquals(Arrays.asList(null, null, null), own.contCards1);
		assertTrue(own.prefix2.isEmpty());
		// One moving object per card taken back to the hand.
		assertEquals(2, mover.getObjects().size());
	}

	/**
	 * Turns each card into type/value/colour, so that copies compare equal where the objects would
	 * not.
	 */
	static List<String> same(List<Card> cards) {
		List<String> out = new ArrayList<>();
		for (Card card : cards)
			out.add(card.type + "/" + card.value + "/" + card.color);
		return out;
	}
}
