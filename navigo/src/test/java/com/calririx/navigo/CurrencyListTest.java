/*
 * Robolectric tests for the exchange-rate list: a load on simulated Wi-Fi followed by a refresh,
 * and a refresh on mobile data when the check3G setting is off.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class CurrencyListTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Test
	public void showsTheDatedHeaderThenEachRateWithItsFlagAndRefreshFetchesAgain() throws Exception {
		Host.wifi(app);
		CurrencyList cl = Robolectric.buildActivity(CurrencyList.class).setup().get();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		ListAdapter rows = cl.getListAdapter();
		// Eight rows: a header row plus seven rates, matching the seven rows the table holds.
		assertEquals(8, rows.getCount());
		Currency header = (Currency) rows.getItem(0);
		// The header row is marked by the name -1 and carries today's date as dd.MM.yyyy.
		assertEquals("-1", header.getCurrencyName());
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), header.getDate());
		Currency usd = (Currency) rows.getItem(2);
		assertEquals("USD", usd.getCurrencyName());
		// Zero tolerance: the rates must come through exactly as the float values 0.9041, 0.9086
		// and 0.9131.
		assertEquals(0.9041f, usd.getBuying(), 0f);
		assertEquals(0.9086f, usd.getMiddle(), 0f);
		assertEquals(0.9131f, usd.getSelling(), 0f);
		View row = cl.getListView().getChildAt(2);
		Bitmap shown = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		((CTextViewCurrency) row).onDraw(new Canvas(shown));
		assertTrue(shadowOf(shown).getDescription().contains("drawable/usd"));

		shadowOf(cl).clickMenuItem(100);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The count is still seven after the second fetch, so a refresh replaces the stored rates
		// rather than adding to them.
		assertEquals("7", Host.query(app, "select count(*) from tecaj"));
		assertEquals(8, cl.getListAdapter().getCount());
	}

	@Test
	public void refreshOnMobileDataWithTheCheckOffLoadsTheRates() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check3G", false).commit();
		CurrencyList cl = Robolectric.buildActivity(CurrencyList.class).setup().get();
		shadowOf(cl).clickMenuItem(100);
		// The adapter stays null until the load finishes, so waiting on it marks completion.
		Host.waitFor(() -> cl.getListAdapter() != null);
		assertEquals(8, cl.getListAdapter().getCount());
	}
}
