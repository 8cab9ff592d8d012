/*
 * Tests the live-picture screen, which fetches four camera pictures named hak_1 to hak_4 into the
 * data folder and draws them in LivePicturesView. setUp puts the host on Wi-Fi. Each test then
 * prepares the folder, builds LivePictures and draws the view into a Robolectric bitmap, whose
 * description text lists each drawn file with its position. A regex reads where hak_4 starts and
 * how tall it is, so the tests can check that it ends inside the view's height.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
			// Deleting the files first means any found later can only come from this screen's
			// download.
			new File(pictures, "hak_" + n).delete();
		}
		LivePictures lp = Robolectric.buildActivity(LivePictures.class).setup().get();
		// The progress dialog closing marks the end of the download.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		LivePicturesView view = (LivePicturesView) lp.findViewById(R.id.lpv);
		// The bitmap shadow's description collects every bitmap the view draws, together with its
		// position and height.
		Bitmap shown = Bitmap.createBitmap(320, 1150, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(shown));
		String drawn = shadowOf(shown).getDescription();
		for (int n = 1; n <= 4; n++) {
			assertTrue(drawn.contains(new File(pictures, "hak_" + n).getPath()));
		}
		assertEquals(320, view.thumb4.getWidth());
		// Group 1 is hak_4's top y and group 2 its drawn height; their sum being at most the
		// view's height means the last picture is not cut off.
		Matcher fourth = Pattern.compile("hak_4 at \\(0,(\\d+)\\) with height=(\\d+)").matcher(drawn);
		assertTrue(fourth.find());
		assertTrue(Integer.parseInt(fourth.group(1)) + Integer.parseInt(fourth.group(2)) <= view.getHeight());
	}

	@Test
	public void offlineShowsThePicturesOfAnEarlierVisitWholeEvenWithoutTheFirst() throws Exception {
		File pictures = Host.dataFolder(app);
		// hak_1 is missing while 2 to 4 are valid 320 by 240 JPEGs, so the view must lay out the
		// others without the first.
		new File(pictures, "hak_1").delete();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing picture decodes to null, as on a device
		for (int n = 2; n <= 4; n++) {
			ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "hak_" + n));
		}
		// Offline the screen warns with the CHECK_YOUR_3G toast and draws the stored files
		// instead.
		Host.offline(app);
		LivePictures lp = Robolectric.buildActivity(LivePictures.class).setup().get();
		assertEquals(app.getString(R.string.CHECK_YOUR_3G), ShadowToast.getTextOfLatestToast());

		LivePicturesView view = (LivePicturesView) lp.findViewById(R.id.lpv);
		// Here the canvas takes the view's own height, so a picture drawn past it would fail the
		// check below.
		Bitmap shown = Bitmap.createBitmap(320, view.getHeight(), Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(shown));
		Matcher fourth = Pattern.compile("hak_4 at \\(0,(\\d+)\\) with height=(\\d+)").matcher(shadowOf(shown).getDescription());
		assertTrue(fourth.find());
		assertTrue(Integer.parseInt(fourth.group(1)) + Integer.parseInt(fourth.group(2)) <= view.getHeight());
	}

	@Test
	public void leavingDuringTheDownloadTakesTheDialogAlong() throws Exception {
		ActivityController<LivePictures> screen = Robolectric.buildActivity(LivePictures.class).setup();
		// Destroying the screen while the download runs must also dismiss the progress dialog.
		screen.pause().stop().destroy();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
