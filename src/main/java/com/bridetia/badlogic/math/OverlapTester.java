package com.bridetia.badlogic.math;

/**
 * Tests work from the centre, which stays right while ObjMover moves a rectangle. Edges are
 * half-open, so a 0x0 rectangle is never hit.
 */
public class OverlapTester {

	public static boolean pointInRectangle(Rectangle r, Vector2 p) {
		return pointInRectangle(r, p.x, p.y);
	}

	public static boolean pointInRectangle(Rectangle r, float x, float y) {
		float left = r.center.x - r.width / 2, bottom = r.center.y - r.height / 2;
		return left <= x && x < left + r.width && bottom <= y && y < bottom + r.height;
	}

	public static boolean overlapRectangles(Rectangle r1, Rectangle r2) {
		return Math.abs(r1.center.x - r2.center.x) * 2 < r1.width + r2.width
				&& Math.abs(r1.center.y - r2.center.y) * 2 < r1.height + r2.height;
	}
}
