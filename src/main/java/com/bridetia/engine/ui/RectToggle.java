package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

/**
 * A button that steps through its states, 0 to numStates - 1, each time it is clicked. Each state
 * has its own pair of regions.
 */
public class RectToggle extends RectButton {
	final TextureRegion[] regions;
	int state;

	/** on (1) / off (0), with the same regions for both */
	public RectToggle(float x, float y, float width, float height, TextureRegion normal, TextureRegion pushed) {
		this(x, y, width, height, 2, normal, pushed, normal, pushed);
	}

	/** the regions of states 0 and 1; later states get theirs from setRegions */
	public RectToggle(float x, float y, float width, float height, int numStates, TextureRegion normal1,
			TextureRegion pushed1, TextureRegion normal2, TextureRegion pushed2) {
		super(x, y, width, height, normal1, pushed1);
		regions = new TextureRegion[2 * numStates];
		setRegions(1, normal1, pushed1);
		setRegions(2, normal2, pushed2);
	}

	/** state counted from 1 here */
	public void setRegions(int state, TextureRegion normal, TextureRegion pushed) {
		regions[2 * state - 2] = normal;
		regions[2 * state - 1] = pushed;
		setState(this.state);
	}

	/** The state has already moved on when this returns true. */
	@Override
	public boolean isClicked(TouchEvent event, Vector2 worldPoint) {
		if (!super.isClicked(event, worldPoint))
			return false;
		setState((state + 1) % (regions.length / 2));
		return true;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		setRegions(regions[2 * state], regions[2 * state + 1]);
	}

	public boolean getStateBool() {
		return state == 1;
	}

	public void setState(boolean on) {
		setState(on ? 1 : 0);
	}

	public TextureRegion getRegion() {
		return region;
	}
}
