package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

/**
 * A RectArray of toggles: a click moves its element to the next of numStates states. State 0
 * shows the first pair of regions, the other states the second.
 */
public class RectToggleArray extends RectArray {
	final TextureRegion button2, buttonPushed2;
	final int numStates;
	final int[] states;

	public RectToggleArray(float x, float y, float width, float height, float dx, float dy, int numStates, int count,
			TextureRegion button, TextureRegion buttonPushed, TextureRegion button2, TextureRegion buttonPushed2) {
		super(x, y, width, height, dx, dy, count, button, buttonPushed);
		this.button2 = button2;
		this.buttonPushed2 = buttonPushed2;
		this.numStates = numStates;
		states = new int[count];
	}

	/** The state has already moved on when this returns true. */
	@Override
	public boolean isClicked(TouchEvent event, Vector2 worldPoint, int i) {
		if (!super.isClicked(event, worldPoint, i))
			return false;
		states[i] = (states[i] + 1) % numStates;
		return true;
	}

	public int getState(int i) {
		return states[i];
	}

	@Override
	public TextureRegion getRegion(int i) {
		if (states[i] == 0)
			return super.getRegion(i);
		return isPressed[i] ? buttonPushed2 : button2;
	}
}
