// Stands in for the Android device that runs the game, under Robolectric (which never calls the
// GLSurfaceView's renderer): the GL surface (a GL10 that draws nothing, an 800x480 surface and the
// renderer's frame loop at 60 frames a second of simulated time) and the user (touches on the GL
// view in world units, the back key, and the open Android dialog: read it, fill it, press it).
// Each start is a new process (the game's singletons start empty). Push messages for the device's
// token, which the game-server stand-in queues, are fetched every few frames and handed to the
// game's PushService as Firebase would; install ShadowAbortingReceiver for the receivers.
// Use it inside a Robolectric test: Device d = Device.start(); d.waitSeconds(3); d.tap(40, 20); ...
package com.bridetia.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.InstallationManager;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.notifications.PushService;
import com.bridetia.stubs.server.GameServer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.khronos.opengles.GL10;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

public class Device {
	public static final float WORLD_WIDTH = 80, WORLD_HEIGHT = 48;
	public static final int FPS = 60;

	public final PhaseOutGame game;
	public final ActivityController<PhaseOutGame> controller;
	/** Called with the new screen after each frame that changed it. */
	public Consumer<Screen> screenChanged;
	final GL10 gl;
	final View glView;
	Screen shown;
	Dialog touchedDialog;
	PushService pushService;
	String pushToken;
	int frameCount;

	/**
	 * On a device Retrofit hands its callbacks to the main thread. It tells a device by the VM's
	 * name, once, when its Platform class is first used in this (Robolectric) class loader, so a
	 * test that builds a Retrofit before any Device.start() calls this first.
	 */
	public static void mainThreadCallbacks() {
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		new Retrofit.Builder();
		System.setProperty("java.vm.name", vm);
	}

	/** Starts the game-server stand-in, then the game on an 800x480 (mdpi, landscape) screen. */
	public static Device start() {
		GameServer.start();
		mainThreadCallbacks();
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		try {
			for (Object[] field : new Object[][] { { GameCache.class, "instance" },
					{ InstallationManager.class, "instance" }, { User.class, "cachedCurrentUser" } }) {
				Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return new Device(Robolectric.buildActivity(PhaseOutGame.class).setup());
	}

	Device(ActivityController<PhaseOutGame> controller) {
		this.controller = controller;
		game = controller.get();
		glView = game.findViewById(R.id.glSurface);
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 0
						: method.getReturnType() == boolean.class ? false : null);
		surface();
		pushService = Robolectric.setupService(PushService.class);
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> pushToken = token);
		shadowOf(Looper.getMainLooper()).idle();
		// pushes left over for this token (the stand-in's token is per process) are not for this start
		fetchPushes();
	}

	List<Map<String, String>> fetchPushes() {
		try (InputStream in = new URL(GameServer.BASE_URL + "/pushes/" + pushToken).openStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
					new TypeToken<List<Map<String, String>>>() {}.getType());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Hands the pushes the server has queued for this device to the game, as Firebase does. */
	public void deliverPushes() {
		// one ordered broadcast at a time, as on a device
		for (Map<String, String> data : fetchPushes()) {
			pushService.onMessageReceived(new RemoteMessage(data));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void surface() {
		game.onSurfaceCreated(gl, null);
		game.onSurfaceChanged(gl, glView.getWidth(), glView.getHeight());
	}

	/** The user leaves the game for the home screen: the activity is paused and stopped. */
	public void leave() {
		controller.pause().stop();
	}

	/** The user comes back: the activity restarts and resumes, and the surface is created anew. */
	public void comeBack() {
		controller.restart().resume();
		surface();
	}

	public Screen screen() {
		return game.getCurrentScreen();
	}

	/**
	 * One frame: 1/60 s of simulated time passes on the main looper (posted callbacks,
	 * runOnUiThread), the game draws, then the HTTP calls in flight are waited for (in real time)
	 * and their callbacks run.
	 */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(1000000000L / FPS));
		game.onDrawFrame(gl);
		Dispatcher http = ((OkHttpClient) game.getRetrofit().callFactory()).dispatcher();
		long end = System.currentTimeMillis() + 30000;
		while (http.runningCallsCount() + http.queuedCallsCount() > 0 && System.currentTimeMillis() < end)
			LockSupport.parkNanos(1000000);
		if (++frameCount % 15 == 0)
			deliverPushes();
		shadowOf(Looper.getMainLooper()).idle();
		if (screen() != shown) {
			shown = screen();
			if (screenChanged != null)
				screenChanged.accept(shown);
		}
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	public void waitSeconds(float seconds) {
		frames(Math.round(seconds * FPS));
	}

	/** Runs frames until the condition holds, for at most 60 s of simulated time. */
	public boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 60 * FPS && !condition.getAsBoolean(); i++)
			frame();
		return condition.getAsBoolean();
	}

	/** A touch down at (x, y) in the world (80x48, y up), a frame, the touch up, a frame. */
	public void tap(float x, float y) {
		long down = touch(MotionEvent.ACTION_DOWN, 0, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, down, x, y);
		frame();
	}

	/** Down at the start, ten moves with a frame each, up at the end. */
	public void drag(float x1, float y1, float x2, float y2) {
		long down = touch(MotionEvent.ACTION_DOWN, 0, x1, y1);
		frame();
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			frame();
		}
		touch(MotionEvent.ACTION_UP, down, x2, y2);
		frame();
	}

	long touch(int action, long downTime, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
			touchedDialog = dialog();
		}
		// An open dialog takes the whole gesture; landing beside it, it closes the dialog when the
		// dialog allows that.
		if (touchedDialog != null) {
			if (action == MotionEvent.ACTION_DOWN)
				touchedDialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
			return downTime;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action,
				x / WORLD_WIDTH * glView.getWidth(), (1 - y / WORLD_HEIGHT) * glView.getHeight(), 0);
		glView.dispatchTouchEvent(event);
		event.recycle();
		return downTime;
	}

	/** The back key (it goes to the open dialog, if any), then a frame. */
	public void back() {
		if (dialog() != null) {
			dialog().onBackPressed();
		} else {
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		frame();
	}

	/** The last dialog shown that is still open, or null. */
	public Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				return dialogs.get(i);
		return null;
	}

	/** The texts of the open dialog, its fields as [field N: text (hint)], its buttons as [text]; null when none. */
	public String dialogText() {
		Dialog dialog = dialog();
		if (dialog == null)
			return null;
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text, new ArrayList<>());
		return text.toString().trim();
	}

	/** The text fields of the open dialog, in layout order. */
	public List<EditText> fields() {
		List<EditText> fields = new ArrayList<>();
		Dialog dialog = dialog();
		if (dialog != null)
			collect(dialog.getWindow().getDecorView(), new StringBuilder(), fields);
		return fields;
	}

	void collect(View view, StringBuilder text, List<EditText> fields) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			text.append("[field ").append(fields.size()).append(": ").append(field.getText());
			if (field.getHint() != null)
				text.append(" (").append(field.getHint()).append(')');
			text.append("]\n");
			fields.add(field);
		} else if (view instanceof Button) {
			text.append('[').append(((Button) view).getText()).append("] ");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text, fields);
	}

	public void fill(int field, String text) {
		fields().get(field).setText(text);
	}

	/** Presses a button of the open dialog (DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL), then a frame. */
	public void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		frame();
	}

	public boolean finished() {
		return game.isFinishing();
	}
}
