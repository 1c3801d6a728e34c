package com.bridetia.badlogic.framework;

public abstract class Screen {
	protected final Game game;

	public Screen(Game game) {
		this.game = game;
	}

	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();

	/**
	 * Called on the game's side for the back key. False lets the game finish the activity.
	 */
	public abstract boolean back();
}
