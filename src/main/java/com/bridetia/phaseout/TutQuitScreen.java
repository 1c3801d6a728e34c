package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.SpriteBatcher;

/**
 * Quit box of the tutorial pause screen: QUIT leaves the tutorial for the play menu.
 */
public class TutQuitScreen extends QuitScreen {

	public TutQuitScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		setBody("DO YOU WANT TO QUIT THE TUTORIAL?");
	}
}
