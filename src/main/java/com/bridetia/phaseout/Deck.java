package com.bridetia.phaseout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A pile of cards. The top card is the last in the list.
 */
public class Deck {
	public List<Card> deck;
	float x, y;

	protected Deck() {
		deck = new ArrayList<>();
	}

	/**
	 * Two of each value 1 to 12 in each of the four colours, 96 cards, plus the wilds and skips.
	 */
	public Deck(int numWilds, int numSkips) {
		this();
		for (int n = 0; n < 2; n++)
			for (int color = Card.COLOR_RED; color <= Card.COLOR_YELLOW; color++)
				for (int value = 1; value <= 12; value++)
					deck.add(new Card(value, color));
		for (int i = 0; i < numWilds; i++)
			deck.add(new Card(Card.TYPE_WILD));
		for (int i = 0; i < numSkips; i++)
			deck.add(new Card(Card.TYPE_SKIP));
	}

	public void shuffle() {
		Collections.shuffle(deck);
	}

	public void shuffle(Random rand) {
		Collections.shuffle(deck, rand);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Card getTopCard() {
		return deck.get(deck.size() - 1);
	}

	public Card drawTopCard() {
		return deck.remove(deck.size() - 1);
	}

	public void add(Card card) {
		deck.add(card);
	}

	public void add(int index, Card card) {
		deck.add(index, card);
	}

	/**
	 * Puts the other pile's cards on top; the caller empties the other pile.
	 */
	public void add(Deck other) {
		deck.addAll(other.deck);
	}

	public List<Card> getDeck() {
		return deck;
	}

	public int getSize() {
		return deck.size();
	}

	public Card getCard(int index) {
		return deck.get(index);
	}

	public void clear() {
		deck.clear();
	}
}
