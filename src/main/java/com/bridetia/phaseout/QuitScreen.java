package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.phaseout.online.subscreens.ConfirmScreen;

/**
 * Quit box for auto-saved games, which need no save choice: QUIT goes to the play menu (the
 * screens save the round as they leave), CANCEL closes the box through the Quittable parent.
 */
public class QuitScreen extends ConfirmScreen {

	public QuitScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		ok.setRegions(Assets.redButton, Assets.redPushed);
		confirmLabel = "QUIT";
		setCancelLabel("CANCEL").setTitle("QUIT").setBody("DO YOU WANT TO QUIT THIS GAME? YOU CAN CONTINUE IT LATER.")
				.dropShadow(true).setWidth(50).setHeight(28).setBodyPos(30).setBodySize(3);
	}

	@Override
	public void confirm() {
		Assets.playSound(Assets.click);
		game.setScreen(new PlayScreen(game));
	}

	@Override
	public void cancel() {
		Assets.playSound(Assets.click);
		((Quittable) screen).setState(0);
	}
}
