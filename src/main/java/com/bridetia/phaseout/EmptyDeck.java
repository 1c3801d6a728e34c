package com.bridetia.phaseout;

/**
 * A pile that starts with no cards: the discard pile, or a draw pile filled from elsewhere.
 */
public class EmptyDeck extends Deck {
	public EmptyDeck() {
	}
}
