/*
 * Animates an achievement notice through a fixed sequence: it rises from y = -20 to 0 at 110 units
 * per second (about 0.18 s), rests for 2.5 seconds, then falls back to -20 and stops in COMPLETE.
 * update must be called every frame with the elapsed time.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.gl.SpriteBatcher;

public class Achievement {
	
	public static final int RISING = 1;
	public static final int REST = 2;
	public static final int FALLING = 3;
	public static final int COMPLETE = 4;
	
	float x, y, stateTime;
	
	int state;
	
	String name, description;
	
	float velocity;
	
	boolean complete;
	
	SpriteBatcher batcher;
	
	public Achievement(String name, String description) {
		x = 0;
		y = -10*2;
		this.velocity = 110;
		this.name = name;
		this.description = description;
		state = RISING;
	}
	
	public void update(float deltaTime) {
		stateTime += deltaTime;
		switch (state) {
		case RISING:
			y += deltaTime*velocity;
			if (y >= 0) {
				y = 0;
				changeState(REST);
			}
			break;
		case REST:
			if (stateTime >= 2.5f) {
				changeState(FALLING);
			}
			break;
		case FALLING:
			y -= deltaTime*velocity;
			if (y <= -10*2) {
				y = -10*2;
				changeState(COMPLETE);
			}
			break;
		}
	}
	
	public void changeState(int state) {
		this.state = state;
		// Resetting the timer on every change makes REST measure its 2.5 seconds from arrival at y
		// = 0 rather than from construction.
		stateTime = 0;
	}
	
}
