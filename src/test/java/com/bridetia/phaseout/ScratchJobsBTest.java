package com.bridetia.phaseout;

import static org.junit.Assert.*;

import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchJobsBTest {
	void log(TutorialScreen t, String what) {
		Player p = t.round.hand.players.get(0);
		System.out.println(what + ": place " + t.place + " state " + t.state + " cur " + t.round.hand.curPlayer + " p0 " + p.state + " hand " + p.hand.size() + " disc " + t.round.hand.discard.getDeck().size());
	}
	void drag(Device d, Card c, Rectangle r) {
		d.waitSeconds(0.5f);
		d.drag(c.bounds.center.x - 2, c.bounds.center.y, r.center.x, r.center.y);
	}
	@Test
	public void scratch() {
		Device d = MenuDriver.start();
		d.screenChanged = s -> System.out.println("SCREEN " + s.getClass().getSimpleName());
		MenuDriver.tapTo(d, 53.6f, 41.1f, PlayScreen.class);
		TutorialScreen t = MenuDriver.tapTo(d, 40, 16, TutorialScreen.class);
		d.frames(30);
		log(t, "start");
		d.tap(76.5f, 44.5f); log(t, "pause");
		d.tap(72.5f, 2.5f); log(t, "resume");
		d.waitSeconds(1);
		d.tap(33, 23); log(t, "drawn");
		d.tap(40, 24); log(t, "tap");
		d.waitSeconds(1);
		d.tap(73.5f, 8.5f); log(t, "stage");
		d.waitSeconds(1);
		Player p = t.round.hand.players.get(0);
		Phase ph = t.round.hand.hitPhase;
		for (Card c : p.hand) System.out.print(c.name + "@" + c.bounds.center.x + "," + c.bounds.center.y + "/" + c.bounds.width + " ");
		System.out.println(ph.markers1.get(0).center.x + "," + ph.markers1.get(0).center.y);
		for (int i = 0; i < 3; i++) {
			for (Card c : p.hand) if (c.value == 9) { drag(d, c, ph.markers1.get(i)); break; }
			log(t, "slot " + i);
		}
		for (int i = 0; i < 3; i++) {
			for (Card c : p.hand) if (c.value == 1) { drag(d, c, ph.markers2.get(i)); break; }
			log(t, "slot2 " + i);
		}
		d.waitSeconds(0.5f);
		for (Card c : ph.contCards1) System.out.print(c + " ");
		for (Card c : ph.contCards2) System.out.print(c + " ");
		System.out.println(ph.isReady);
		d.tap(73.5f, 8.5f); log(t, "ok");
		d.waitSeconds(1);
		Card last = p.hand.get(p.hand.size() - 1);
		d.drag(last.bounds.center.x, last.bounds.center.y, 33, 23); log(t, "discard");
		d.waitFor(() -> t.place == 10); log(t, "others");
		d.waitSeconds(1);
		d.tap(47, 23); log(t, "draw");
		d.waitSeconds(1);
		d.tap(p.phaseArea.center.x, p.phaseArea.center.y); log(t, "open stage");
		d.waitSeconds(1);
		for (Card c : p.hand) System.out.print(c.name + " ");
		System.out.println();
		ph = t.round.hand.hitPhase;
		for (Card c : p.hand) if (c.value == 9 || c.value == 1) { drag(d, c, c.value == 9 ? ph.suffixBounds1 : ph.suffixBounds2); break; }
		log(t, "hit");
		d.waitSeconds(0.5f);
		d.tap(73.5f, 8.5f); log(t, "hit ok");
		d.waitSeconds(1);
		last = p.hand.get(p.hand.size() - 1);
		d.drag(last.bounds.center.x, last.bounds.center.y, 33, 23); log(t, "discard");
		d.waitFor(() -> t.place == 14 && t.waitsForTap()); log(t, "skip");
		for (int i = 14; i <= 20; i++) { d.tap(40, 24); log(t, "tap"); }

	}
}
