package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

/**
 * A button pressed by a touch down on it and clicked when that touch is lifted on it. region is
 * what to draw: the pushed region while pressed.
 */
public abstract class Button2 {
	public TextureRegion region;
	public boolean isPressed;
	TextureRegion normal, pushed;

	Button2(TextureRegion normal, TextureRegion pushed) {
		setRegions(normal, pushed);
	}

	/** the centre */
	public abstract float getX();

	public abstract float getY();

	public abstract float getWidth();

	public abstract float getHeight();

	/** moves the centre */
	public abstract void set(float x, float y);

	abstract boolean contains(Vector2 worldPoint);

	public boolean isClicked(TouchEvent event, Vector2 worldPoint) {
		boolean inside = contains(worldPoint);
		boolean clicked = event.type == 1 && isPressed && inside;
		if (event.type == 0 && inside)
			setPressed(true);
		// lifted anywhere, or dragged off the button
		else if (event.type == 1 || (event.type == 2 && !inside))
			setPressed(false);
		return clicked;
	}

	void setPressed(boolean pressed) {
		isPressed = pressed;
		region = pressed ? pushed : normal;
	}

	public void setRegions(TextureRegion normal, TextureRegion pushed) {
		this.normal = normal;
		this.pushed = pushed;
		setPressed(isPressed);
	}
}
