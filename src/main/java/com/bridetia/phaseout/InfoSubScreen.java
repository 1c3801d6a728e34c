package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;

/**
 * Box with a wrapped text and OK, over a Confirmable parent: OK calls the parent's confirm().
 */
public class InfoSubScreen extends MessageSubScreen {

	public InfoSubScreen(Screen screen, SpriteBatcher batcher, String text) {
		super(screen, batcher);
		setBody(text).dropShadow(true);
	}

	/** The text starts 5 units below the top of the box. */
	public void setDimensions(float width, float height) {
		setWidth(width).setHeight(height).setBodyPos(24 + height / 2 - 5);
	}

	@Override
	public void dismiss() {
		Assets.playSound(Assets.click);
		((Confirmable) screen).confirm();
	}
}
