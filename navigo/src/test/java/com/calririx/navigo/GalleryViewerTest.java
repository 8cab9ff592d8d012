/*
 * Checks that the picture gallery for one point of interest lists that POI's big pictures from the
 * picture folder. The test runs a sync from Main through Host and waits until both big pictures of
 * POI 101 have content. It then opens GalleryViewer with that id and checks the file path the
 * second gallery item was decoded from.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Test
	public void showsThePoisBigPictures() throws Exception {
		Host.sync(Main.class);
		File pictures = new File(app.getString(R.string.picturePath));
		// The count of two and the path checked below rely on both files being written and
		// non-empty before the viewer starts.
		Host.waitFor(() -> new File(pictures, "101_1_BIG.jpg").length() > 0 && new File(pictures, "101_2_BIG.jpg").length() > 0);

		GalleryViewer g = Robolectric.buildActivity(GalleryViewer.class, new Intent().putExtra("POI_ID", "101")).setup().get();
		Gallery gallery = g.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// getView with a null convertView builds a fresh ImageView for position 1, the second
		// picture; Robolectric's bitmap shadow records the path that bitmap was decoded from.
		ImageView second = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		assertEquals(new File(pictures, "101_2_BIG.jpg").getPath(),
				shadowOf(((BitmapDrawable) second.getDrawable()).getBitmap()).getCreatedFromPath());
	}
}
