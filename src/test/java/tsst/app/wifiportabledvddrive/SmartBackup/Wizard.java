package tsst.app.wifiportabledvddrive.SmartBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tsst.app.wifiportabledvddrive.Contents.IconifiedText;
import tsst.app.wifiportabledvddrive.Drive;
import tsst.app.wifiportabledvddrive.MainActivity;
import tsst.app.wifiportabledvddrive.R;
import tsst.app.wifiportabledvddrive.TCPConnect;

/**
 * Runs the Smart Backup wizard from the main menu through its real screens, against the drive's
 * stand-in (stubs/drive) and the phone's storage.
 */
class Wizard {
	static final File DRIVE = Drive.ROOT;
	final List<Activity> screens = new ArrayList<Activity>();
	/**
	 * intents.get(k) started screens.get(k + 1); close pairs them to hand each result back.
	 */
	final List<Intent> intents = new ArrayList<Intent>();

	/** Empties the drive's disc and USB stick, gives it settings and opens step one from the main menu. */
	Wizard(String... settings) throws IOException {
		// Every test starts from an emptied drive, so its files must be made after this
		// constructor.
		Drive.reset();
		set(settings);
		Drive.useAddress(RuntimeEnvironment.getApplication(), "127.0.0.1");
		screens.add(Robolectric.buildActivity(MainActivity.class).setup().get());
		click(R.id.ImageButtonSmartBackup).next(SmartBackup_Step1_SelectSource.class);
	}

	/** Gives the drive these settings, which it applies at once as it answers a request. */
	static void set(String... settings) throws IOException {
		Drive.settings(settings);
		TCPConnect request = new TCPConnect(new byte[] { 0x20, 0, 0, 0, 0 }, 5);
		request.serverIP = "127.0.0.1";
		request.serverPort = 6311;
		request.run();
	}

	/** A file of size bytes under the drive's state root or the phone's storage. */
	static File file(File dir, String path, int size) throws IOException {
		byte[] bytes = new byte[size];
		// Bytes depend on index and path length, so a shifted or cut copy fails assertSameBytes.
		// For "odd/a.txt" (9 characters) they start 9, 40, 71.
		for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + path.length());
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	static File phone(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	static void assertSameBytes(File expected, File actual) throws IOException {
		// Files.mismatch gives -1 only when both contents are equal and throws when the copy is
		// missing. The message names the copy.
		assertEquals(actual.getPath(), -1L, Files.mismatch(expected.toPath(), actual.toPath()));
	}

	Activity top() {
		return screens.get(screens.size() - 1);
	}

	Wizard click(int id) {
		top().findViewById(id).performClick();
		return this;
	}

	/** Waits for the screen shown to start cls, and shows it. */
	<T extends Activity> T next(Class<T> cls) {
		// Peek waits without taking the intent; the get below removes it, so the next call sees
		// the following start.
		waitFor(() -> shadowOf(top()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(top()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built from the intent itself, so its extras reach the new screen.
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		screens.add(screen);
		intents.add(intent);
		return screen;
	}

	/** Waits for the file list of the screen shown, then finds the row called name. */
	int row(String name) {
		ListActivity list = (ListActivity) top();
		waitFor(() -> list.getListAdapter() != null);
		String listed = "";
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			String text = ((IconifiedText) list.getListAdapter().getItem(i)).getText();
			if (text.equals(name)) return i;
			listed += " " + text;
		}
		// The names that are listed make the failure readable.
		throw new AssertionError(name + " is not listed:" + listed);
	}

	Wizard tick(String... names) {
		for (String name : names) {
			int i = row(name);
			ListView list = ((ListActivity) top()).getListView();
			// Child views exist only for rows on screen, so the index is shifted by the first
			// visible row. A row scrolled out of view gives null here.
			list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.check).performClick();
		}
		return this;
	}

	Wizard open(String name) {
		int i = row(name);
		ListView list = ((ListActivity) top()).getListView();
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		return this;
	}

	/** Waits for a dialog saying message. */
	AlertDialog dialog(int message) {
		String text = top().getString(message);
		// An earlier dialog stays the latest until a new one shows, so the message must match too.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a dialog saying message and presses its positive button. */
	Wizard press(int message) {
		dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return this;
	}

	void assertToast(int message) {
		idle();
		assertEquals(top().getString(message), ShadowToast.getTextOfLatestToast());
	}

	/** Presses OK on the closing message and hands each result back; returns what reaches the menu. */
	int close(int message) {
		dialog(message);
		pause(600); // a copy's ticker thread posts once more up to 0.5 s after it is told to stop
		press(message);
		int code = 0;
		// Walks from the top screen down to the menu (index 0), which only receives. The code
		// returned is the one of screen 1.
		for (int i = screens.size() - 1; i > 0; i--) {
			assertTrue(screens.get(i).isFinishing());
			code = shadowOf(screens.get(i)).getResultCode();
			shadowOf(screens.get(i - 1)).receiveResult(intents.get(i - 1), code, null);
		}
		return code;
	}

	static void idle() {
		// The sleep lets background threads run before the main looper takes their posts.
		pause(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) {
		// At most 30 s; each round takes at least 20 ms of sleep plus 100 ms of looper time.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}
}
