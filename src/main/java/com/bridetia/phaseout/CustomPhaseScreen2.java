package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;

/**
 * Stages 11 to 20 of a custom mode.
 */
public class CustomPhaseScreen2 extends CustomPhaseScreen {

	public CustomPhaseScreen2(Game game, GameOptions options) {
		super(game, options, 2);
	}
}
