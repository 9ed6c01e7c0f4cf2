package tsst.app.wifiportabledvddrive.SmartBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tsst.app.wifiportabledvddrive.SmartBackup.Wizard.DRIVE;
import static tsst.app.wifiportabledvddrive.SmartBackup.Wizard.assertSameBytes;
import static tsst.app.wifiportabledvddrive.SmartBackup.Wizard.file;
import static tsst.app.wifiportabledvddrive.SmartBackup.Wizard.phone;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

/** Smart Backup from the disc or the USB stick to the phone (needs the drive's stand-in). */
@RunWith(RobolectricTestRunner.class)
public class BackupToPhoneTest {

	/** From the list shown to the phone folder path, up to the copy screen. */
	static void toPhone(Wizard w, String folder) {
		// Null opens no folder, so files land at the top of the phone's storage, as phone("x.mp3")
		// expects below.
		w.click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step4_SelectLocationToLocal.class);
		if (folder != null) w.open(folder);
		w.click(R.id.button_pick).next(SmartBackup_Step5_BackupFromSMBToLocal.class);
	}

	@Test
	public void discToPhone() throws Exception {
		Wizard w = new Wizard("disc=10");
		File a = file(DRIVE, "odd/a.txt", 3000);
		File b = file(DRIVE, "odd/dir/sub/b.bin", 70000);
		// c.txt is never ticked; the last assertion checks that it is not copied.
		file(DRIVE, "odd/c.txt", 5);
		phone("Backup").mkdirs();
		w.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		// Ticking "dir" takes its whole subtree, so b keeps its dir/sub path under Backup.
		w.tick("a.txt", "dir");
		toPhone(w, "Backup");
		w.click(R.id.ButtonBackupStart);
		// Result codes that reach the menu in these tests: 1 completed, 4 stopped, 5 failed.
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(a, phone("Backup/a.txt"));
		assertSameBytes(b, phone("Backup/dir/sub/b.bin"));
		assertEquals(false, phone("Backup/c.txt").exists());
	}

	@Test
	public void usbToPhoneFromAPartition() throws Exception {
		Wizard w = new Wizard();
		File x = file(DRIVE, "usb/Volume1/x.mp3", 5000);
		file(DRIVE, "usb/Volume2/y.txt", 5);
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		// row waits for Volume1's listing, so select all acts on it and not on the top level.
		w.open("Volume1").row("x.mp3");
		w.click(R.id.button_selectall);
		toPhone(w, null);
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(x, phone("x.mp3"));
	}

	/** A ticked file whose path is the start of a listed one ("/Doc" of "/Docs") is listed too. */
	@Test
	public void aFileNamedLikeTheStartOfATickedFolderIsCopied() throws Exception {
		Wizard w = new Wizard();
		File inside = file(DRIVE, "usb/Docs/cv.pdf", 100);
		File doc = file(DRIVE, "usb/Doc", 200);
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("Docs", "Doc");
		toPhone(w, null);
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(inside, phone("Docs/cv.pdf"));
		assertSameBytes(doc, phone("Doc"));
	}

	@Test
	public void stopDuringACopyGivesResult4() throws Exception {
		Wizard w = new Wizard();
		// 1 << 24 is 16 MiB, big enough that the copy is still running when Stop is pressed.
		file(DRIVE, "usb/big.bin", 1 << 24);
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("big.bin");
		toPhone(w, null);
		w.click(R.id.ButtonBackupStart);
		for (int i = 0; !phone("big.bin").exists(); i++) { // the copy has begun; the looper stays paused
			// Gives up after at least 2000 × 5 ms = 10 s.
			assertTrue(i < 2000);
			Thread.sleep(5);
		}
		// While copying, the same button stops, and the stop must be confirmed.
		w.click(R.id.ButtonBackupStart).press(R.string.message_stop_confirm);
		assertEquals(4, w.close(R.string.message_backup_stopped_return));
	}

	@Test
	public void copyOfAVanishedFileFails() throws Exception {
		Wizard w = new Wizard();
		File gone = file(DRIVE, "usb/gone.txt", 100);
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("gone.txt");
		toPhone(w, null);
		// Deleted after the copy screen is open, so only the copy itself can meet the missing
		// file.
		gone.delete();
		w.click(R.id.ButtonBackupStart);
		assertEquals(5, w.close(R.string.message_backup_failed_return));
		w.assertToast(R.string.error_file_backup_error);
	}

	@Test
	public void nextWithNothingTickedSaysSo() throws Exception {
		Wizard w = new Wizard("disc=10");
		file(DRIVE, "odd/a.txt", 5);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.row("a.txt");
		w.click(R.id.button_pick).assertToast(R.string.error_no_selected_file);
		// No step three may start.
		assertNull(shadowOf(w.top()).getNextStartedActivity());
	}

	/** A wrong Samba password is reported; once it is right, the files can be picked. */
	@Test
	public void wrongLoginIsReported() throws Exception {
		// Differs from the drive's "password=secret", so the login fails.
		setPassword("wrong");
		Wizard w = new Wizard("disc=10", "password=secret");
		w.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		Wizard.waitFor(() -> ((SmartBackup_Step2_SelectFilesFromSMB) w.top()).getListAdapter() != null);
		TextView empty = (TextView) w.top().findViewById(R.id.empty_text);
		assertEquals(w.top().getString(R.string.samba_login_failed), empty.getText().toString());

		setPassword("secret");
		// A new Wizard empties the drive and starts again from the main menu with the right
		// password stored.
		Wizard again = new Wizard("disc=10", "password=secret");
		// Made after the Wizard, whose constructor empties the drive.
		file(DRIVE, "odd/a.txt", 5);
		again.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		again.tick("a.txt").click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
	}

	static void setPassword(String password) {
		// commit writes synchronously, so the value is in place before the next Wizard starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("SambaPassword", password).commit();
	}

	/** Add, pressed while a big folder is still being listed, adds nothing; the list then comes in. */
	@Test
	public void addWhileAFolderIsListed() throws Exception {
		Wizard w = new Wizard();
		// Enough files for the listing to still be running when Add is pressed.
		for (int i = 0; i < 1000; i++) file(DRIVE, "usb/many/f" + i, 1);
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.open("many").click(R.id.button_add);
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the add ends before the listing
		// f1 shows that the listing still completes after the add.
		w.row("f1");
	}

	/** A drive that cannot be reached once the copy screen is open fails the backup. */
	@Test
	public void aDriveThatCannotBeReachedFailsTheCopy() throws Exception {
		Wizard w = new Wizard();
		file(DRIVE, "usb/a.txt", 100);
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("a.txt");
		// Changed after step two has listed the files, so only the copy meets the unreachable
		// address.
		Globals.mServerIP = "127.0.0.2"; // the phone has left the drive's network
		toPhone(w, null);
		w.click(R.id.ButtonBackupStart);
		assertEquals(5, w.close(R.string.message_backup_failed_return));
	}

	/** A ticked file whose name is taken in the phone's folder is copied beside the file there. */
	@Test
	public void aFileOfTheSameNameOnThePhoneIsKept() throws Exception {
		Wizard w = new Wizard();
		File a = file(DRIVE, "usb/a.txt", 3000);
		// Five bytes, so it can be told apart from the 3000-byte source.
		File old = file(phone(""), "Backup/a.txt", 5);
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("a.txt");
		toPhone(w, "Backup");
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertEquals(5, old.length());
		assertSameBytes(a, phone("Backup/Copy of a.txt"));
	}
}
