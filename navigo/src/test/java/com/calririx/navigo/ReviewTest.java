/*
 * Covers sending a POI review: PoiDetail's button 100 opens Review, whose own button 100 sends the
 * vote, and every send is answered by a toast. setUp runs a Main sync and gives the device a
 * readable id. The test then expects a second vote from that same device to be refused. send()
 * counts the toasts shown before clicking and waits for the count to rise, so the text it returns
 * always belongs to this click.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.sync(Main.class);
		// the phone's id, readable as the permission is granted at install
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	/** Clicks Send and returns the toast that answers it. */
	private String send(Review r) throws InterruptedException {
		// Counting first tells the new toast apart even when its text repeats an earlier one.
		int shown = ShadowToast.shownToastCount();
		r.findViewById(100).performClick();
		Host.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private int star(Review r, int n) {
		// Reads the resource id that the star's bitmap was created from, which distinguishes a
		// filled star from an empty one.
		return shadowOf(((BitmapDrawable) ((ImageButton) r.findViewById(n)).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void starsOpenReviewWhichSendsTheVoteOnceAndRefusesTheSameDevicesSecondVote() throws Exception {
		PoiDetail d = Robolectric.buildActivity(PoiDetail.class, new Intent().putExtra("POI_ID", "112")).setup().get();
		d.findViewById(100).performClick();
		Review r = Host.open(Review.class);
		// Without a rating nothing is sent, and the toast asks for one first.
		assertEquals(app.getString(R.string.please_rate_first), send(r));

		r.findViewById(4).performClick();
		// Tapping star 4 fills the stars up to 4 and leaves star 5 empty.
		assertEquals(R.drawable.star_big, star(r, 4));
		assertEquals(R.drawable.star_big_empty, star(r, 5));
		((EditText) r.findViewById(R.id.txtTitle)).setText("Worth a visit");
		((EditText) r.findViewById(R.id.txtReview)).setText("Cool & quiet inside, 9th century.");
		assertEquals(app.getString(R.string.thanks_for_your_vote), send(r));

		assertEquals(app.getString(R.string.your_already_voted), send(r));

		// With the server stopped the send fails, and the network-check toast answers it.
		host.stopServer();
		assertEquals(app.getString(R.string.CHECK_YOUR_3G), send(r));
	}
}
