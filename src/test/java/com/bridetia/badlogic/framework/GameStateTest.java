/*
 * Checks that a GameState saved by one activity is what the next activity loads: the changed name,
 * launch count, mute setting and dealt flag must all come back in a new object.
 */
package com.bridetia.badlogic.framework;

import static org.junit.Assert.*;

import android.app.Application;

import com.bridetia.phaseout.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameStateTest {
	public static class TestGame extends Game {
		@Override
		public Screen getStartScreen() {
			return null;
		}
	}

	@Test
	public void savedStateIsLoadedByTheNextActivity() {
		Game first = Robolectric.buildActivity(TestGame.class).setup().get();
		assertTrue(first.isStateLoaded());
		GameState state = first.getState();
		assertEquals("PLAYER 1", state.plyrNames[0]);
		state.plyrNames[0] = "ANN";
		state.numLaunches = 7;
		state.toggleMute();
		state.dealt = true;
		first.save(state);

		// Sets the static flag the opposite way first, so the final assertion shows that loading
		// reset it from the saved, muted state.
		GameState.soundEnabled = true;
		Game next = Robolectric.buildActivity(TestGame.class).setup().get();
		assertTrue(next.isStateLoaded());
		// A separate instance proves the values came back through storage.
		assertNotSame(state, next.getState());
		assertEquals("ANN", next.getState().plyrNames[0]);
		assertEquals(7, next.getState().numLaunches);
		assertFalse(next.getState().soundState);
		assertTrue(next.getState().dealt);
		assertFalse(GameState.soundEnabled);
	}
}
