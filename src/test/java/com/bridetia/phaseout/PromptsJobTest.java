/*
 * Checks the two dialogs the app raises from its main menu, with each start driven by MenuDriver
 * and the dialog text read from string resources. The rating prompt must stay away for two starts,
 * show on the third, and keep away after "later" until the saved date and start count are moved
 * back. Choosing to rate opens the store and marks hasRated, after which the same conditions raise
 * nothing. The update prompt shows on the way to the login screen only while the stub server's
 * minimum version is raised.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.stubs.device.Device;
import com.bridetia.stubs.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/** Job 8: the rating prompt, by starts and days, and the prompt to update. */
@RunWith(RobolectricTestRunner.class)
public class PromptsJobTest {

	/**
	 * Each call is a fresh start of the app, so the rating test counts starts by how many times it
	 * calls this.
	 */
	static Device menu() {
		Device d = MenuDriver.start();
		d.frames(3);
		return d;
	}

	/**
	 * Takes the next activity the game started and requires a view intent aimed at the store_url
	 * resource.
	 */
	static void storeOpened(Device d) {
		Intent store = shadowOf(d.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(d.game.getString(R.string.store_url), store.getDataString());
	}

	@Test
	public void ratingPromptAfterThreeStartsThenAWeekLater() {
		menu();
		// The second start must not raise the prompt yet.
		assertNull(menu().dialog());
		Device d = menu(); // the third start
		assertTrue(d.dialogText(), d.dialogText().startsWith(d.game.getString(R.string.popup_title)));
		d.press(DialogInterface.BUTTON_NEGATIVE); // later
		assertNull(d.dialog());
		assertNull(menu().dialog());

		// Once asked, it asks again only after more than a week and more than 15 starts.
		GameState state = d.game.getState();
		int today = new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR);
		// Puts the stored date ten days back, wrapping into the previous year early in January;
		// for example, day 5 becomes 360.
		state.lastDate = today > 10 ? today - 10 : today + 355;
		state.numLaunches = 15;
		d.game.save(state);
		d = menu();
		assertTrue(d.dialogText().startsWith(d.game.getString(R.string.popup_title)));
		d.press(DialogInterface.BUTTON_POSITIVE); // rate
		storeOpened(d);
		// Rating must record hasRated in the shared preferences.
		assertTrue(MenuDriver.prefs(d).getBoolean("hasRated", false));
		state = d.game.getState();
		state.lastDate = today > 10 ? today - 10 : today + 355;
		state.numLaunches = 15;
		d.game.save(state);
		// Even with the date and count set back as before, a player who has rated is not asked
		// again.
		assertNull(menu().dialog());
	}

	@Test
	public void updatePromptWhenTheServerWantsANewerVersion() {
		Device d = menu();
		// With the default minimum version, PLAY ONLINE leads straight to the login screen with no
		// dialog.
		MenuDriver.tapTo(d, 57.6f, 33.3f, LoginScreen.class); // PLAY ONLINE
		assertNull(d.dialog());
		// The minimum version is a static on the stub server and is shared by later tests, so the
		// finally block sets it back to 46.
		GameServer.minimumVersionCode = 47;
		try {
			// A new start is needed before the raised minimum takes effect, and the config must
			// have been loaded.
			d = menu();
			assertFalse(d.game.getConfig() == null);
			MenuDriver.tapTo(d, 57.6f, 33.3f, LoginScreen.class);
			assertTrue(d.dialogText(), d.dialogText().startsWith(d.game.getString(R.string.update_title)));
			d.press(DialogInterface.BUTTON_POSITIVE);
			storeOpened(d);
		} finally {
			GameServer.minimumVersionCode = 46;
		}
	}
}
