package tsst.app.wifiportabledvddrive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The drive's stand-in (stubs/drive, started by the test command) as tests see it: its state
 * folders odd/, usb/, cd/ and its settings file (keys: README), and the preferences that point
 * the app at it.
 */
public class Drive {
	/**
	 * DRIVE_ROOT overrides the default, which is relative and so resolves against the working
	 * directory of the test run.
	 */
	public static final File ROOT = new File(System.getenv().getOrDefault("DRIVE_ROOT", "target/drive"));

	public static File folder(String name) {
		return new File(ROOT, name);
	}

	/** Replaces the settings file by these key=value lines; none restores every default. */
	public static void settings(String... lines) throws IOException {
		Files.write(new File(ROOT, "drive.conf").toPath(), Arrays.asList(lines));
	}

	/** Empties odd/, usb/ and cd/ and restores every default setting. */
	public static void reset() throws IOException {
		for (String name : new String[] { "odd", "usb", "cd" }) {
			Path top = folder(name).toPath();
			try (Stream<Path> paths = Files.walk(top)) {
				// Reverse order puts every entry before its parent, so each folder is already
				// empty when it is deleted. The top folder itself is kept, and a failed delete
				// goes unnoticed.
				paths.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(top)).forEach(path -> path.toFile().delete());
			}
		}
		// Writing no lines leaves an empty settings file, which restores every default.
		settings();
	}

	/** Sets the preferences AutoDetectIP=false and SmartHubIP=ip, which MainActivity reads. */
	public static void useAddress(Context context, String ip) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("AutoDetectIP", false)
				.putString("SmartHubIP", ip).commit();
	}

	/** Runs the main looper until done holds (for a worker thread that talks to the drive), at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of a 50 ms sleep, about 10 s of real time. Each round also moves the
		// main looper on 200 ms so that posted work runs. If done never holds, this returns
		// quietly and the caller's next assertion fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}
}
