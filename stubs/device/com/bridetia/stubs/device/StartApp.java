// Stands in for a person with the device in hand: starts the game-server stand-in and the game on
// the device stand-in, then reads commands from a file (first argument) or standard input:
//   tap X Y | drag X1 Y1 X2 Y2 (world units, 80x48, y up) | back | wait SECONDS
//   dialog (print the open dialog) | fill N TEXT | press positive|negative|neutral | quit
// and prints the current screen each time it changes and what a newly opened dialog shows.
// Run: mvn -q -B test-compile exec:java < session.txt   (or -Dexec.args=session.txt)
// Robolectric needs its runner, so main() runs run() below through JUnitCore.
// The app's data directory (its files and shared preferences) is kept in target/device-data from
// one start to the next: filled from it before the game starts, copied back when the session ends.
package com.bridetia.stubs.device;

import android.app.Dialog;
import android.app.QueuedWork;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAbortingReceiver.class)
public class StartApp {
	static final Path KEPT = Paths.get("target", "device-data");

	@Test
	public void run() throws IOException {
		Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
		copy(KEPT, data);
		Device device = Device.start();
		device.screenChanged = screen -> System.out.println("screen: " + screen.getClass().getSimpleName());
		Dialog shown = null;
		// a system property, as this class runs again in Robolectric's class loader
		String session = System.getProperty("session");
		BufferedReader in = new BufferedReader(session == null ? new InputStreamReader(System.in) : new FileReader(session));
		device.frame();
		session: for (String line; !device.finished() && (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			try {
				switch (w[0]) {
					case "tap": device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
					case "drag":
						device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
						break;
					case "back": device.back(); break;
					case "wait": device.waitSeconds(Float.parseFloat(w[1])); break;
					case "dialog": System.out.println(device.dialog() == null ? "no dialog" : "dialog: " + device.dialogText()); break;
					case "fill": device.fill(Integer.parseInt(w[1]), w.length > 2 ? line.trim().split("\\s+", 3)[2] : ""); break;
					case "press":
						device.press(w[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
								: w[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL);
						break;
					case "quit": break session;
					case "": break;
					default: System.out.println("unknown command: " + line);
				}
			} catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
			if (device.dialog() != shown && (shown = device.dialog()) != null)
				System.out.println("dialog: " + device.dialogText());
		}
		if (device.finished())
			System.out.println("finished");
		// as when the user leaves the app, so the game saves as on a device, and the preferences'
		// pending writes end, as Android waits for them when an activity stops
		device.leave();
		QueuedWork.waitToFinish();
		copy(data, KEPT);
	}

	/** Copies the folder to the other, whose old contents go first. */
	static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from))
			return;
		if (Files.isDirectory(to))
			try (Stream<Path> old = Files.walk(to)) {
				for (Path p : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator)
					Files.delete(p);
			}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
	}

	public static void main(String[] args) {
		// what surefire's argLine sets; here the JVM is ours
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (args.length > 0)
			System.setProperty("session", args[0]);
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
