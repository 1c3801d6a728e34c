package com.bridetia.phaseout;

import java.util.List;

/**
 * Lays out cards by setting their position, size and angle. Rows use full-size cards, a card
 * width apart, overlapping once the row would be wider than the width given. Arcs use small
 * cards fanned like a hand held up.
 */
public class Sorting {
	static final float ARC_HEIGHT = 5;

	static float step(int count, float width, float cardWidth, float max) {
		if (count < 2)
			return 0;
		return Math.min(max, (width - cardWidth) / (count - 1));
	}

	static void place(List<Card> cards, float first, float y, float step) {
		for (Card c : cards) {
			c.setPosition(first, y, Card.width, Card.height);
			c.angle = 0;
			first += step;
		}
	}

	public static void spreadCards(List<Card> cards, float x, float y, float width) {
		float step = step(cards.size(), width, Card.width, Card.width);
		place(cards, x - step * (cards.size() - 1) / 2, y, step);
	}

	/**
	 * The last card sits at right, the others to its left.
	 */
	public static void spreadCardsLeft(List<Card> cards, float right, float y, float width) {
		float step = step(cards.size(), width, Card.width, Card.width);
		place(cards, right - step * (cards.size() - 1), y, step);
	}

	/**
	 * The first card sits at left, the others to its right.
	 */
	public static void spreadCardsRight(List<Card> cards, float left, float y, float width) {
		place(cards, left, y, step(cards.size(), width, Card.width, Card.width));
	}

	public static void arcCards(List<Card> cards, float x, float y, float width) {
		float w = ARC_HEIGHT * Card.width / Card.height;
		float step = step(cards.size(), width, w, w / 2);
		float offset = -step * (cards.size() - 1) / 2;
		for (Card c : cards) {
			// Outer cards tilt outwards and drop a little.
			c.setPosition(x + offset, y - offset * offset * .1f, w, ARC_HEIGHT);
			c.angle = -offset * 5;
			offset += step;
		}
	}
}
