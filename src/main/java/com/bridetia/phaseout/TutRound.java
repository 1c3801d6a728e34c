package com.bridetia.phaseout;

import java.util.ArrayList;

/**
 * The tutorial's round: the person at seat 0 and two computer players, on the classic stages,
 * with hands fixed so that every step of the tutorial can be played. Seat 0 starts, and TutHand
 * scripts the computers' turns.
 */
public class TutRound extends Round {

	public TutRound() {
		options = PlayScreen.preset(GameOptions.CLASSIC);
		options.numPlayers = 3;
		options.chooseSkip = true;
		players = new ArrayList<>();
		losers = new ArrayList<>();
		makePhaseDeck();
		// Seat 0 holds two 9s and three 1s for stage 1 (two sets of three); the red 9 waiting on
		// the discard pile completes the 9s, and TutHand stacks the deck for the scripted draws.
		Card[][] hands = {
				{new Card(9, 3), new Card(9, 4), new Card(1, 4), new Card(1, 3), new Card(1, 1), new Card(3, 2),
						new Card(5, 1), new Card(6, 3), new Card(8, 4), new Card(11, 2)},
				{new Card(1, 3), new Card(2, 1), new Card(3, 2), new Card(5, 3), new Card(6, 4), new Card(7, 2),
						new Card(8, 1), new Card(10, 3), new Card(11, 4), new Card(12, 1)},
				{new Card(1, 4), new Card(2, 3), new Card(3, 1), new Card(5, 2), new Card(6, 1), new Card(7, 3),
						new Card(8, 4), new Card(10, 2), new Card(11, 1), new Card(12, 3)}};
		for (int i = 0; i < hands.length; i++) {
			Player player = i == 0 ? new Player(1) : new AIPlayer(i + 1, options);
			player.phaseStack = phaseDeck.subList(i * options.numPhases, (i + 1) * options.numPhases);
			for (Card card : hands[i])
				player.hand.add(card);
			players.add(player);
		}
		dealer = 2;
		mainPlayer = 0;
		stationary = true;
		hand = new TutHand(this);
		// TutHand leaves round unset, and sortHand reads it.
		hand.round = this;
		state = ROUND_PLAY;
	}
}
