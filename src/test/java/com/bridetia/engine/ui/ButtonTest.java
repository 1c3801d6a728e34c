/*
 * Drives the button classes with bare touch events, where type 0 presses, 1 lifts and 2 drags,
 * plus a point for the finger. A lift counts as a click only on a button that was pressed on
 * itself, and the region shown follows the pressed state.
 */
package com.bridetia.engine.ui;

import static org.junit.Assert.*;

import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

import org.junit.Test;

public class ButtonTest {
	/**
	 * on lies at the centre of each button built at (10, 10); off lies 20 to the right, outside
	 * all of them.
	 */
	final Vector2 on = new Vector2(10, 10), off = new Vector2(30, 10);
	// regions only stand for themselves here; their texture is never read
	final TextureRegion r1 = region(), p1 = region(), r2 = region(), p2 = region(), r3 = region(), p3 = region();

	static TextureRegion region() {
		return new TextureRegion(new com.bridetia.badlogic.gl.Texture(null) {}, 0, 0, 1, 1);
	}

	static TouchEvent touch(int type) {
		TouchEvent e = new TouchEvent();
		e.type = type;
		return e;
	}

	@Test
	public void pressAndRelease() {
		// Centred at (10, 10) and 8 by 4, the button spans x 6..14 and y 8..12.
		RectButton b = new RectButton(10, 10, 8, 4, r1, p1);
		assertFalse(b.isClicked(touch(0), off));
		assertFalse(b.isClicked(touch(1), on));   // lifted on it without a press there
		assertFalse(b.isClicked(touch(0), on));
		assertTrue(b.isPressed);
		assertSame(p1, b.region);
		assertTrue(b.isClicked(touch(1), on));
		assertFalse(b.isPressed);
		assertSame(r1, b.region);

		b.isClicked(touch(0), on);
		b.isClicked(touch(2), off);               // dragged off: released
		assertFalse(b.isPressed);
		assertFalse(b.isClicked(touch(1), on));

		// With radius 3, (12, 12) lies about 2.83 from the centre and hits, while (12.5, 12.5)
		// lies about 3.54 away, though still inside the 6 by 6 square.
		CircleButton c = new CircleButton(10, 10, 3, r1, p1);
		c.isClicked(touch(0), new Vector2(12, 12));
		assertTrue(c.isClicked(touch(1), new Vector2(12, 12)));
		c.isClicked(touch(0), new Vector2(12.5f, 12.5f)); // inside the square, outside the circle
		assertFalse(c.isPressed);
	}

	void click(RectToggle t) {
		t.isClicked(touch(0), on);
		assertTrue(t.isClicked(touch(1), on));
	}

	@Test
	public void toggleStates() {
		RectToggle t = new RectToggle(10, 10, 8, 4, 3, r1, p1, r2, p2);
		t.setRegions(3, r3, p3);
		t.setState(1);
		assertSame(r2, t.getRegion());
		click(t);
		assertEquals(2, t.getState());
		assertSame(r3, t.getRegion());
		t.isClicked(touch(0), on);
		assertSame(p3, t.getRegion());
		// A click steps the state by one and wraps with three states, so state 2 goes back to 0.
		t.isClicked(touch(1), on);
		assertEquals(0, t.getState());
		assertSame(r1, t.getRegion());

		RectToggle onOff = new RectToggle(10, 10, 8, 4, r1, p1);
		onOff.setState(true);
		click(onOff);
		assertFalse(onOff.getStateBool());
		click(onOff);
		assertTrue(onOff.getStateBool());

		// the cursor's second element, 9 below the first
		RectToggleArray a = new RectToggleArray(10, 19, 8, 4, 0, -9, 3, 2, r1, p1, r2, p2);
		a.updateBounds();
		// Element 1 sits at (10, 19) moved by (0, -9), which is on; its press and lift change
		// element 1's state only.
		a.isClicked(touch(0), on, 1);
		assertSame(p1, a.getRegion(1));
		assertTrue(a.isClicked(touch(1), on, 1));
		assertEquals(1, a.getState(1));
		assertEquals(0, a.getState(0));
		assertSame(r2, a.getRegion(1));
		a.resetBounds();
		assertFalse(a.isClicked(touch(0), on, 0));
	}
}
