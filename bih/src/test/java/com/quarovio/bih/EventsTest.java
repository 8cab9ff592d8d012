/*
 * Checks the events button of MainBih: the list's order, the detail a row opens and that detail's
 * links, and that a missing thumbnail is downloaded along with a large copy. Each test first syncs
 * through Host, and the second test edits the synced database directly before opening the list.
 */
package com.quarovio.bih;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Test
	public void eventsButtonListsEventsByDateAndARowOpensItsDetail() throws Exception {
		MainBih main = Host.sync(MainBih.class);
		// View 114 is expected to open NewsList with the events.
		main.findViewById(114).performClick();
		NewsList list = Host.open(NewsList.class);
		// by name Jazz Fest (5 November) would come first
		assertEquals(List.of("Sarajevo Film Festival", "Jazz Fest"), Host.names(list));

		// Row 0 is the first event in date order, so the detail must be the film festival.
		shadowOf(list.getListView()).performItemClick(0);
		NewsDetail d = Host.open(NewsDetail.class);
		assertEquals("Sarajevo Film Festival", ((TextView) d.findViewById(R.id.txtNaziv)).getText().toString());
		assertEquals("14.08.2025 19:00", ((TextView) d.findViewById(R.id.txtKategorija)).getText().toString());
		assertEquals("Obala Kulina bana", ((TextView) d.findViewById(R.id.txtLocation)).getText().toString());
		assertEquals("mailto:info@visit.example", ((TextView) d.findViewById(R.id.txtOpis)).getUrls()[0].getURL());
		assertEquals(View.VISIBLE, d.findViewById(601).getVisibility());
		assertEquals(View.GONE, d.findViewById(602).getVisibility());

		((Gallery) d.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		// getNextStartedActivity consumes the intent it returns, so the compass check below sees
		// only the next start.
		assertEquals("com.calririx.navigo.BigImage", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		d.findViewById(201).performClick();
		Intent compass = shadowOf(app).getNextStartedActivity();
		assertEquals("com.calririx.navigo.Compass", compass.getComponent().getClassName());
		// The compass receives the event's own POI id, 251.
		assertEquals("251", compass.getStringExtra("POI_ID"));
	}

	@Test
	public void eventsFetchAMissingThumbnailAndLargeCopyAndDetailShowsTheLargeOneWithoutARating() throws Exception {
		MainBih main = Host.sync(MainBih.class);
		// The database is changed only after the progress overlay hides, so the running sync
		// cannot write the row back.
		Host.waitFor(() -> main.findViewById(R.id.rlProgress).getVisibility() != View.VISIBLE);
		File pictures = Host.dataFolder(app);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("navigo.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Blanking ocjena for POI 251 gives the detail an event with no value in that column.
		db.execSQL("update pois set ocjena = '' where idPoi = ?", new Object[] {"251"});
		db.close();
		main.findViewById(114).performClick();
		NewsList list = Host.open(NewsList.class);
		// Opening the list fetched the 251_1 thumbnail at 100 pixels wide.
		assertEquals(100, BitmapFactory.decodeFile(new File(pictures, "251_1.jpg").getPath()).getWidth());

		shadowOf(list.getListView()).performItemClick(0);
		NewsDetail d = Host.open(NewsDetail.class);
		Gallery g = d.findViewById(R.id.gallery);
		// getView builds the first gallery item directly, without a layout pass, so its drawable
		// can be read at once.
		ImageView first = (ImageView) g.getAdapter().getView(0, null, g);
		// A width of 320 shows the gallery uses the large copy, not the 100-wide thumbnail.
		assertEquals(320, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
	}
}
