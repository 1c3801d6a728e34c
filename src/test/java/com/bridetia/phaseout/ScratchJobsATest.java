package com.bridetia.phaseout;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.bridetia.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchJobsATest {
	@Test
	public void scratch() {
		long t0 = System.currentTimeMillis();
		OfflineSteps s = new OfflineSteps();
		System.out.println("start took " + (System.currentTimeMillis() - t0));
		Device d = s.d;
		d.screenChanged = x -> System.out.println("SCREEN " + x.getClass().getSimpleName());
		d.tap(53.6f, 41.1f);
		d.tap(40, 37);
		d.tap(40, 23);
		d.tap(47, 38.5f);
		System.out.println("dialog " + d.dialogText());
		d.fill(0, "ANNA");
		d.press(DialogInterface.BUTTON_POSITIVE);
		d.tap(63, 29.5f);
		d.tap(63, 20.5f);
		d.tap(63, 20.5f);
		PlayerEditScreen pe = (PlayerEditScreen) d.screen();
		for (Player p : pe.round.players) System.out.println(p.name + " " + p.isAI + " " + (p instanceof AIPlayer ? ((AIPlayer) p).isEasy : ""));
		d.tap(74, 2.5f);
		d.frame();
		System.out.println("dealt " + s.hand().dealt + " state " + s.hand().state + " cur " + s.hand().curPlayer);
		Player me = s.seat(0);
		s.give(me, new Card(Card.TYPE_SKIP), OfflineSteps.c(7,1), OfflineSteps.c(7,2), OfflineSteps.c(7,3), OfflineSteps.c(9,1), OfflineSteps.c(9,2), OfflineSteps.c(9,3), OfflineSteps.c(7,4));
		int[] vals = {1,2,3,4,5,6,8,10,11,12};
		for (int k = 1; k <= 2; k++) { Card[] cs = new Card[10]; for (int i = 0; i < 10; i++) cs[i] = OfflineSteps.c(vals[i], 1 + (i + k) % 4); s.give(s.seat(k), cs); }
		s.onDeck(OfflineSteps.c(2, 2), OfflineSteps.c(5, 3));
		s.play();
		System.out.println("turn state " + me.state + " hand " + me.hand + " discard " + s.hand().discard.getTopCard());
		for (Card c : me.hand) System.out.println(c + " at " + c.getX() + "," + c.getY() + " w " + c.getWidth());
		Card top = s.hand().discard.getTopCard();
		s.tap(33, 23);
		s.settle();
		System.out.println("after draw state " + me.state + " hand " + me.hand.size() + " " + me.hand.contains(top));
		s.drag(me.hand.get(0), 33, 23);
		System.out.println("after discard state " + me.state + " cur " + s.hand().curPlayer + " skipped1 " + s.seat(1).isSkipped);
		long t = System.currentTimeMillis();
		s.awaitTurn();
		System.out.println("back " + (System.currentTimeMillis() - t) + " hands " + s.seat(1).hand.size() + " " + s.seat(2).hand.size());
		System.out.println("deck top " + s.hand().deck.getTopCard() + " hand " + me.hand);
		s.onDeck(OfflineSteps.c(9, 4));
		s.tap(47, 23);
		t = System.currentTimeMillis();
		s.settle();
		System.out.println("settle took " + (System.currentTimeMillis() - t));
		System.out.println("drew " + me.state + " " + me.hand.size());
		s.tap(73.5f, 8.5f);
		s.settle();
		System.out.println("stage state " + me.state);
		float[][] slots = {{33,37},{40,37},{47,37},{33,20},{40,20},{47,20}};
		Card[] lay = {me.hand.get(0), me.hand.get(1), me.hand.get(2), me.hand.get(3), me.hand.get(4), me.hand.get(5)};
		for (int i = 0; i < 6; i++) { s.drag(lay[i], slots[i][0], slots[i][1]); }
		Phase ph = me.phaseStack.get(0);
		System.out.println("slots " + ph.contCards1 + ph.contCards2 + " ready " + ph.isReady);
		s.tap(73.5f, 8.5f);
		s.settle();
		System.out.println("laid " + ph.isComplete + " state " + me.state + " hand " + me.hand);
		s.tap(70, 17);
		s.settle();
		System.out.println("hit state " + me.state + " suffix " + ph.suffixBounds1.center + " prefix2 " + ph.prefixBounds2.center);
		Card y7 = null, y9 = null, r11 = null; for (Card c : me.hand) { if (c.value == 7) y7 = c; else if (c.value == 9) y9 = c; else r11 = c; }
		s.drag(y7, ph.suffixBounds1.center.x, ph.suffixBounds1.center.y);
		s.drag(y9, ph.prefixBounds2.center.x, ph.prefixBounds2.center.y);
		System.out.println("hits " + ph.suffix1 + ph.prefix2 + " ready " + ph.isReady);
		s.tap(73.5f, 8.5f);
		s.settle();
		System.out.println("hit done " + me.state + " " + ph.contCards1 + ph.contCards2 + " hand " + me.hand);
		s.drag(r11, 33, 23);
		System.out.println("hand state " + s.hand().state);
		d.waitFor(() -> d.screen() instanceof RoundScreen);
		RoundScreen rs = (RoundScreen) d.screen();
		for (Player p : rs.round.players) System.out.println(p.name + " " + p.points + " +" + p.addPoints + " phase " + p.curPhase);
		d.tap(71.5f, 2.5f);
		d.frame();
		System.out.println(d.screen());
		for (Player p : s.round().players) System.out.println(p.name + " " + p.points + " +" + p.addPoints + " phase " + p.curPhase + " hand " + p.hand.size());
		System.out.println("total " + (System.currentTimeMillis() - t0));
		System.out.println("dealer " + s.round().dealer + " cur " + s.hand().curPlayer);
	}
}
