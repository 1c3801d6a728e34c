package com.bridetia.phaseout;

import static com.bridetia.phaseout.OfflineSteps.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetia.stubs.device.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: pause, rules, settings, quitting with or without saving, and CONTINUE. */
@RunWith(RobolectricTestRunner.class)
public class PauseAndSaveJobTest {

	@Test
	public void pauseRulesSettingsAndQuitWithOrWithoutSaving() {
		OfflineSteps s = new OfflineSteps();
		Device d = s.d;
		GameState state = d.game.getState();
		s.newGame(false, 2, 1);
		s.play();
		GameScreen table = s.table();
		PauseScreen pause = table.pauseScreen;
		d.tap(76.5f, 44.5f); // II
		assertEquals(GameScreen.PAUSED, table.state);
		d.tap(40, 2.5f); // VIEW RULES
		assertEquals(PauseScreen.INFORMING, pause.state);
		d.tap(40, 5.5f); // OK
		assertEquals(0, pause.state);
		d.tap(76.5f, 44.5f); // settings
		assertEquals(PauseScreen.SETTINGS, pause.state);
		d.tap(47, 29); // sound
		d.tap(49, 20); // NORMAL -> FAST
		d.tap(40, 11); // OK
		assertEquals(0, pause.state);
		assertFalse(GameState.soundEnabled);
		assertEquals(GameState.SPEED_FAST, state.speed);
		assertEquals(.27f, AIPlayer.waitTime, 0);
		d.tap(72.5f, 2.5f); // RESUME
		assertEquals(GameScreen.RUNNING, table.state);
		d.back();
		assertEquals(GameScreen.PAUSED, table.state);
		d.back();
		assertEquals(GameScreen.RUNNING, table.state);

		// a game that saves itself quits straight to the play menu
		d.back();
		d.tap(6, 2.5f); // QUIT
		assertTrue(d.screen() instanceof PlayScreen);
		assertTrue(state.saved);
		assertEquals(2, state.loadGame().players.size());
		d.tap(6, 2.5f); // BACK

		// a new game beside a saved one asks first: cancel, don't save, save
		s.newGame(false, 3, 1, 1);
		d.back();
		d.tap(6, 2.5f); // QUIT
		assertTrue(s.table().pauseScreen.quitScreen instanceof QuitSaveScreen);
		assertEquals(1, s.table().pauseScreen.state);
		d.tap(58, 12); // CANCEL
		assertEquals(0, s.table().pauseScreen.state);
		d.tap(6, 2.5f);
		d.tap(40, 12); // DON'T SAVE
		assertTrue(d.screen() instanceof MainMenuScreen);
		assertEquals(2, state.loadGame().players.size());
		s.newGame(false, 3, 1, 1);
		QuitSaveScreen ask = (QuitSaveScreen) s.table().pauseScreen.quitScreen;
		d.back();
		d.tap(6, 2.5f);
		d.tap(22, 12); // SAVE
		assertEquals(QuitSaveScreen.SAVED, ask.state);
		d.tap(40, 16); // OK
		assertTrue(d.screen() instanceof MainMenuScreen);
		assertEquals(3, state.loadGame().players.size());
	}

	@Test
	public void continueAfterARestartRestoresTheGameAndPlaysOn() {
		OfflineSteps s = new OfflineSteps();
		s.newGame(false, 3, 1, 2);
		s.play();
		s.d.tap(47, 23); // a card drawn
		s.settle();
		Player me = s.seat(0);
		me.points = 45;
		me.setName("ANNA");
		s.seat(1).curPhase = 1;
		// no skip reaches the computers, so the turn comes straight back after the restart
		s.give(s.seat(1), OfflineSteps.odds());
		s.give(s.seat(2), OfflineSteps.odds());
		s.onDeck(OfflineSteps.c(7, 1), OfflineSteps.c(9, 2));
		List<List<String>> hands = new ArrayList<>();
		for (Player p : s.hand().players)
			hands.add(names(p.hand));
		List<String> deck = names(s.hand().deck.deck), discard = names(s.hand().discard.deck);
		s.d.back();
		s.d.tap(6, 2.5f); // QUIT: the game saves itself

		// the app started again
		OfflineSteps again = new OfflineSteps();
		Device d = again.d;
		d.tap(53.6f, 41.1f); // PLAY
		d.tap(40, 9); // CONTINUE
		assertTrue(d.screen() instanceof GameScreen);
		d.frame();
		Hand hand = again.hand();
		assertEquals(Hand.IN_PLAY, hand.state);
		assertEquals(0, hand.curPlayer);
		me = again.seat(0);
		assertEquals(3, me.state);
		assertEquals("ANNA", me.name);
		assertEquals(45, me.points);
		assertEquals(1, again.seat(1).curPhase);
		assertTrue(((AIPlayer) again.seat(1)).isEasy && !((AIPlayer) again.seat(2)).isEasy);
		assertEquals(hands.get(0), names(me.hand));
		for (int i = 1; i < 3; i++) // the computers sort their hands
			assertTrue(names(again.seat(i).hand).containsAll(hands.get(i)));
		assertEquals(deck, names(hand.deck.deck));
		assertEquals(discard, names(hand.discard.deck));

		// the game goes on: the discard passes the turn round the computers and back
		Card thrown = me.hand.get(0);
		int turn = hand.turn;
		again.drag(thrown, 33, 23);
		assertEquals(0, me.state);
		again.awaitTurn();
		assertEquals(10, me.hand.size());
		assertEquals(turn + 1, hand.turn);
		assertTrue(hand.discard.getTopCard() != thrown);

		// a save that cannot be read is dropped with a message
		d.back();
		d.tap(6, 2.5f); // QUIT
		PlayScreen play = (PlayScreen) d.screen();
		d.game.getState().hands = null;
		d.tap(40, 9); // CONTINUE
		assertEquals(1, play.state);
		assertFalse(d.game.getState().saved);
		d.tap(40, 15); // OK
		assertEquals(0, play.state);
		d.tap(40, 9); // CONTINUE is out of use now
		assertTrue(d.screen() == play);
	}
}
