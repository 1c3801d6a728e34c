package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;

/**
 * Stages 1 to 10 of a custom mode.
 */
public class CustomPhaseScreen1 extends CustomPhaseScreen {

	public CustomPhaseScreen1(Game game, GameOptions options) {
		super(game, options, 1);
	}
}
