package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;

/**
 * Stages 21 to 30 of a custom mode.
 */
public class CustomPhaseScreen3 extends CustomPhaseScreen {

	public CustomPhaseScreen3(Game game, GameOptions options) {
		super(game, options, 3);
	}
}
