package com.bridetia.phaseout;

import static com.bridetia.phaseout.CustomRulesScreen.y;
import static com.bridetia.phaseout.MenuDriver.tapTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.bridetia.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4, custom modes: rules, stages, saving to a slot, loading, editing, dropping a broken one,
 * playing one; and the entries the edit dialogs take or refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomModeJobTest {
	Device d;

	/** Taps what opens a dialog, types the entry and presses OK. */
	void enter(float x, float y, String text) {
		d.tap(x, y);
		d.fill(0, text);
		d.press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The refusal shown for an entry out of range, closed again. */
	void refused(String range) {
		assertTrue(d.dialogText(), d.dialogText().contains("ENTER A NUMBER FROM " + range));
		d.press(DialogInterface.BUTTON_POSITIVE);
		assertNull(d.dialog());
	}

	static int count(Hand hand, int type) {
		int n = 0;
		for (Card c : hand.deck.getDeck())
			n += c.type == type ? 1 : 0;
		for (Card c : hand.discard.getDeck())
			n += c.type == type ? 1 : 0;
		for (Player p : hand.players)
			for (Card c : p.hand)
				n += c.type == type ? 1 : 0;
		return n;
	}

	@Test
	public void customModeMadeSavedAndPlayed() {
		d = MenuDriver.start();
		MenuDriver.toCustomMenu(d);
		CustomRulesScreen rules = tapTo(d, 40, 29, CustomRulesScreen.class);
		GameOptions o = rules.options;
		d.tap(50, y(0));
		d.tap(50, y(4));
		assertTrue(o.chooseSkip && o.scoreToWin && !o.reuseWild);
		d.tap(61, y(1)); // the info box of wild trading
		assertEquals(1, rules.state);
		d.tap(40, 15); // its OK
		assertEquals(0, rules.state);
		enter(50, y(5), "3");
		enter(50, y(6), "0");
		assertEquals(3, o.numWilds);
		assertEquals(0, o.numSkips);
		for (int i = 0; i < 12; i++)
			d.tap(55.5f, y(7)); // +
		d.tap(44.5f, y(7)); // -
		assertEquals(21, o.phases.size());

		CustomPhaseScreen1 page1 = tapTo(d, 74, 2.5f, CustomPhaseScreen1.class);
		EditPhaseScreen edit = tapTo(d, 21, 38, EditPhaseScreen.class); // stage 1: two sets of 3
		Phase first = o.phases.get(0);
		assertSame(first, edit.phase);
		d.tap(40, 38); // SET OF -> RUN OF
		enter(57, 38, "4");
		assertTrue(first.contract1 instanceof Run);
		assertEquals(4, first.contract1.length);
		enter(57, 30, "7"); // meld 2 may take 6 of the 10 cards at most
		refused("2 TO 6");
		assertEquals(3, first.contract2.length);
		assertSame(page1, tapTo(d, 6, 2.5f, CustomPhaseScreen1.class)); // OK
		tapTo(d, 74, 2.5f, CustomPhaseScreen2.class);
		CustomPhaseScreen3 page3 = tapTo(d, 74, 2.5f, CustomPhaseScreen3.class);
		assertEquals(1, page3.stages.length);
		assertTrue(o.phases.get(20).contract1 instanceof Set); // the added stage is given a set
		enter(40, 2.5f, "MINE"); // SAVE, and the mode's name
		GameState state = d.game.getState();
		assertTrue(state.oSaved[0]);
		assertEquals("MINE", state.names[0]);

		// Started again, the game has the mode in its slot, and plays it.
		d = MenuDriver.start();
		MenuDriver.toCustomMenu(d);
		tapTo(d, 40, 20, CustomLoadScreen.class);
		tapTo(d, 50, 37, PlayerNumberScreen.class); // LOAD
		Round round = MenuDriver.startTwoPlayers(d).round;
		GameOptions played = round.options;
		assertNotSame(o, played);
		assertTrue(played.chooseSkip && played.scoreToWin && !played.reuseWild);
		Player me = round.players.get(0);
		assertEquals(21, me.phaseStack.size());
		assertTrue(me.phaseStack.get(0).contract1 instanceof Run);
		assertEquals(4, me.phaseStack.get(0).contract1.length);
		assertEquals(3, count(round.hand, Card.TYPE_WILD));
		assertEquals(0, count(round.hand, Card.TYPE_SKIP));
	}

	@Test
	public void savedModeEditedInItsSlotAndBrokenOneDropped() {
		d = MenuDriver.start();
		GameState state = d.game.getState();
		GameOptions two = PlayScreen.preset(GameOptions.CUSTOM);
		two.setPhases(2);
		state.saveOptions(two, 2);
		state.names[2] = "TWO";
		// A mode kept with its first stage missing its meld
		state.saveOptions(PlayScreen.preset(GameOptions.CUSTOM), 0);
		state.clearContracts(state.contracts, 0, 0);

		MenuDriver.toCustomMenu(d);
		CustomLoadScreen list = tapTo(d, 40, 20, CustomLoadScreen.class);
		d.tap(50, 37); // LOAD the broken one
		assertEquals(1, list.state);
		assertFalse(state.oSaved[0]);
		d.tap(40, 15); // OK
		assertEquals(0, list.state);
		d.tap(50, 37); // an empty slot does nothing
		assertSame(list, d.screen());

		CustomRulesScreen rules = tapTo(d, 65, 23, CustomRulesScreen.class); // EDIT slot 3
		assertEquals(2, rules.options.phases.size());
		assertEquals(8, rules.options.numWilds);
		enter(50, y(5), "0");
		tapTo(d, 74, 2.5f, CustomPhaseScreen1.class);
		d.tap(40, 2.5f); // SAVE: the same slot, under its name
		assertEquals("TWO", d.fields().get(0).getText().toString());
		d.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(state.oSaved[0]);
		assertEquals(0, state.loadOptions(2).numWilds);
		assertEquals(2, state.loadOptions(2).phases.size());

		tapTo(d, 74, 2.5f, PlayerNumberScreen.class); // PLAY
		tapTo(d, 6, 2.5f, CustomPhaseScreen1.class); // BACK
		tapTo(d, 6, 2.5f, CustomRulesScreen.class);
		tapTo(d, 6, 2.5f, CustomLoadScreen.class); // an edited mode goes back to the list
	}

	@Test
	public void editDialogsTakeValidEntriesOnly() {
		d = MenuDriver.start();
		MenuDriver.toCustomMenu(d);
		GameOptions o = tapTo(d, 40, 29, CustomRulesScreen.class).options;
		enter(50, y(5), "");
		assertNull(d.dialog());
		enter(50, y(5), "x");
		refused("0 TO 50");
		enter(50, y(5), "51");
		refused("0 TO 50");
		assertEquals(8, o.numWilds);
		enter(50, y(5), "50");
		assertEquals(50, o.numWilds);
		enter(50, y(6), "-1");
		refused("0 TO 50");
		assertEquals(4, o.numSkips);

		tapTo(d, 74, 2.5f, CustomPhaseScreen1.class);
		enter(40, 2.5f, " "); // SAVE with no name
		assertFalse(d.game.getState().oSaved[0]);
		assertEquals(0, o.slot);
		EditPhaseScreen edit = tapTo(d, 21, 38, EditPhaseScreen.class);
		enter(57, 38, "1");
		refused("2 TO 10");
		enter(57, 38, "9"); // leaves one card: meld 2 is switched off
		assertEquals(9, edit.phase.contract1.length);
		assertNull(edit.phase.contract2);
		d.tap(57, 30);
		d.tap(40, 30);
		assertNull(d.dialog());
		assertNull(edit.phase.contract2);
		enter(57, 38, "4");
		d.tap(40, 30); // meld 2: OFF -> SET OF 2
		assertTrue(edit.phase.contract2 instanceof Set);
		assertEquals(2, edit.phase.contract2.length);
		tapTo(d, 6, 2.5f, CustomPhaseScreen1.class);

		tapTo(d, 74, 2.5f, PlayerNumberScreen.class);
		PlayerEditScreen players = tapTo(d, 20, 23, PlayerEditScreen.class);
		enter(47, 29.5f, "ZED"); // seat 2's name
		assertEquals("ZED", players.round.players.get(1).name);
		assertEquals("ZED", d.game.getState().plyrNames[1]);
		enter(47, 29.5f, "  ");
		assertEquals("ZED", players.round.players.get(1).name);
	}
}
