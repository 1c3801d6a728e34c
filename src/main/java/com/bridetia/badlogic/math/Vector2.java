package com.bridetia.badlogic.math;

/**
 * A point or direction in world units. equals is left to Object: ObjMover and its callers look
 * up the very Vector2 being moved.
 */
public class Vector2 {
	public static final float TO_RADIANS = (float) Math.PI / 180f;

	public float x, y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 other) {
		return set(other.x, other.y);
	}

	public Vector2 add(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public float dist(Vector2 other) {
		float dx = x - other.x, dy = y - other.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Turns this point counter-clockwise about (cx, cy) by the angle in degrees.
	 */
	public Vector2 rotateAround(float cx, float cy, float angle) {
		float cos = (float) Math.cos(angle * TO_RADIANS), sin = (float) Math.sin(angle * TO_RADIANS);
		float dx = x - cx, dy = y - cy;
		return set(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos);
	}
}
