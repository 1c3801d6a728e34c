package com.bridetia.badlogic.framework;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity and the GL renderer. Screens run on the renderer's side: what comes from other
 * threads (a posted screen, the back key) waits in the game's own queue until the next frame.
 */
public abstract class Game extends ComponentActivity implements GLSurfaceView.Renderer {
	static final String STATE_FILE = "gamestate";

	GLSurfaceView glView;
	Graphics graphics;
	InputEvents input;
	volatile Screen screen;
	final List<Runnable> queue = new ArrayList<>();
	long lastFrame;
	protected GameState gamestate = new GameState();
	boolean stateLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		glView = findViewById(R.id.glSurface);
		glView.setRenderer(this);
		input = new InputEvents();
		glView.setOnTouchListener(input);
		graphics = new Graphics(glView);
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				queue(() -> {
					if (!screen.back())
						runOnUiThread(Game.this::finish);
				});
			}
		});
		// loaded before onCreate returns: subclasses update the loaded state right away
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(STATE_FILE))) {
			gamestate.setFields((GameState) in.readObject());
		} catch (IOException | ClassNotFoundException e) {
			// nothing saved yet, or unreadable: the defaults stay
		}
		GameState.soundEnabled = gamestate.soundState;
		stateLoaded = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	public void onPause() {
		// on a device this returns once the renderer has stopped, so the screen is not in a frame
		glView.onPause();
		if (screen != null) {
			screen.pause();
			if (isFinishing())
				screen.dispose();
		}
		super.onPause();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		graphics.gl = gl;
		if (screen == null)
			screen = getStartScreen();
		screen.resume();
		lastFrame = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		float deltaTime = (now - lastFrame) / 1000f;
		lastFrame = now;
		List<Runnable> events;
		synchronized (queue) {
			events = new ArrayList<>(queue);
			queue.clear();
		}
		for (Runnable event : events)
			event.run();
		addUpdate(deltaTime);
		screen.update(deltaTime);
		screen.present(deltaTime);
		addPresent(deltaTime);
	}

	void queue(Runnable event) {
		synchronized (queue) {
			queue.add(event);
		}
	}

	/**
	 * Only on the renderer's side; from elsewhere use postScreen.
	 */
	public void setScreen(Screen screen) {
		this.screen.pause();
		this.screen.dispose();
		screen.resume();
		this.screen = screen;
	}

	/**
	 * From any thread: the screen is set at the start of the next frame.
	 */
	public void postScreen(Screen screen) {
		queue(() -> setScreen(screen));
	}

	public Screen getCurrentScreen() {
		return screen;
	}

	public abstract Screen getStartScreen();

	/** Runs each frame before the screen's update. */
	public void addUpdate(float deltaTime) {
	}

	/** Runs each frame after the screen's present, drawing on top. */
	public void addPresent(float deltaTime) {
	}

	public Graphics getGraphics() {
		return graphics;
	}

	public InputEvents getInput() {
		return input;
	}

	public GameState getState() {
		return gamestate;
	}

	public boolean isStateLoaded() {
		return stateLoaded;
	}

	public void save(GameState state) {
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(STATE_FILE, MODE_PRIVATE))) {
			out.writeObject(state);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
