package tsst.app.wifiportabledvddrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app as a launcher would, from the manifest's launcher
 * activity or from the activity named by -Dactivity=..., with the drive's address set to the
 * stand-in's (127.0.0.1), follows each activity that the shown one starts, prints its name and
 * writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Drive.useAddress(app, "127.0.0.1");
		String name = System.getProperty("activity", "");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// by default the app's own launcher (the media library's launcher lives in another package)
		for (ResolveInfo launcher : app.getPackageManager().queryIntentActivities(intent, 0)) {
			if (name.isEmpty() && launcher.activityInfo.name.startsWith(app.getPackageName() + ".")) name = launcher.activityInfo.name;
		}
		intent.setClassName(app, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (File old : dir.listFiles()) old.delete();
		for (int n = 1; intent != null && n <= 10; n++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			File png = new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName()));
			screenshot(activity, png);
			System.out.println("Shown: " + cls.getName() + " -> " + png);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
