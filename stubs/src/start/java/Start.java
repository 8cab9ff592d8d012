// The host's part of a start under Robolectric, this project's Android host: it starts the
// program's launcher activity from its manifest as Android would, follows the activities it
// opens, with the local server in stubs/ answering, then prints the one on screen with its visible texts and saves a PNG of its window
// under target/. Run with -Dtest=Start (surefire's default includes skip it).
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.GuideServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		GuideServer server = new GuideServer(GuideServer.dataDir());
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		// the program's data folder, as a device makes it at install
		new File("/data/data/" + app.getPackageName()).mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		Activity shown = null;
		while (intent != null) {
			String cls = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			shown = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
			Thread.sleep(2000);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("On screen: " + shown.getClass().getName() + " \"" + shown.getTitle() + "\"");
		View root = shown.getWindow().getDecorView();
		printTexts(root);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File png = new File("target", shown.getClass().getSimpleName() + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window: " + png.getAbsolutePath());
		server.stop();
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
