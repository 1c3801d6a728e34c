package com.bridetia.phaseout.screens;

import static com.bridetia.phaseout.MenuDriver.tapTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetia.phaseout.AIPlayer;
import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.MainMenuScreen;
import com.bridetia.phaseout.MenuDriver;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the general settings, kept for the next start, and the rules help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@Test
	public void settingsAreKeptAndChooseTheStartScreen() {
		Device d = MenuDriver.start();
		SettingsScreen settings = tapTo(d, 75, 4, SettingsScreen.class);
		assertTrue(settings.onGeneral);
		d.tap(61, 32.5f); // sound
		assertFalse(GameState.soundEnabled);
		d.tap(61, 25); // speed: NORMAL -> FAST
		assertEquals(GameState.SPEED_FAST, d.game.getState().speed);
		assertEquals(170, AIPlayer.cardSpeed, 0);
		d.tap(61, 18.5f); // push
		assertFalse(MenuDriver.prefs(d).getBoolean("push", true));
		d.tap(72, 11.5f); // what the start screen setting does
		assertTrue(settings.informing);
		d.tap(40, 11); // OK
		assertFalse(settings.informing);
		d.tap(61, 11.5f); // start on the main menu: off
		assertFalse(MenuDriver.prefs(d).getBoolean("home", true));
		tapTo(d, 6, 45.5f, MainMenuScreen.class); // MENU

		// Nobody is logged in, so without the main menu the game starts on the login screen.
		Device again = Device.start();
		assertTrue(again.waitFor(() -> again.screen() instanceof LoginScreen));
		assertEquals(GameState.SPEED_FAST, again.game.getState().speed);
		assertFalse(GameState.soundEnabled);
	}

	@Test
	public void helpScrollsThroughTheRules() {
		Device d = MenuDriver.start();
		SettingsScreen help = tapTo(d, 59.8f, 25.3f, SettingsScreen.class); // HELP
		assertTrue(help.onHelp);
		float top = help.scroller.frustum.center.y;
		assertTrue(help.scroller.verSize > 3 * help.scroller.frustum.height); // laid out
		d.drag(50, 10, 50, 35);
		d.waitSeconds(1);
		assertTrue(help.scroller.frustum.center.y < top - 20);
		d.tap(10.3f, 38.9f); // the general tab
		assertTrue(help.onGeneral && !help.onHelp);
	}
}
