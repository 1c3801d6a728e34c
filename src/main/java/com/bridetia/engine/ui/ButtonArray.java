package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

/**
 * A row or column of equal buttons, walked with a cursor: getX() and the others give the current
 * element, updateBounds moves to the next and resetBounds back to the first.
 */
public abstract class ButtonArray {
	public TextureRegion button, buttonPushed;
	public boolean[] isPressed;

	ButtonArray(int count, TextureRegion button, TextureRegion buttonPushed) {
		this.button = button;
		this.buttonPushed = buttonPushed;
		isPressed = new boolean[count];
	}

	public abstract float getX();

	public abstract float getY();

	public abstract float getWidth();

	public abstract float getHeight();

	public abstract void updateBounds();

	public abstract void resetBounds();

	abstract boolean contains(Vector2 worldPoint);

	public int getSize() {
		return isPressed.length;
	}

	public TextureRegion getRegion(int i) {
		return isPressed[i] ? buttonPushed : button;
	}

	/** as Button2.isClicked, for element i, which must be the current element */
	public boolean isClicked(TouchEvent event, Vector2 worldPoint, int i) {
		boolean inside = contains(worldPoint);
		boolean clicked = event.type == 1 && isPressed[i] && inside;
		if (event.type == 0 && inside)
			isPressed[i] = true;
		else if (event.type == 1 || (event.type == 2 && !inside))
			isPressed[i] = false;
		return clicked;
	}
}
