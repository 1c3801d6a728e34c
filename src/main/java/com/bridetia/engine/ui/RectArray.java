/*
 * One Rectangle serves as a cursor over the elements; the start position is kept so resetBounds
 * can return to element 0.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

/**
 * Element i is centred at (x + i * dx, y + i * dy).
 */
public class RectArray extends ButtonArray {
	final float x, y, dx, dy;
	final Rectangle bounds;

	public RectArray(float x, float y, float width, float height, float dx, float dy, int count,
			TextureRegion button, TextureRegion buttonPushed) {
		super(count, button, buttonPushed);
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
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
	public void updateBounds() {
		// Each call moves one step, so after i calls from resetBounds the cursor is on element i;
		// with x = 10 and dx = 12, element 2 is centred at 34.
		bounds.set(bounds.center.x + dx, bounds.center.y + dy);
	}

	@Override
	public void resetBounds() {
		bounds.set(x, y);
	}

	@Override
	boolean contains(Vector2 worldPoint) {
		// Tests only the element under the cursor, so the caller must walk the cursor to element i
		// before asking about it.
		return OverlapTester.pointInRectangle(bounds, worldPoint);
	}
}
