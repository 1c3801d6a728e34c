package com.bridetia.phaseout;

import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A seat at the table. number is the 1-based seat id; staticNumber keeps the seat's colour.
 * state is the turn state: 0 waiting, 1 turn start, 2 draw, 3 play, 4 laying the stage, 5 hitting,
 * 6 choosing whom to skip, 7 discarding, 8 trading a wild.
 */
public class Player {
	public int number, staticNumber;
	public String name;
	public List<Card> hand;
	public List<Phase> phaseStack;
	public int curPhase, points, addPoints, state;
	public float stateTime;
	public boolean isAI, isSkipped, isResigned, isMoving;
	public Rectangle bounds, phaseArea;

	public Player(int id) {
		number = staticNumber = id;
		name = "PLAYER " + id;
		hand = new ArrayList<>();
		bounds = new Rectangle(0, 0, 12, 8);
		phaseArea = new Rectangle(0, 0, 12, 11);
	}

	/**
	 * Takes over the seat of p, sharing its cards, stages and rectangles. isAI is not copied:
	 * it is what changes when a seat passes between a person and the computer.
	 */
	public Player(Player p) {
		number = p.number;
		staticNumber = p.staticNumber;
		name = p.name;
		hand = p.hand;
		phaseStack = p.phaseStack;
		curPhase = p.curPhase;
		points = p.points;
		addPoints = p.addPoints;
		state = p.state;
		stateTime = p.stateTime;
		isSkipped = p.isSkipped;
		isResigned = p.isResigned;
		isMoving = p.isMoving;
		bounds = p.bounds;
		phaseArea = p.phaseArea;
	}

	public float getX() {
		return bounds.center.x;
	}

	public float getY() {
		return bounds.center.y;
	}

	public void set(Vector2 position) {
		bounds.set(position);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void changeState(int state) {
		this.state = state;
		stateTime = 0;
	}

	public void drawCard(Deck deck) {
		hand.add(deck.drawTopCard());
		changeState(3);
	}

	public void updateHand(float x, float y, float width) {
		Sorting.spreadCards(hand, x, y, width);
	}

	/**
	 * Takes back every card put on the own stage this turn and empties its slots again.
	 */
	public void clearPhase(ObjMover mover) {
		Phase phase = phaseStack.get(curPhase);
		List<Card> cards = new ArrayList<>(phase.contCards1);
		Collections.fill(phase.contCards1, null);
		if (phase.contract2 != null) {
			cards.addAll(phase.contCards2);
			Collections.fill(phase.contCards2, null);
		}
		takeBack(cards, phase, mover);
	}

	/**
	 * Takes back the cards put before or after the melds of hitPhase this turn.
	 */
	public void clearHits(Phase hitPhase, ObjMover mover) {
		takeBack(new ArrayList<>(), hitPhase, mover);
	}

	// Adds the phase's prefix and suffix cards to cards and puts them all back in the hand. Each
	// flies to where the hand's last card lies, as a drawn card does.
	void takeBack(List<Card> cards, Phase phase, ObjMover mover) {
		cards.addAll(phase.prefix1);
		cards.addAll(phase.suffix1);
		phase.prefix1.clear();
		phase.suffix1.clear();
		if (phase.contract2 != null) {
			cards.addAll(phase.prefix2);
			cards.addAll(phase.suffix2);
			phase.prefix2.clear();
			phase.suffix2.clear();
		}
		Vector2 end = hand.isEmpty() ? bounds.center : hand.get(hand.size() - 1).bounds.center;
		for (Card c : cards) {
			if (c == null)
				continue;
			mover.add(c.bounds.center, end, AIPlayer.cardSpeed);
			c.angle = 0;
			hand.add(c);
		}
		phase.isReady = false;
	}

	/**
	 * The most threatening player first: a laid stage, then a later stage, then fewer cards, then
	 * the better score.
	 */
	public static class CompareHands implements Comparator<Player> {
		GameOptions options;

		public CompareHands(GameOptions options) {
			this.options = options;
		}

		@Override
		public int compare(Player p1, Player p2) {
			boolean laid1 = p1.phaseStack.get(p1.curPhase).isComplete;
			if (laid1 != p2.phaseStack.get(p2.curPhase).isComplete)
				return laid1 ? -1 : 1;
			if (p1.curPhase != p2.curPhase)
				return p2.curPhase - p1.curPhase;
			if (p1.hand.size() != p2.hand.size())
				return p1.hand.size() - p2.hand.size();
			return options.scoreToWin ? p2.points - p1.points : p1.points - p2.points;
		}
	}

	/**
	 * More stages done first. A tie-breaker's stack is shorter than the others': its player is
	 * credited with the longer stack's stages, as the standings show.
	 */
	static int compareStages(Player p1, Player p2) {
		int done1 = p1.curPhase, done2 = p2.curPhase;
		if (p1.phaseStack.size() < p2.phaseStack.size())
			done1 += p2.phaseStack.size();
		else if (p2.phaseStack.size() < p1.phaseStack.size())
			done2 += p1.phaseStack.size();
		return done2 - done1;
	}

	/**
	 * Final standings: more stages done first, then fewer points.
	 */
	public static class PlayerComparator implements Comparator<Player> {
		@Override
		public int compare(Player p1, Player p2) {
			int stages = compareStages(p1, p2);
			if (stages != 0)
				return stages;
			return p1.points - p2.points;
		}
	}

	/**
	 * Final standings when scoring to win: more stages done first, then more points.
	 */
	public static class PlayerComparatorRev implements Comparator<Player> {
		@Override
		public int compare(Player p1, Player p2) {
			int stages = compareStages(p1, p2);
			if (stages != 0)
				return stages;
			return p2.points - p1.points;
		}
	}
}
