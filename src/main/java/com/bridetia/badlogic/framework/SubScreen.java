package com.bridetia.badlogic.framework;

import com.bridetia.badlogic.gl.SpriteBatcher;

/**
 * An overlay drawn by its parent screen with the parent's batcher. It can also be set as the
 * game's screen.
 */
public abstract class SubScreen extends Screen {
	protected Screen screen;
	protected SpriteBatcher batcher;

	public SubScreen(Screen screen, SpriteBatcher batcher) {
		super(screen.game);
		this.screen = screen;
		this.batcher = batcher;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean back() {
		return false;
	}
}
