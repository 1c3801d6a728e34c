/*
 * Drives a ScrollBox with built-up gestures and checks that the view's centre stays between the
 * top and bottom of its content.
 */
package com.bridetia.badlogic.gl;

import static org.junit.Assert.*;

import android.app.Application;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollBoxTest {
	public static class TestGame extends Game {
		@Override
		public Screen getStartScreen() {
			return null;
		}
	}

	void drag(ScrollBox box, float fromY, float toY) {
		// Four events make one gesture: one at fromY, a step of 1, a move to toY, and the last one
		// at toY.
		int[] types = { 0, 2, 2, 1 };
		float[] ys = { fromY, fromY + 1, toY, toY };
		for (int i = 0; i < 4; i++) {
			TouchEvent e = new TouchEvent();
			e.type = types[i];
			box.dispatch(e, new Vector2(40, ys[i]), 0.1f);
		}
	}

	@Test
	public void stopsAtItsBorders() {
		Game game = Robolectric.buildActivity(TestGame.class).setup().get();
		// a 20 high view over 60 of content, centred at y 24
		ScrollBox box = new ScrollBox(game, 80, 48, false, true, 40, 24, 30, 20);
		box.setVerSize(60);
		assertTrue(box.atTop);
		// At the top, the centre sits at minus half the view: -20 / 2 = -10. The bottom limit is
		// -(60 - 10) = -50.
		assertEquals(-10, box.frustum.center.y, 1e-4);

		drag(box, 20, 30);        // content pushed up by 10
		assertEquals(-20, box.frustum.center.y, 1e-4);
		assertFalse(box.atTop || box.atBottom);

		drag(box, 15, 46);        // 31 more would pass the bottom (-50)
		assertTrue(box.atBottom);
		assertEquals(-50, box.frustum.center.y, 1e-4);
		// Twenty steps of 0.05 give a second of updates for any leftover motion.
		for (int i = 0; i < 20; i++)
			box.update(0.05f);     // the fling stays stopped there
		assertEquals(-50, box.frustum.center.y, 1e-4);

		box.toTop();
		assertTrue(box.atTop);
		assertEquals(-10, box.frustum.center.y, 1e-4);

		// y 40 lies outside the box, which spans 24 ± 10, from 14 to 34.
		drag(box, 40, 10);        // a press above the box does not scroll it
		assertEquals(-10, box.frustum.center.y, 1e-4);
	}
}
