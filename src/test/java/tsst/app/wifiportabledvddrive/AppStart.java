package tsst.app.wifiportabledvddrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command (see README): starts the app as a launcher would, from the manifest's launcher
 * activity or from the activity named by -Dactivity=..., with the drive's address set to the
 * stand-in's (127.0.0.1) and the phone joined to the drive's Wi-Fi, follows each activity that the shown one starts, prints its name and
 * writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Drive.useAddress(app, "127.0.0.1");
		joinTheDrivesWifi(app);
		knowTheCdTracks();
		String name = System.getProperty("activity", "");
		// Limited to the app's own package.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// by default the app's own launcher (the media library's launcher lives in another package)
		for (ResolveInfo launcher : app.getPackageManager().queryIntentActivities(intent, 0)) {
			// A name given by -Dactivity wins; otherwise the first launcher whose class lies in
			// the app's package is used.
			if (name.isEmpty() && launcher.activityInfo.name.startsWith(app.getPackageName() + ".")) name = launcher.activityInfo.name;
		}
		intent.setClassName(app, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File dir = new File("target/screens");
		dir.mkdirs();
		// Only this run's screens stay in the folder.
		for (File old : dir.listFiles()) old.delete();
		// Stops after 10 screens, so screens that keep starting each other cannot loop without
		// end.
		for (int n = 1; intent != null && n <= 10; n++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Runs work posted during setup, so the screenshot shows the finished screen.
			shadowOf(Looper.getMainLooper()).idle();
			// Two-digit numbers keep the files in the order they were shown, e.g.
			// 01-MainActivity.png.
			File png = new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName()));
			screenshot(activity, png);
			System.out.println("Shown: " + cls.getName() + " -> " + png);
			// Gives delayed starts 2 s to happen before the next started screen is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	/** Connects the phone to the drive's Wi-Fi: a lease from the drive (the stand-in on 127.0.0.1) for 127.0.0.1. */
	static void joinTheDrivesWifi(Application app) {
		WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("DVD-DRIVE");
		shadowOf(info).setNetworkId(1);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F; // 127.0.0.1, low byte first
		dhcp.serverAddress = 0x0100007F;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/**
	 * Gives Robolectric's MediaPlayer the length of each track on the drive's audio CD (at its URL
	 * http://127.0.0.1:8080/cd/NAME), read from the file; tracks that javax.sound cannot read (it reads
	 * WAV, AIFF and AU) stay unknown to it and fail to load. Like a device's, it answers a call made in
	 * the wrong state with an error.
	 */
	public static void knowTheCdTracks() throws Exception {
		// Every MediaPlayer created from here on is set to emulate errors.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		File[] tracks = Drive.folder("cd").listFiles();
		// A missing cd folder means no tracks.
		for (File track : tracks == null ? new File[0] : tracks) {
			try {
				AudioFileFormat format = AudioSystem.getAudioFileFormat(track);
				// Frames × 1000 / frames per second, in long so the product cannot overflow, e.g.
				// 24000 frames at 8000 Hz give 3000 ms.
				int ms = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
				// The name is percent-encoded, e.g. a space becomes %20, so the URL matches the
				// one the player asks for.
				String url = "http://127.0.0.1:8080/cd/" + new URI(null, null, track.getName(), null).toASCIIString();
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
			} catch (UnsupportedAudioFileException e) {
			}
		}
	}

	static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
