package com.bridetia.badlogic.gl;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.math.Vector2;

/**
 * Maps view pixels (origin top left) to the world (origin bottom left), at the view's size of
 * the moment.
 */
public class Camera2D {
	final Graphics graphics;
	public final float frustumWidth, frustumHeight;

	public Camera2D(Graphics graphics, float frustumWidth, float frustumHeight) {
		this.graphics = graphics;
		this.frustumWidth = frustumWidth;
		this.frustumHeight = frustumHeight;
	}

	/** Converts in place. */
	public void touchToWorld(Vector2 touch) {
		touch.x = touch.x / graphics.getWidth() * frustumWidth;
		touch.y = (1 - touch.y / graphics.getHeight()) * frustumHeight;
	}
}
