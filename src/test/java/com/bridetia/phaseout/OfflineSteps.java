package com.bridetia.phaseout;

import static org.junit.Assert.assertTrue;

import com.bridetia.stubs.device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Steps the offline job tests share: the app started on the device stand-in up to its main menu,
 * a new game set up through the menus, cards put in place through the game's own objects, and
 * cards moved on the table as a finger moves them. Places are the screens' own: the draw pile at
 * (47, 23), the discard pile at (33, 23), the person's laid stage at (70, 15), STAGE and OK at
 * (73.5, 8.5), SORT and CANCEL at (73.5, 3), the pause button at (76.5, 44.5).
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
	 * From the main menu: PLAY, CLASSIC or SPECIAL, the number of players, seats 1.. made
	 * computers by taps on their toggle (1 easy, 2 normal), START; returns once the cards are
	 * dealt, with the stage banners still up.
	 */
	void newGame(boolean special, int players, int... cpuTaps) {
		d.tap(53.6f, 41.1f);
		d.tap(40, special ? 30 : 37);
		d.tap(20 * (players - 1), 23);
		for (int j = 0; j < cpuTaps.length; j++)
			for (int t = 0; t < cpuTaps[j]; t++)
				d.tap(63, 38.5f - 9 * (j + 1));
		d.tap(74, 2.5f);
		d.frame();
		assertTrue(d.screen() instanceof GameScreen && hand().dealt);
	}

	/** Closes the banners and waits until the person at the table is to draw. */
	void play() {
		d.tap(40, 24);
		awaitTurn();
	}

	void awaitTurn() {
		assertTrue(d.waitFor(() -> hand().curPlayer == round().mainPlayer && seat(round().mainPlayer).state == 2));
		settle();
	}

	/** Lets the cards and seats come to rest. */
	void settle() {
		d.waitSeconds(1);
	}

	static Card c(int value, int color) {
		return new Card(value, color);
	}

	static Card wild() {
		return new Card(Card.TYPE_WILD);
	}

	/** Ten cards of ten values, no wild or skip: a hand that lays no stage and skips nobody. */
	static Card[] odds() {
		int[] values = { 1, 2, 3, 4, 5, 6, 8, 10, 11, 12 };
		Card[] cards = new Card[10];
		for (int i = 0; i < 10; i++)
			cards[i] = c(values[i], 1 + i % 4);
		return cards;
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

	void onDiscard(Card card) {
		List<Card> pile = hand().discard.deck;
		pile.set(pile.size() - 1, card);
	}

	/** The stage lies on the table with these melds. */
	static void laid(Phase stage, List<Card> meld1, List<Card> meld2) {
		stage.contCards1.clear();
		stage.contCards1.addAll(meld1);
		stage.contCards2.clear();
		stage.contCards2.addAll(meld2);
		stage.isComplete = true;
	}

	/** Drags a card of the own hand, held by its uncovered left edge, to (x, y). */
	void drag(Card c, float x, float y) {
		d.frame(); // the hand is laid out again after each change
		d.drag(c.getX() - c.getWidth() / 2 + 1, c.getY(), x, y);
	}

	/**
	 * The person's turn with the stage down and one card in hand that fits the end of its first
	 * meld: draws, adds that card, OK, discards the drawn card.
	 */
	void goOut() {
		Player me = seat(round().mainPlayer);
		Card fits = me.hand.get(0);
		d.tap(47, 23);
		settle();
		Card drawn = me.hand.get(1);
		d.tap(70, 17);
		settle();
		Phase stage = me.phaseStack.get(me.curPhase);
		drag(fits, stage.suffixBounds1.center.x, stage.suffixBounds1.center.y);
		d.tap(73.5f, 8.5f);
		settle();
		drag(drawn, 33, 23);
	}

	static List<String> names(List<Card> cards) {
		List<String> names = new ArrayList<>();
		for (Card c : cards)
			names.add(c.type + "/" + c.value + "/" + c.color);
		return names;
	}
}
