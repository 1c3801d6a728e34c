/*
 * A round button: the hit test measures the distance from the centre, while width and height both
 * report the diameter so drawing code can size it like a rectangle.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

public class CircleButton extends Button2 {
	final Vector2 center;
	final float radius;

	public CircleButton(float x, float y, float radius, TextureRegion normal, TextureRegion pushed) {
		super(normal, pushed);
		center = new Vector2(x, y);
		this.radius = radius;
	}

	@Override
	public float getX() {
		return center.x;
	}

	@Override
	public float getY() {
		return center.y;
	}

	@Override
	public float getWidth() {
		return 2 * radius;
	}

	@Override
	public float getHeight() {
		return 2 * radius;
	}

	@Override
	public void set(float x, float y) {
		center.set(x, y);
	}

	@Override
	boolean contains(Vector2 worldPoint) {
		// Inclusive: a point exactly one radius away counts as inside.
		return center.dist(worldPoint) <= radius;
	}
}
