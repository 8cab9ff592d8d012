/*
 * Drives the Info screen reached from Main's options menu, and the important-numbers screen below
 * it. Each step reads the intent the previous click queued in Robolectric's started-activity list
 * and builds that activity, as next() does. The helpers chain this way: info() goes through Main,
 * and importantNumbers() goes through info(). Info's buttons have sequential ids from 501 and the
 * numbers' buttons from 301. A call first shows a confirmation dialog, and only its positive
 * button, once the main looper has run, starts an ACTION_CALL intent.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the activity the last one opened, as Android would. */
	private Activity next() throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// start; with nothing queued it returns null and the next line throws.
		Intent i = shadowOf(app).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Main's options menu, Info. */
	private Activity info() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.info);
		return next();
	}

	private Activity importantNumbers() throws Exception {
		// 505 is the fifth Info button, the one the first test shows opening ImportantNumbers.
		info().findViewById(505).performClick();
		return next();
	}

	@Test
	public void infoOpensAboutWeatherRatesTrafficAndNumbers() throws Exception {
		Activity info = info();
		String[] targets = {"About", "Forecast", "CurrencyList", "TrafficInfo", "ImportantNumbers"};
		for (int n = 0; n < targets.length; n++) {
			// Ids 501 to 505 pair with targets by index; each intent is consumed here so the next
			// click's intent is read rather than an older one.
			info.findViewById(501 + n).performClick();
			assertEquals("com.calririx.navigo." + targets[n], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		// The loop emptied the queue, so next() below gets this click's About intent.
		info.findViewById(501).performClick();
		Activity about = next();
		TextView city = about.findViewById(R.id.txtOpisZadar);
		assertEquals(app.getString(R.string.Zadar_desc), city.getText().toString());
		// A non-empty getUrls shows the description text carries at least one link span.
		assertTrue(city.getUrls().length > 0);
		assertEquals(app.getString(R.string.disclaimer), ((TextView) about.findViewById(R.id.txtDiscalmer)).getText().toString());
	}

	@Test
	public void eachImportantNumberAsksThenDials() throws Exception {
		Activity numbers = importantNumbers();
		// The first three numbers are literals and the rest come from string resources, in the
		// same order as ids 301 to 307.
		String[] tel = {"+385112", "+3859115", "+3851987", app.getString(R.string.tel_autobusni),
				app.getString(R.string.tel_zeljeznicki), app.getString(R.string.tel_aerodrom), app.getString(R.string.tel_jadrolinija)};
		for (int n = 0; n < tel.length; n++) {
			numbers.findViewById(301 + n).performClick();
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(ask.isShowing());
			// peek leaves the queue unchanged; null here proves the click only opens the dialog
			// and dials nothing yet.
			assertNull(shadowOf(app).peekNextStartedActivity());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs anything the button's click posted, so a start deferred
			// to the looper is also seen.
			shadowOf(Looper.getMainLooper()).idle();
			Intent call = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + tel[n], call.getDataString());
		}
	}

	@Test
	public void callCancelledAtTheDialogStartsNothing() throws Exception {
		// 302 is the second number; cancelling it must leave the started-activity queue empty.
		importantNumbers().findViewById(302).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
