package tsst.app.wifiportabledvddrive.SmartBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tsst.app.wifiportabledvddrive.SmartBackup.Wizard.DRIVE;
import static tsst.app.wifiportabledvddrive.SmartBackup.Wizard.assertSameBytes;
import static tsst.app.wifiportabledvddrive.SmartBackup.Wizard.file;
import static tsst.app.wifiportabledvddrive.SmartBackup.Wizard.phone;

import android.view.ViewGroup;
import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

/** Smart Backup from the phone, to the disc (burn) and to the USB stick (needs the drive's stand-in). */
@RunWith(RobolectricTestRunner.class)
public class BackupToDriveTest {

	/** From step one, ticks the named entries of the USB stick and opens the burn screen. */
	static void burn(Wizard w, String... names) {
		// This is the path from step one to the burn screen: source USB, tick the named entries,
		// then target disc.
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick(names).click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step5_BackupFromSMBToDisc.class);
	}

	@Test
	public void usbToDisc() throws Exception {
		// c.txt is left unticked and must not reach the disc.
		Wizard w = new Wizard("disc=1B");
		File a = file(DRIVE, "usb/a.txt", 3000);
		File b = file(DRIVE, "usb/dir/b.bin", 70000);
		file(DRIVE, "usb/c.txt", 5);
		burn(w, "a.txt", "dir");
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(a, new File(DRIVE, "odd/a.txt"));
		assertSameBytes(b, new File(DRIVE, "odd/dir/b.bin"));
		assertFalse(new File(DRIVE, "odd/c.txt").exists());
	}

	@Test
	public void phoneToDiscThroughTheUsbCache() throws Exception {
		Wizard w = new Wizard("disc=11");
		File p = file(phone(""), "p.txt", 3000);
		File q = file(phone(""), "pics/q.jpg", 70000);
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.tick("p.txt", "pics").click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step5_BackupFromLocalToDisc.class);
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(p, new File(DRIVE, "odd/p.txt"));
		assertSameBytes(q, new File(DRIVE, "odd/pics/q.jpg"));
		// Phone files reach the disc through this cache folder on the stick, and it must be gone
		// once the backup is done.
		assertFalse(new File(DRIVE, "usb/OPTICAL_SMART_HUB/tempBackup").exists());
	}

	/** Erasing a rewritable disc empties it; an erase that the drive refuses is reported. */
	@Test
	public void eraseARewritableDisc() throws Exception {
		Wizard w = new Wizard("disc=1A");
		file(DRIVE, "odd/old.txt", 5000);
		file(DRIVE, "usb/a.txt", 5);
		burn(w, "a.txt");
		assertTrue(w.top().findViewById(R.id.ButtonEraseDisc).isEnabled());

		// The setting changes while the burn screen is open, so the screen still offers Erase but
		// the drive refuses it, and old.txt stays.
		Wizard.set("disc=none");
		w.click(R.id.ButtonEraseDisc).press(R.string.message_erasing_confirm).press(R.string.error_erase_disc);
		assertTrue(new File(DRIVE, "odd/old.txt").exists());

		Wizard.set("disc=1A");
		// Refresh makes the screen read the disc again after the setting change, before the erase
		// is tried.
		w.click(R.id.ButtonRefreshDisc).click(R.id.ButtonEraseDisc).press(R.string.message_erasing_confirm)
				.press(R.string.message_erasing_completed);
		assertEquals(0, new File(DRIVE, "odd").list().length);
		// After an erase the disc is empty, so Erase is disabled and Start is enabled.
		assertFalse(w.top().findViewById(R.id.ButtonEraseDisc).isEnabled());
		assertTrue(w.top().findViewById(R.id.ButtonBackupStart).isEnabled());
	}

	@Test
	public void phoneToUsb() throws Exception {
		Wizard w = new Wizard();
		File p = file(phone(""), "p.txt", 3000);
		File q = file(phone(""), "pics/q.jpg", 70000);
		// The target folder must exist on the stick for step four to open it.
		new File(DRIVE, "usb/saved").mkdirs();
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.tick("p.txt", "pics").click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromusb).next(SmartBackup_Step4_SelectLocationToSMB.class);
		w.open("saved").click(R.id.button_pick).next(SmartBackup_Step5_BackupFromLocalToSMB.class);
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(p, new File(DRIVE, "usb/saved/p.txt"));
		assertSameBytes(q, new File(DRIVE, "usb/saved/pics/q.jpg"));
	}

	/** The drive copies the disc to the USB stick; a start that it refuses can be tried again. */
	@Test
	public void discToUsbByTheDrive() throws Exception {
		Wizard w = new Wizard("disc=10");
		File a = file(DRIVE, "odd/a.txt", 3000);
		File b = file(DRIVE, "odd/dir/b.bin", 70000);
		new File(DRIVE, "usb/saved").mkdirs();
		w.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("a.txt", "dir").click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromusb).next(SmartBackup_Step4_SelectLocationToSMB.class);
		w.open("saved").click(R.id.button_pick).next(SmartBackup_Step5_BackupFromSMBToSMB.class);

		// The first Start is refused. The second Start, on the same screen, must still work.
		Wizard.set("disc=none");
		w.click(R.id.ButtonBackupStart);
		w.assertToast(R.string.error_start_burn_error);
		Wizard.set("disc=10");
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(a, new File(DRIVE, "usb/saved/a.txt"));
		assertSameBytes(b, new File(DRIVE, "usb/saved/dir/b.bin"));
	}

	/** No disc, a disc that cannot be written and one too small leave Start disabled, each with its message. */
	@Test
	public void discsThatCannotTakeTheBackup() throws Exception {
		Wizard w = new Wizard("disc=none");
		file(DRIVE, "usb/a.txt", 50000);
		burn(w, "a.txt");
		// This toast comes as the burn screen opens, with no click.
		w.assertToast(R.string.error_not_no_disc);
		assertFalse(w.top().findViewById(R.id.ButtonBackupStart).isEnabled());
		Wizard.set("disc=10");
		w.click(R.id.ButtonRefreshDisc);
		w.assertToast(R.string.error_not_not_available_disc);
		// blocks=20 leaves a writable disc too small for the 50000-byte file.
		Wizard.set("disc=1B", "blocks=20");
		w.click(R.id.ButtonRefreshDisc);
		w.assertToast(R.string.error_not_enough_space_on_target);
		assertFalse(w.top().findViewById(R.id.ButtonBackupStart).isEnabled());
	}

	@Test
	public void stopDuringABurn() throws Exception {
		// 1 << 20 is 1,048,576 bytes. With speed=20000 the burn is still running at the second
		// click.
		Wizard w = new Wizard("disc=1B", "speed=20000");
		File big = file(DRIVE, "usb/big.bin", 1 << 20);
		burn(w, "big.bin");
		// A second click on Start while the burn runs asks to stop it.
		w.click(R.id.ButtonBackupStart).click(R.id.ButtonBackupStart).press(R.string.message_stop_confirm_disc);
		assertEquals(4, w.close(R.string.message_backup_stopped_return));
		// The stop must leave a partial file on the disc.
		assertTrue(new File(DRIVE, "odd/big.bin").length() < big.length());
	}

	/** From step one, ticks the named entries of the phone and opens the burn screen. */
	static void burnFromPhone(Wizard w, String... names) {
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.tick(names).click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step5_BackupFromLocalToDisc.class);
	}

	static void waitForToast(Wizard w, int message) {
		// Only the latest toast is compared, so a matching toast left over from before would pass
		// at once. That is why ShadowToast.reset() runs before each new run.
		Wizard.waitFor(() -> w.top().getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Phone -> disc: an erase that the drive refuses (the disc is not rewritable) is reported. */
	@Test
	public void phoneToDiscRefusedErase() throws Exception {
		Wizard w = new Wizard("disc=1A");
		file(DRIVE, "odd/old.txt", 5000);
		file(phone(""), "p.txt", 5);
		burnFromPhone(w, "p.txt");
		// The screen opened with disc=1A, so Erase is enabled. The drive now refuses the erase.
		Wizard.set("disc=1B");
		w.click(R.id.ButtonEraseDisc).press(R.string.message_erasing_confirm).press(R.string.error_erase_disc);
		assertTrue(new File(DRIVE, "odd/old.txt").exists());
	}

	/** Phone -> disc: after a start that the drive refuses, Start caches the files again and burns them. */
	@Test
	public void phoneToDiscStartedAgainAfterARefusal() throws Exception {
		Wizard w = new Wizard("disc=11");
		File p = file(phone(""), "p.txt", 3000);
		burnFromPhone(w, "p.txt");
		Wizard.set("disc=none");
		w.click(R.id.ButtonBackupStart);
		// The refusal is waited for because it need not be showing yet when the click returns.
		waitForToast(w, R.string.error_start_burn_error);
		Wizard.set("disc=11");
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(p, new File(DRIVE, "odd/p.txt"));
	}

	@Test
	public void phoneToDiscEmptyFile() throws Exception {
		Wizard w = new Wizard("disc=11");
		// A zero-byte file must still be created on the disc.
		file(phone(""), "empty.txt", 0);
		burnFromPhone(w, "empty.txt");
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertTrue(new File(DRIVE, "odd/empty.txt").exists());
	}

	/** Phone -> disc: a picked file that is gone when the caching starts fails the backup. */
	@Test
	public void phoneToDiscFileGoneBeforeCaching() throws Exception {
		Wizard w = new Wizard("disc=11");
		File p = file(phone(""), "p.txt", 3000);
		burnFromPhone(w, "p.txt");
		// The file is gone after it was picked but before Start.
		p.delete();
		w.click(R.id.ButtonBackupStart);
		assertEquals(5, w.close(R.string.message_backup_failed_return));
	}

	/** Phone -> disc: a file in a picked folder that cannot be read fails the backup, and the caching stops there. */
	@Test
	public void phoneToDiscUnreadableFileInAFolder() throws Exception {
		Wizard w = new Wizard("disc=11");
		file(phone(""), "pics/q.jpg", 3000);
		// A link to a missing target is listed in the folder but cannot be read. z.txt comes after
		// pics, so its absence from the cache shows that the caching stopped there.
		Files.createSymbolicLink(phone("pics/gone.jpg").toPath(), Paths.get("nowhere"));
		file(phone(""), "z.txt", 10);
		burnFromPhone(w, "pics", "z.txt");
		w.click(R.id.ButtonBackupStart);
		assertEquals(5, w.close(R.string.message_backup_failed_return));
		assertFalse(new File(DRIVE, "usb/OPTICAL_SMART_HUB/tempBackup/z.txt").exists());
	}

	/** Phone -> disc: a folder and a file named like ones picked before are burned under copy names. */
	@Test
	public void phoneToDiscSameNamesFromTwoFolders() throws Exception {
		Wizard w = new Wizard("disc=11");
		File q1 = file(phone(""), "x/pics/q.jpg", 3000);
		File q2 = file(phone(""), "y/pics/q.jpg", 4000);
		File n1 = file(phone(""), "x/n.txt", 10);
		File n2 = file(phone(""), "y/n.txt", 20);
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.open("x").tick("pics", "n.txt").click(R.id.button_add);
		((ViewGroup) w.top().findViewById(R.id.directory_buttons)).getChildAt(0).performClick();
		w.open("y").tick("pics", "n.txt").click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step5_BackupFromLocalToDisc.class);
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(q1, new File(DRIVE, "odd/pics/q.jpg"));
		// The second "pics" and "n.txt" get the "Copy of " prefix rather than overwriting the
		// first.
		assertSameBytes(q2, new File(DRIVE, "odd/Copy of pics/q.jpg"));
		assertSameBytes(n1, new File(DRIVE, "odd/n.txt"));
		assertSameBytes(n2, new File(DRIVE, "odd/Copy of n.txt"));
	}

	/** Both burn screens: a lost connection fails a progress poll and a stop; the burn is followed to its end. */
	@Test
	public void lostConnectionDuringABurn() throws Exception {
		Wizard w = new Wizard("disc=1B", "speed=20000");
		file(DRIVE, "usb/big.bin", 200000);
		burn(w, "big.bin");
		w.click(R.id.ButtonBackupStart);
		SmartBackup_Step5_BackupFromSMBToDisc s = (SmartBackup_Step5_BackupFromSMBToDisc) w.top();
		// Port 1 makes the progress polls fail. Putting 6311 back lets the burn be followed to its
		// end.
		s.serverPort = 1;
		waitForToast(w, R.string.error_connection_lost);
		// The stop fails as well while the port is wrong.
		w.click(R.id.ButtonBackupStart).press(R.string.message_stop_confirm_disc);
		s.serverPort = 6311;
		assertEquals(1, w.close(R.string.message_backup_completed_return));

		// Without this, the earlier error_connection_lost would still be the latest toast and the
		// wait at 645 would pass at once.
		ShadowToast.reset();
		w = new Wizard("disc=1B", "speed=20000");
		file(phone(""), "big.bin", 200000);
		burnFromPhone(w, "big.bin");
		w.click(R.id.ButtonBackupStart);
		SmartBackup_Step5_BackupFromLocalToDisc l = (SmartBackup_Step5_BackupFromLocalToDisc) w.top();
		// The port is changed only once the backup runs, so the failure lands on a progress poll
		// rather than on the caching.
		Wizard.waitFor(() -> l.isBackupRunning);
		l.serverPort = 1;
		waitForToast(w, R.string.error_connection_lost);
		w.click(R.id.ButtonBackupStart).press(R.string.message_stop_confirm_disc);
		l.serverPort = 6311;
		assertEquals(1, w.close(R.string.message_backup_completed_return));
	}

	/** Both burn screens: a burn list longer than its 16-bit length field is refused with the send-list error. */
	@Test
	public void burnListsOverTheLengthField() throws Exception {
		// Each name is 3 digits plus 230 letters, 233 characters. 290 names give 67,570
		// characters, over the 65,535 a 16-bit length can hold.
		String name = "%03d" + "n".repeat(230);
		Wizard w = new Wizard("disc=1B");
		for (int i = 0; i < 290; i++) file(DRIVE, "usb/" + String.format(name, i), 1);
		w.click(R.id.btnfromusb).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.row(String.format(name, 0));
		w.click(R.id.button_selectall).click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step5_BackupFromSMBToDisc.class);
		w.click(R.id.ButtonBackupStart);
		w.assertToast(R.string.error_send_list_error);

		// This clears the first run's toast so the wait below needs a new one.
		ShadowToast.reset();
		w = new Wizard("disc=1B");
		for (int i = 0; i < 290; i++) file(phone(""), String.format(name, i), 1);
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.row(String.format(name, 0));
		w.click(R.id.button_selectall).click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step5_BackupFromLocalToDisc.class);
		w.click(R.id.ButtonBackupStart);
		waitForToast(w, R.string.error_send_list_error);
		// The refused list must leave the disc empty.
		assertEquals(0, new File(DRIVE, "odd").list().length);
	}

	/** From the entries picked, to the USB stick's folder "saved", up to the copy screen cls. */
	static <T extends Activity> T toUsbFolder(Wizard w, Class<T> cls) {
		new File(DRIVE, "usb/saved").mkdirs();
		w.click(R.id.button_pick).next(SmartBackup_Step3_SelectTarget.class);
		w.click(R.id.btnfromusb).next(SmartBackup_Step4_SelectLocationToSMB.class);
		return w.open("saved").click(R.id.button_pick).next(cls);
	}

	/** A list of paths longer than a request can carry is refused as a list the drive refuses. */
	@Test
	public void aListTooLongToSendIsRefused() throws Exception {
		Wizard w = new Wizard("disc=10");
		// Each path a…/b…/fN runs to about 505 characters, so 140 of them come to about 70,000
		// characters.
		String a = new String(new char[250]).replace('\0', 'a'), b = a.replace('a', 'b');
		for (int i = 0; i < 140; i++) file(DRIVE, "odd/" + a + "/" + b + "/f" + i, 1);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.open(a).open(b).row("f1");
		w.click(R.id.button_selectall);
		toUsbFolder(w, SmartBackup_Step5_BackupFromSMBToSMB.class);
		w.click(R.id.ButtonBackupStart).assertToast(R.string.error_send_list_error);
		// Nothing may be copied when the list is refused.
		assertEquals(0, new File(DRIVE, "usb/saved").list().length);
	}

	/** A progress poll that cannot reach the drive is tried again, so the copy is seen to its end. */
	@Test
	public void aFailedProgressPollIsTriedAgain() throws Exception {
		Wizard w = new Wizard("disc=10");
		File a = file(DRIVE, "odd/a.txt", 3000);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("a.txt");
		SmartBackup_Step5_BackupFromSMBToSMB copy = toUsbFolder(w, SmartBackup_Step5_BackupFromSMBToSMB.class);
		w.click(R.id.ButtonBackupStart);
		copy.serverPort = 1; // the first poll finds no drive
		w.assertToast(R.string.error_connection_lost);
		// With the port restored, the next poll reaches the drive and the copy is followed to its
		// end.
		copy.serverPort = 6311;
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertSameBytes(a, new File(DRIVE, "usb/saved/a.txt"));
	}

	/** A failed copy of files of zero bytes in all is reported (its progress reads 100 %). */
	@Test
	public void aFailedCopyOfEmptyFilesToUsbFails() throws Exception {
		Wizard w = new Wizard();
		File e = file(phone(""), "e.txt", 0);
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.tick("e.txt");
		toUsbFolder(w, SmartBackup_Step5_BackupFromLocalToSMB.class);
		// The only file is deleted after it was picked, so the copy fails although there are no
		// bytes to count.
		e.delete();
		w.click(R.id.ButtonBackupStart);
		assertEquals(5, w.close(R.string.message_backup_failed_return));
	}

	/** A file in a folder that cannot be read fails the backup; what follows is not copied. */
	@Test
	public void aFileThatCannotBeReadEndsTheCopyToUsb() throws Exception {
		Wizard w = new Wizard();
		phone("pics").mkdirs();
		// The link points to a file that does not exist, so pics/q.jpg cannot be read.
		Files.createSymbolicLink(phone("pics/q.jpg").toPath(), Paths.get("gone.jpg"));
		file(phone(""), "z.txt", 3000);
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.tick("pics", "z.txt");
		toUsbFolder(w, SmartBackup_Step5_BackupFromLocalToSMB.class);
		w.click(R.id.ButtonBackupStart);
		assertEquals(5, w.close(R.string.message_backup_failed_return));
		assertFalse(new File(DRIVE, "usb/saved/z.txt").exists());
	}

	/** A USB stick that cannot be reached when a folder is copied fails the backup. */
	@Test
	public void aFolderToAnUnreachableUsbFails() throws Exception {
		Wizard w = new Wizard();
		file(phone(""), "pics/q.jpg", 3000);
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.tick("pics");
		toUsbFolder(w, SmartBackup_Step5_BackupFromLocalToSMB.class);
		// The stick's address is swapped after the copy screen opened, just before Start.
		Globals.mBackupLocation = Globals.mBackupLocation.replace("127.0.0.1", "127.0.0.2"); // no drive there
		w.click(R.id.ButtonBackupStart);
		assertEquals(5, w.close(R.string.message_backup_failed_return));
	}

	/** A ticked file whose name is taken in the USB stick's folder is copied beside the file there. */
	@Test
	public void aFileOfTheSameNameOnUsbIsKept() throws Exception {
		Wizard w = new Wizard();
		File p = file(phone(""), "p.txt", 3000);
		File old = file(DRIVE, "usb/saved/p.txt", 5);
		w.click(R.id.btnfrommydevice).next(SmartBackup_Step2_SelectFilesFromLocal.class);
		w.tick("p.txt");
		toUsbFolder(w, SmartBackup_Step5_BackupFromLocalToSMB.class);
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		// The old file keeps its 5 bytes, and the new one lands beside it.
		assertEquals(5, old.length());
		assertSameBytes(p, new File(DRIVE, "usb/saved/Copy of p.txt"));
	}

	/** Shows the client-side copy from the disc (which nothing opens) in place of the drive's own. */
	static void clientSideCopy(Wizard w) {
		// The last screen is replaced by the client-side copy. It is built without an intent, so
		// it works from what earlier screens stored.
		w.screens.set(w.screens.size() - 1,
				Robolectric.buildActivity(SmartBackup_Step5_BackupFromSMBToSMB_old.class).setup().get());
	}

	/** The client-side copy keeps a file of the same name in the USB stick's folder. */
	@Test
	public void theClientSideCopyKeepsAFileOfTheSameName() throws Exception {
		Wizard w = new Wizard("disc=10");
		File a = file(DRIVE, "odd/a.txt", 3000);
		File old = file(DRIVE, "usb/saved/a.txt", 5);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("a.txt");
		toUsbFolder(w, SmartBackup_Step5_BackupFromSMBToSMB.class);
		clientSideCopy(w);
		w.click(R.id.ButtonBackupStart);
		assertEquals(1, w.close(R.string.message_backup_completed_return));
		assertEquals(5, old.length());
		assertSameBytes(a, new File(DRIVE, "usb/saved/Copy of a.txt"));
	}

	/** The client-side copy fails when the disc cannot be reached once its screen is open. */
	@Test
	public void theClientSideCopyFromAnUnreachableDiscFails() throws Exception {
		Wizard w = new Wizard("disc=10");
		file(DRIVE, "odd/a.txt", 3000);
		w.click(R.id.btnfromdisc).next(SmartBackup_Step2_SelectFilesFromSMB.class);
		w.tick("a.txt");
		toUsbFolder(w, SmartBackup_Step5_BackupFromSMBToSMB.class);
		// This is set before the client-side screen is built below, so that screen only ever sees
		// the unreachable address.
		Globals.mServerIP = "127.0.0.2"; // the phone has left the drive's network
		clientSideCopy(w);
		w.click(R.id.ButtonBackupStart);
		assertEquals(5, w.close(R.string.message_backup_failed_return));
	}
}
