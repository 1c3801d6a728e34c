package com.bridetia.badlogic.math;

import static com.bridetia.badlogic.math.OverlapTester.overlapRectangles;
import static com.bridetia.badlogic.math.OverlapTester.pointInRectangle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest {

	@Test
	public void touchesAndOverlapsUseTheCentredRectangle() {
		Rectangle r = new Rectangle(10, 20, 4, 2); // x 8..12, y 19..21
		assertTrue(pointInRectangle(r, 8, 19));
		assertTrue(pointInRectangle(r, new Vector2(11.9f, 20.9f)));
		assertFalse(pointInRectangle(r, 12.1f, 20));
		assertFalse(pointInRectangle(r, 10, 18.9f));
		// a rectangle moved by its centre, even without set
		r.center.set(30, 30);
		assertTrue(pointInRectangle(r, 31, 30.5f));
		assertFalse(pointInRectangle(r, 10, 20));
		// a 0x0 rectangle is never hit
		assertFalse(pointInRectangle(new Rectangle(50, 13, 0, 0), 50, 13));

		assertTrue(overlapRectangles(r, new Rectangle(33, 30, 3, 3)));
		assertFalse(overlapRectangles(r, new Rectangle(35, 30, 4, 2)));
		assertFalse(overlapRectangles(r, new Rectangle(30, 33.5f, 4, 2)));
	}

	@Test
	public void moverSnapsOnArrivalAndDropsTheObject() {
		ObjMover mover = new ObjMover();
		Vector2 a = new Vector2(0, 0), b = new Vector2(0, 0), target = new Vector2(3, 4);
		mover.add(a, target, 10); // 5 units at 10 a second
		mover.add(b, 0, 100, 10);
		target.set(100, 100); // the target was copied
		assertTrue(mover.update(0.25f));
		assertEquals(1.5f, a.x, 1e-4f);
		assertEquals(2f, a.y, 1e-4f);
		// layout code placing the object meanwhile does not stop the move
		a.set(-50, -50);
		assertTrue(mover.update(0.3f));
		assertEquals(3f, a.x, 0f);
		assertEquals(4f, a.y, 0f);
		assertFalse(mover.getObjects().contains(a));
		assertTrue(mover.getObjects().contains(b));
		assertFalse(mover.update(10));
		assertEquals(100f, b.y, 0f);
		assertTrue(mover.getObjects().isEmpty());
	}
}
