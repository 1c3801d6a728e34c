package com.bridetia.phaseout;

import static org.junit.Assert.assertTrue;

import com.bridetia.stubs.device.Device;

import java.util.Arrays;

/**
 * Steps the offline job tests share: the app started on the device stand-in up to its main menu,
 * a new game set up through the menus, and cards moved on the table as a finger moves them.
 */
class OfflineSteps {
	final Device d;

	OfflineSteps() {
		d = Device.start();
		assertTrue(d.waitFor(() -> d.screen() instanceof MainMenuScreen));
	}

	GameScreen table() {
		return (GameScreen) d.screen();
	}

	Round round() {
		return table().round;
	}

	Hand hand() {
		return round().hand;
	}

	Player seat(int i) {
		return hand().players.get(i);
	}

	/**
	 * PLAY, CLASSIC or SPECIAL, the number of players (2 to 4), seats 1.. made computers by the
	 * given number of taps on their toggle (1 easy, 2 normal), START; returns once the cards are
	 * dealt and the stage banners are still up.
	 */
	GameScreen newGame(boolean special, int players, int... cpuTaps) {
		d.tap(53.6f, 41.1f);
		d.tap(40, special ? 30 : 37);
		d.tap(20 * (players - 1), 23);
		for (int j = 0; j < cpuTaps.length; j++)
			for (int t = 0; t < cpuTaps[j]; t++)
				d.tap(63, 38.5f - 9 * (j + 1));
		d.tap(74, 2.5f);
		d.frame();
		assertTrue(d.screen() instanceof GameScreen && hand().dealt);
		return table();
	}

	/** Closes the banners and waits until the person at the table is to draw. */
	void play() {
		d.tap(40, 24);
		awaitTurn();
	}

	void awaitTurn() {
		assertTrue(d.waitFor(() -> round().hand.curPlayer == round().mainPlayer && seat(round().mainPlayer).state == 2));
		settle();
	}

	/** Lets the cards and seats come to rest. */
	void settle() {
		d.waitSeconds(1);
	}

	static Card c(int value, int color) {
		return new Card(value, color);
	}

	/**
	 * The player's hand becomes these cards; the dealt ones go back under the draw pile, and as
	 * many cards leave its bottom, so the pack keeps its size (a save has room for no more).
	 */
	void give(Player p, Card... cards) {
		hand().deck.deck.addAll(0, p.hand);
		p.hand.clear();
		p.hand.addAll(Arrays.asList(cards));
		hand().deck.deck.subList(0, cards.length).clear();
	}

	/** These cards go on top of the draw pile, the last one on top, in place of bottom ones. */
	void onDeck(Card... cards) {
		hand().deck.deck.addAll(Arrays.asList(cards));
		hand().deck.deck.subList(0, cards.length).clear();
	}

	/** Drags a card of the own hand, held by its uncovered left edge, to (x, y). */
	void drag(Card c, float x, float y) {
		d.frame(); // the hand is laid out again after each change
		d.drag(c.getX() - c.getWidth() / 2 + 1, c.getY(), x, y);
	}

	void tap(float x, float y) {
		d.tap(x, y);
	}
}
