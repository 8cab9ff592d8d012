package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LivePicturesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.wifi(app);
	}

	@Test
	public void downloadsTheFourCameraPicturesAndShowsThem() throws Exception {
		File pictures = Host.dataFolder(app);
		for (int n = 1; n <= 4; n++) {
			new File(pictures, "hak_" + n).delete();
		}
		LivePictures lp = Robolectric.buildActivity(LivePictures.class).setup().get();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		LivePicturesView view = (LivePicturesView) lp.findViewById(R.id.lpv);
		Bitmap shown = Bitmap.createBitmap(320, 1150, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(shown));
		String drawn = shadowOf(shown).getDescription();
		for (int n = 1; n <= 4; n++) {
			assertTrue(drawn.contains(new File(pictures, "hak_" + n).getPath()));
		}
		assertEquals(320, view.thumb4.getWidth());
		Matcher fourth = Pattern.compile("hak_4 at \\(0,(\\d+)\\) with height=(\\d+)").matcher(drawn);
		assertTrue(fourth.find());
		assertTrue(Integer.parseInt(fourth.group(1)) + Integer.parseInt(fourth.group(2)) <= view.getHeight());
	}
}
