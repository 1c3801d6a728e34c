package com.bridetia.badlogic.math;

/**
 * A rectangle placed by its centre. lowerLeft follows set and setDimensions; code that moves
 * center directly (ObjMover) leaves it behind until the next set.
 */
public class Rectangle {
	public final Vector2 center = new Vector2(), lowerLeft = new Vector2();
	public float width, height;

	public Rectangle(float x, float y, float width, float height) {
		this.width = width;
		this.height = height;
		set(x, y);
	}

	public void set(float x, float y) {
		center.set(x, y);
		lowerLeft.set(x - width / 2, y - height / 2);
	}

	public void set(Vector2 position) {
		set(position.x, position.y);
	}

	public void setDimensions(float width, float height) {
		this.width = width;
		this.height = height;
		set(center.x, center.y);
	}
}
