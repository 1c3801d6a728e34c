/*
 * Plays offline games on Robolectric through the shared menu steps. The first test plays a quick
 * custom game to its end by reacting to whatever screen comes up. It then checks the achievement
 * flags, and that the trophy count on the list equals the number of true boolean fields of
 * Achievements, read by reflection. The second test follows the first banner's visibility across
 * the menus. It then swaps in an ads delegate that counts interstitial cancels and pushes the hand
 * counter to one short of the ad frequency. Finally it plays one hand, so the ad screen appears
 * before the hand summary.
 */
package com.bridetia.phaseout;

import static com.bridetia.phaseout.MenuDriver.tapTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.phaseout.networking.models.Achievements;
import com.bridetia.phaseout.online.screens.AdScreen;
import com.bridetia.stubs.device.Device;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job 6, achievements earned when a game ends, and job 9, the ads of the free build. */
@RunWith(RobolectricTestRunner.class)
public class GameEndJobTest {

	@Test
	public void achievementsEarnedAtGameEndAreListed() {
		Device d = MenuDriver.start();
		AchievementScreen list = tapTo(d, 76, 44.5f, AchievementScreen.class);
		assertEquals(0, list.scroller.trophies);
		tapTo(d, 6, 2.5f, MainMenuScreen.class);

		MenuDriver.startQuickGame(d);
		// Each pass answers the current screen until the standings appear; the 1000-pass cap turns
		// a stuck loop into a failure instead of a hang.
		for (int i = 0; !(d.screen() instanceof StatsScreen); i++) {
			assertTrue(i < 1000);
			if (d.screen() instanceof GameScreen)
				MenuDriver.playOut(d);
			else if (d.screen() instanceof RoundScreen)
				d.tap(71.5f, 2.5f); // NEXT
			else if (d.screen() instanceof GameOverScreen)
				d.tap(74, 2.5f);
			else
				d.frame();
		}
		// The computer won a custom game.
		Achievements earned = d.game.getState().achievements;
		assertTrue(earned.experimenter && earned.loser && !earned.novice);
		tapTo(d, 73, 2.5f, MainMenuScreen.class); // OK
		list = tapTo(d, 76, 44.5f, AchievementScreen.class);
		assertTrue(list.scroller.unlocked[9] && list.scroller.unlocked[19]);
		int flags = 0;
		// getFields returns only public fields; each boolean one that is true adds one, and the
		// list must show that many trophies.
		for (Field f : Achievements.class.getFields())
			try {
				flags += f.getType() == boolean.class && f.getBoolean(earned) ? 1 : 0;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		assertEquals(flags, list.scroller.trophies);
	}

	@Test
	public void bannersFollowTheMenuAndAnInterstitialComesBetweenHands() throws Exception {
		Device d = MenuDriver.start();
		FrameLayout frame = d.game.findViewById(R.id.frameLayout);
		View banner = null; // the first of the two banners
		// Scanning backwards and overwriting leaves the AdView with the lowest child index.
		for (int i = frame.getChildCount() - 1; i >= 0; i--)
			if (frame.getChildAt(i) instanceof AdView)
				banner = frame.getChildAt(i);
		assertEquals(View.VISIBLE, banner.getVisibility());
		tapTo(d, 53.6f, 41.1f, PlayScreen.class);
		// Leaving the main menu hides the banner, and going back shows it again.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		d.back();
		assertEquals(View.VISIBLE, banner.getVisibility());

		int[] cancels = new int[1];
		// Counts each cancelInterstitial call but still runs the inherited one.
		AdsDelegateImpl counted = new AdsDelegateImpl() {
			@Override
			public void cancelInterstitial() {
				cancels[0]++;
				super.cancelInterstitial();
			}
		};
		// Initialised against the same frame, the counting delegate is then written into the
		// game's private adsDelegate field, so the game's own ad calls reach it.
		counted.initialize(d.game, frame);
		Field delegate = PhaseOutGame.class.getDeclaredField("adsDelegate");
		delegate.setAccessible(true);
		delegate.set(d.game, counted);
		Field held = AdsDelegateImpl.class.getDeclaredField("interstitial");
		held.setAccessible(true);
		// The interstitial held now is kept, to show later that a new one took its place.
		Object loaded = held.get(d.game.getAdsDelegate());
		List<Screen> shown = new ArrayList<>();
		// Records every screen the device switches to, so the one shown before the summary can be
		// checked.
		d.screenChanged = shown::add;
		// One short of the offline ad frequency, the counter reaches it when the next hand ends,
		// which brings up the ad screen.
		GameScreen.handsPlayed = d.game.getOfflineAdFrequency() - 1;
		MenuDriver.startQuickGame(d);
		MenuDriver.playOut(d);
		assertTrue(d.screen() instanceof AdScreen);
		assertTrue(d.waitFor(() -> d.screen() instanceof RoundScreen || d.screen() instanceof GameOverScreen));
		// The second-to-last screen recorded is the one shown just before the summary or game over
		// screen that was waited for.
		assertEquals(AdScreen.class, shown.get(shown.size() - 2).getClass());
		// Shown, the interstitial was dismissed and another loaded in its place.
		assertNotSame(loaded, held.get(d.game.getAdsDelegate()));
		// Rule: the panel, closed once the interstitial is gone, withdraws a pending show once
		assertEquals(1, cancels[0]);
	}
}
