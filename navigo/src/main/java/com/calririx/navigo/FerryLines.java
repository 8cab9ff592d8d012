/*
 * Shows the ferry timetable for a chosen departure and arrival point. A worker thread runs
 * loadFerries, which reads the stored ferry list through Db and, only when that list is empty,
 * fetches and stores it with SaxFerry. updateGUI then runs on the main thread through the handler:
 * it closes the progress dialog, resets both spinners and shows the last-update label. Picking
 * entries in the From and To spinners filters the list by getPolaziste and getOdrediste and hands
 * the first match to the FerryView. The refresh menu item clears the stored table when online and
 * reruns the same load.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FerryLines extends Activity {

	private ArrayAdapter<String> aaFrom;
	private ArrayAdapter<String> aaTo;
	private Spinner spinnerFrom;
	private Spinner spinnerTo;
	private FerryView fv;
	private RelativeLayout rlResults;

	/**
	 * Full list of ferries. loadFerries replaces it as a whole on the worker thread, and updateGUI
	 * replaces it again from the store.
	 */
	private ArrayList<Ferry> ferries = new ArrayList<Ferry>();
	/**
	 * Reused result list for the current From/To pair. loadFerries creates it, and it is cleared
	 * before each filtering pass.
	 */
	private ArrayList<Ferry> ferries_filtered = null;
	private Db db;
	private SaxFerry sax;

	/**
	 * Stays true until either spinner selects a position above 0. While it is true, selection
	 * callbacks at position 0, such as those fired when the adapters are first attached, skip
	 * filtering.
	 */
	private boolean initialStart = true;

	private SharedPreferences prefs;
	private ProgressDialog pd = null;

	private Handler handler;
	private TextView txtLastUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ferry_lines);

		txtLastUpdate = (TextView) findViewById(R.id.txtLastUpdate);
		txtLastUpdate.setVisibility(View.INVISIBLE);
		spinnerFrom = (Spinner) findViewById(R.id.spinnerFrom);
		spinnerTo = (Spinner) findViewById(R.id.spinnerTo);
		fv = (FerryView) findViewById(R.id.vwFerry);
		rlResults = (RelativeLayout) findViewById(R.id.rlResults);
		rlResults.setVisibility(View.INVISIBLE);

		aaFrom = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		aaFrom.setDropDownViewResource(android.R.layout.simple_list_item_1);

		aaTo = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		aaTo.setDropDownViewResource(android.R.layout.simple_list_item_1);

		setInitialSpinners();

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Loads on a worker thread, as Refresh does: Android refuses network access on the main
		// thread. updateGUI then shows the "last update" label.
		pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
		// The handler is created on the main thread, so updateGUI, posted from the worker, runs
		// there.
		handler = new Handler();
		new Thread(null, doBackgroundStuff, "Background").start();

		if (ferries.size() > 0) {
			txtLastUpdate.setText(ferries.get(0).getDate_created());
			txtLastUpdate.setVisibility(View.VISIBLE);
		}
		spinnerFrom.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				if (position > 0) {
					initialStart = false;
					rlResults.setVisibility(View.VISIBLE);
				}
				if (ferries.size() > 0) {
					// populate list
					Glog.i("FROM", "selected " + position);
					// Choosing "-" or "Zadar" as the start fills To from ferry_list3. Any other
					// start fills it from ferry_list2.
					if (spinnerFrom.getItemAtPosition(position).toString()
							.equalsIgnoreCase("-")
							|| spinnerFrom.getItemAtPosition(position)
									.toString().equalsIgnoreCase("Zadar"))
						SetAllButZadar(spinnerTo);
					else
						SetZadar(spinnerTo);

					if (!initialStart) {
						ferries_filtered.clear();

						// A ferry matches when its getPolaziste equals the From entry and its
						// getOdrediste equals the currently selected To entry, both compared
						// ignoring case. Every match is kept, but only the first is drawn.
						for (int i = 0; i < ferries.size(); i++) {
							if (ferries.get(i).getPolaziste()
									.equalsIgnoreCase(aaFrom.getItem(position))
									&& ferries
											.get(i)
											.getOdrediste()
											.equalsIgnoreCase(
													aaTo.getItem(spinnerTo
															.getSelectedItemPosition())))
								ferries_filtered.add(ferries.get(i));
						}
						Glog.i("ferries_filtered count: ", ""
								+ ferries_filtered.size());
						// With no match the results area is hidden. The FerryView keeps its
						// previous ferry until a later match replaces it.
						if (ferries_filtered.size() > 0) {
							fv.f = ferries_filtered.get(0);
							fv.invalidate();
						} else
							rlResults.setVisibility(View.INVISIBLE);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		spinnerTo.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				if (position > 0) {
					initialStart = false;
					rlResults.setVisibility(View.VISIBLE);
				}
				Glog.i("TO", "selected");
				// Same filter as the From listener, keyed from this spinner's position instead.
				// There is no ferries.size() check here, so an empty list simply yields no match.
				if (!initialStart) {
					ferries_filtered.clear();

					for (int i = 0; i < ferries.size(); i++) {
						if (ferries.get(i).getOdrediste()
								.equalsIgnoreCase(aaTo.getItem(position))
								&& ferries
										.get(i)
										.getPolaziste()
										.equalsIgnoreCase(
												aaFrom.getItem(spinnerFrom
														.getSelectedItemPosition())))
							ferries_filtered.add(ferries.get(i));
					}
					Glog.i("ferries_filtered count: ", ""
							+ ferries_filtered.size());
					if (ferries_filtered.size() > 0) {
						fv.f = ferries_filtered.get(0);
						fv.invalidate();
					} else
						rlResults.setVisibility(View.INVISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

	}

	/**
	 * Runs on the worker thread. Only when the store holds no ferries does it parse the
	 * URL_FERRY_LINES address with SaxFerry, using the "lang" preference upper-cased (DEFAULT_LANG
	 * when unset), and store the result. In both paths ferries ends as what Db.getFerries returns,
	 * not the parsed list.
	 */
	private void loadFerries() {
		// reload form DB or from net
		db = new Db(getApplicationContext());
		db.open();
		ferries = new ArrayList<Ferry>();
		ferries = db.getFerries();
		ferries_filtered = new ArrayList<Ferry>();

		if (ferries.size() == 0) {
			Glog.i("FerryLines", "nemam ferries u bazi, dohvati sa neta!");
			sax = new SaxFerry(getApplicationContext(), prefs.getString("lang",
					getString(R.string.DEFAULT_LANG)).toUpperCase());
			String ferries_url = getResources().getString(
					R.string.URL_FERRY_LINES);
			Glog.i("Ferries URL", ferries_url);
			ferries = (ArrayList<Ferry>) sax.saxParseFerry(ferries_url, ferries);
			// A null parse result is not inserted. The reread below then returns whatever the
			// store already holds.
			if (ferries != null) {
				db.insertFerry(ferries);
				Glog.i("Ferries count", "" + ferries.size());
			}

			ferries = db.getFerries();

		} else
			Glog.i("FerryLines", "vec imam podatke u bazi za ferries.");

		db.close();
	}

	/**
	 * From starts with ferry_list1, and To starts with ferry_list3, the same list SetAllButZadar
	 * uses.
	 */
	private void setInitialSpinners() {
		String[] s;
		s = getResources().getStringArray(R.array.ferry_list1);

		for (int i = 0; i < s.length; i++)
			aaFrom.add(s[i]);

		s = getResources().getStringArray(R.array.ferry_list3);

		for (int i = 0; i < s.length; i++)
			aaTo.add(s[i]);

		spinnerFrom.setAdapter(aaFrom);
		spinnerTo.setAdapter(aaTo);
	}

	/**
	 * Replaces every To entry with ferry_list2 and attaches the refilled adapter to the given
	 * spinner.
	 */
	private void SetZadar(Spinner s) {
		aaTo.clear();
		String[] strings = getResources().getStringArray(R.array.ferry_list2);

		for (int i = 0; i < strings.length; i++)
			aaTo.add(strings[i]);
		s.setAdapter(aaTo);
	}

	/**
	 * Replaces every To entry with ferry_list3 and attaches the refilled adapter to the given
	 * spinner.
	 */
	private void SetAllButZadar(Spinner s) {
		aaTo.clear();
		String[] strings = getResources().getStringArray(R.array.ferry_list3);

		for (int i = 0; i < strings.length; i++)
			aaTo.add(strings[i]);

		s.setAdapter(aaTo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Id 100 is the one onOptionsItemSelected handles. Any other id makes it return false.
		MenuItem refresh = menu.add(0, 100, 0, getString(R.string.Refresh));
		refresh.setIcon(R.drawable.ic_menu_refresh);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		Intent i = new Intent();
		switch (item.getItemId()) {
		case 100:

			db = new Db(getApplicationContext());
			db.open();
			// Clearing the table first makes the next loadFerries find it empty, so it always
			// fetches from the network. Offline the stored timetable stays.
			if (Helper.internetAvailable(getApplicationContext())) db.deleteFerries();
			Glog.i("FerryLines", "ferries obrisan na zahtjev!");
			db.close();

			pd = ProgressDialog.show(FerryLines.this, "",
					getResources().getString(R.string.please_wait), true);
			handler = new Handler();
			// Starts the same worker as onCreate, so the reload and the updateGUI step follow the
			// same path.
			Thread thread = new Thread(null, doBackgroundStuff, "Background");
			thread.start();

			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Loads on the worker thread, then posts updateGUI to handler, which must already be set when
	 * the thread starts.
	 */
	private Runnable doBackgroundStuff = new Runnable() {
		public void run() {

			loadFerries();

			handler.post(updateGUI);

		}
	};
	/**
	 * Runs on the main thread once loading ends. It rereads the store instead of using the
	 * worker's list and shows the first ferry's getDate_created as the last-update text. An empty
	 * store shows the CHECK_YOUR_3G toast instead.
	 */
	private Runnable updateGUI = new Runnable() {
		public void run() {
			pd.dismiss();
			spinnerFrom.setSelection(0);
			spinnerTo.setSelection(0);

			db = new Db(getApplicationContext());
			db.open();
			ferries = db.getFerries();
			db.close();
			if (ferries.size() > 0) {
				txtLastUpdate.setText(ferries.get(0).getDate_created());
				txtLastUpdate.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.CHECK_YOUR_3G),
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
