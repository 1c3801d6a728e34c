package com.bridetia.phaseout;

import static com.bridetia.phaseout.OfflineSteps.c;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.stubs.device.Device;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the start, and an offline game from the menu to the final standings. */
@RunWith(RobolectricTestRunner.class)
public class OfflineGameJobTest {

	@Test
	public void startShowsTheSplashThenTheMenuOrTheLogin() {
		Device d = Device.start();
		assertTrue(d.screen() instanceof SplashScreen);
		d.waitSeconds(.5f);
		// the splash stays up for a second even once everything is loaded
		assertNotNull(Assets.font);
		assertNotNull(d.game.getConfig());
		assertTrue(d.screen() instanceof SplashScreen);
		assertTrue(d.waitFor(() -> d.screen() instanceof MainMenuScreen));

		// without the main menu as start screen, nobody logged in goes to the login
		d.game.getSharedPreferences(d.game.getString(R.string.preferences), 0).edit().putBoolean("home", false).commit();
		Device again = Device.start();
		assertTrue(again.waitFor(() -> !(again.screen() instanceof SplashScreen)));
		assertTrue(again.screen() instanceof LoginScreen);
	}

	@Test
	public void classicGameFromTheMenuThroughAHandToTheNext() {
		OfflineSteps s = new OfflineSteps();
		Device d = s.d;
		d.tap(53.6f, 41.1f); // PLAY
		assertTrue(d.screen() instanceof PlayScreen);
		d.tap(40, 37); // CLASSIC
		assertTrue(d.screen() instanceof PlayerNumberScreen);
		d.tap(40, 23); // 3
		d.tap(47, 38.5f); // EDIT the first name
		assertTrue(d.dialogText().startsWith("PLAYER NAME"));
		d.fill(0, "ANNA");
		d.press(DialogInterface.BUTTON_POSITIVE);
		d.tap(63, 29.5f); // seat 2: CPU:EASY
		d.tap(63, 20.5f);
		d.tap(63, 20.5f); // seat 3: CPU:NORMAL
		List<Player> seats = ((PlayerEditScreen) d.screen()).round.players;
		assertEquals("ANNA", seats.get(0).name);
		assertEquals("ANNA", d.game.getState().plyrNames[0]);
		assertTrue(!seats.get(0).isAI && ((AIPlayer) seats.get(1)).isEasy && !((AIPlayer) seats.get(2)).isEasy);
		d.tap(74, 2.5f); // START
		d.frame();

		Hand hand = s.hand();
		Player me = s.seat(0), easy = s.seat(1), normal = s.seat(2);
		for (Player p : hand.players)
			assertEquals(10, p.hand.size());
		assertEquals(1, hand.discard.deck.size());
		Card skip = new Card(Card.TYPE_SKIP), r7 = c(7, 1), b7 = c(7, 2), g7 = c(7, 3), y7 = c(7, 4);
		Card r9 = c(9, 1), b9 = c(9, 2), g9 = c(9, 3), y9 = c(9, 4), r11 = c(11, 1);
		s.give(me, skip, r7, b7, g7, r9, b9, g9, y7);
		s.give(easy, OfflineSteps.odds());
		s.give(normal, OfflineSteps.odds());
		s.onDiscard(r11);
		s.onDeck(c(2, 2), c(5, 3));
		s.play();

		// first turn: the discard taken, the skip thrown: the easy computer misses its turn
		d.tap(33, 23);
		s.settle();
		assertEquals(3, me.state);
		assertEquals(9, me.hand.size());
		assertTrue(me.hand.contains(r11));
		s.drag(skip, 33, 23);
		assertSame(skip, hand.discard.getTopCard());
		assertTrue(easy.isSkipped);
		List<String> easyCards = OfflineSteps.names(easy.hand);
		s.awaitTurn();
		assertEquals(easyCards, OfflineSteps.names(easy.hand));
		assertEquals(10, normal.hand.size());
		assertNotSame(skip, hand.discard.getTopCard());

		// second turn: drawn from the deck, the stage laid, a hit on each meld, out by the discard
		s.onDeck(y9);
		d.tap(47, 23);
		s.settle();
		assertSame(y9, me.hand.get(me.hand.size() - 1));
		d.tap(73.5f, 8.5f); // STAGE
		assertEquals(4, me.state);
		Card[] stage = { r7, b7, g7, r9, b9, g9 };
		for (int i = 0; i < 6; i++)
			s.drag(stage[i], 33 + 7 * (i % 3), i < 3 ? 37 : 20);
		d.tap(73.5f, 8.5f); // OK
		s.settle();
		Phase laid = me.phaseStack.get(0);
		assertTrue(laid.isComplete);
		assertEquals(3, me.state);
		assertEquals(Arrays.asList(y7, r11, y9), me.hand);
		d.tap(70, 17); // the own stage
		s.settle();
		assertEquals(5, me.state);
		s.drag(y7, laid.suffixBounds1.center.x, laid.suffixBounds1.center.y);
		s.drag(y9, laid.prefixBounds2.center.x, laid.prefixBounds2.center.y);
		d.tap(73.5f, 8.5f);
		s.settle();
		assertEquals(Arrays.asList(r7, b7, g7, y7), laid.contCards1);
		assertEquals(Arrays.asList(y9, r9, b9, g9), laid.contCards2);
		s.drag(r11, 33, 23);
		assertTrue(d.waitFor(() -> d.screen() instanceof RoundScreen));

		// the hand summary scores the cards left: 7 low cards at 5, 3 high at 10
		assertEquals(0, me.addPoints);
		assertEquals(65, easy.addPoints);
		assertTrue(normal.addPoints > 0);
		int normalPoints = normal.addPoints;
		d.tap(71.5f, 2.5f); // CONTINUE
		d.frame();
		assertTrue(d.screen() instanceof GameScreen);
		Round round = s.round();
		assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(me.curPhase, easy.curPhase, normal.curPhase));
		assertEquals(Arrays.asList(0, 65, normalPoints), Arrays.asList(me.points, easy.points, normal.points));
		assertEquals(0, round.dealer);
		assertEquals(1, s.hand().curPlayer);
		for (Player p : round.players)
			assertEquals(10, p.hand.size());
		assertFalse(me.phaseStack.get(1).isComplete);
	}

	@Test
	public void tiedLastStagesGoToATieBreakerAndThenToTheStandings() {
		OfflineSteps s = new OfflineSteps();
		Device d = s.d;
		s.newGame(false, 3, 1, 1);
		Player me = s.seat(0), cpu = s.seat(1), third = s.seat(2);
		// both have laid their last stage; the computer, left with 10 points, draws level; the
		// third is a stage behind
		me.curPhase = cpu.curPhase = third.curPhase = 9;
		OfflineSteps.laid(me.phaseStack.get(9), Arrays.asList(c(8, 1), c(8, 2), c(8, 3), c(8, 4), c(8, 1)),
				Arrays.asList(c(3, 1), c(3, 2), c(3, 3)));
		OfflineSteps.laid(cpu.phaseStack.get(9), Arrays.asList(c(4, 1), c(4, 2), c(4, 3), c(4, 4), c(4, 1)),
				Arrays.asList(c(6, 1), c(6, 2), c(6, 3)));
		s.give(me, c(8, 2));
		s.give(cpu, c(1, 1), c(2, 1));
		me.points = 40;
		cpu.points = 30;
		s.play();
		s.goOut();
		assertTrue(d.waitFor(() -> d.screen() instanceof GameOverScreen));
		GameOverScreen over = (GameOverScreen) d.screen();
		assertEquals(Round.TIE_BREAKER, over.round.state);
		assertEquals(Arrays.asList(40, 40), Arrays.asList(me.points, cpu.points));
		assertTrue(d.waitFor(() -> over.endTime > 1));
		d.tap(74, 2.5f); // NEXT
		assertTrue(d.screen() instanceof StatsScreen);
		assertTrue(d.game.getState().saved); // the tie waits for its tie-breaker
		d.tap(69.5f, 2.5f); // TIE-BREAKER
		d.frame();

		// the tied players play one more stage: the fifth set and a set of three
		Round round = s.round();
		assertEquals(2, round.players.size());
		for (Player p : round.players)
			assertTrue(p.curPhase == 0 && p.phaseStack.size() == 1 && p.phaseStack.get(0) instanceof Phase10);
		OfflineSteps.laid(me.phaseStack.get(0), Arrays.asList(c(5, 1), c(5, 2), c(5, 3), c(5, 4), c(5, 1)),
				Arrays.asList(c(12, 1), c(12, 2), c(12, 3)));
		s.give(me, c(5, 2));
		s.give(cpu, OfflineSteps.odds());
		s.onDeck(c(10, 3), c(11, 3));
		s.play();
		s.goOut();
		assertTrue(d.waitFor(() -> d.screen() instanceof GameOverScreen));
		GameOverScreen won = (GameOverScreen) d.screen();
		assertEquals(Round.ROUND_OVER, round.state);
		assertSame(me, round.winner);
		assertTrue(d.waitFor(() -> won.endTime > 1));
		d.tap(74, 2.5f); // NEXT
		assertTrue(d.screen() instanceof StatsScreen);
		// the tie-breaker's loser is credited with the regular stages, so ranks above the third
		assertEquals(Arrays.asList(me, cpu, third), round.players);
		assertTrue(d.game.getState().achievements.classicChamp && d.game.getState().achievements.novice);
		assertFalse(d.game.getState().saved);
		d.tap(73, 2.5f); // OK
		assertTrue(d.screen() instanceof MainMenuScreen);
	}
}
