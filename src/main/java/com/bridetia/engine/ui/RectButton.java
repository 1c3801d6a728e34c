/*
 * A rectangular button whose bounds rectangle is public; moving or resizing through set and
 * setDimensions goes through Rectangle, which keeps its lower left corner up to date.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

public class RectButton extends Button2 {
	public Rectangle bounds;

	/** (x, y) is the centre */
	public RectButton(float x, float y, float width, float height, TextureRegion normal, TextureRegion pushed) {
		super(normal, pushed);
		bounds = new Rectangle(x, y, width, height);
	}

	@Override
	public float getX() {
		return bounds.center.x;
	}

	@Override
	public float getY() {
		return bounds.center.y;
	}

	@Override
	public float getWidth() {
		return bounds.width;
	}

	@Override
	public float getHeight() {
		return bounds.height;
	}

	@Override
	public void set(float x, float y) {
		bounds.set(x, y);
	}

	public void setDimensions(float width, float height) {
		bounds.setDimensions(width, height);
	}

	@Override
	boolean contains(Vector2 worldPoint) {
		// Edges are half-open: the left and bottom edges count as inside, the right and top ones
		// do not.
		return OverlapTester.pointInRectangle(bounds, worldPoint);
	}
}
