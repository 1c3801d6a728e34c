package com.bridetia.phaseout;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.stubs.device.Device;

/**
 * Shared steps of the offline job tests: starting the game, the buttons of its menus, and a
 * person at the table who just draws and discards.
 */
public class MenuDriver {
	/** Starts the game and waits for the main menu. */
	public static Device start() {
		Device d = Device.start();
		assertTrue(d.waitFor(() -> d.screen() instanceof MainMenuScreen));
		return d;
	}

	public static SharedPreferences prefs(Device d) {
		return d.game.getSharedPreferences(d.game.getString(R.string.preferences), Context.MODE_PRIVATE);
	}

	/** Taps and checks the screen reached. */
	public static <T extends Screen> T tapTo(Device d, float x, float y, Class<T> expected) {
		d.tap(x, y);
		assertTrue(d.screen().getClass().getSimpleName(), expected.isInstance(d.screen()));
		return expected.cast(d.screen());
	}

	/** Main menu -> PLAY -> CUSTOM. */
	public static CustomGameScreen toCustomMenu(Device d) {
		tapTo(d, 53.6f, 41.1f, PlayScreen.class);
		return tapTo(d, 40, 23, CustomGameScreen.class);
	}

	/** Player count 2 (seat 1 turned into a computer), then START. */
	public static GameScreen startTwoPlayers(Device d) {
		PlayerEditScreen edit = tapTo(d, 20, 23, PlayerEditScreen.class);
		d.tap(63, 29.5f);
		assertTrue(edit.round.players.get(1).isAI);
		return tapTo(d, 74, 2.5f, GameScreen.class);
	}

	/**
	 * Keeps a mode of one stage with many wilds in slot 1, loads it and starts it, the person
	 * against a computer.
	 */
	public static GameScreen startQuickGame(Device d) {
		GameOptions quick = PlayScreen.preset(GameOptions.CUSTOM);
		quick.setPhases(1);
		quick.numWilds = 40;
		d.game.getState().saveOptions(quick, 0);
		d.game.getState().names[0] = "QUICK";
		toCustomMenu(d);
		tapTo(d, 40, 20, CustomLoadScreen.class);
		tapTo(d, 50, 37, PlayerNumberScreen.class);
		return startTwoPlayers(d);
	}

	/**
	 * Plays the person's turns (draw from the deck, discard the last card) and waits through the
	 * computer's, until the table gives way to another screen.
	 */
	public static void playOut(Device d) {
		GameScreen table = (GameScreen) d.screen();
		for (int i = 0; d.screen() == table; i++) {
			assertTrue("the hand goes on", i < 30000);
			Hand hand = table.round.hand;
			Player p = hand.players.get(hand.curPlayer);
			if (table.state == GameScreen.POP_UP) {
				d.tap(40, 24);
			} else if (!p.isAI && p.state == 2) {
				d.tap(hand.deck.getX(), hand.deck.getY());
			} else if (!p.isAI && p.state == 3) {
				Card c = p.hand.get(p.hand.size() - 1);
				d.drag(c.bounds.center.x, c.bounds.center.y, hand.discard.getX(), hand.discard.getY());
			} else {
				d.frame();
			}
		}
	}
}
