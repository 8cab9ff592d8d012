/*
 * Lets the user rate a point of interest with one to five stars plus a title and text, and sends
 * the rating to a server. onCreate loads the Poi named by the POI_ID extra and routes the star
 * buttons and the send button to onClick. A star click records the count through setStars. A send
 * click starts a background thread running sendReviewRunnable, which calls sendReview and then
 * posts updateGUI to the handler so the result toast shows on the main thread. navigo_answer
 * carries the server's reply from the worker thread to updateGUI.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Prompt user to rate specific Poi
 */
public class Review extends Activity implements OnClickListener {
	private TelephonyManager tm;
	/**
	 * UDID is the device identifier from TelephonyManager and goes into the review URL;
	 * navigo_answer holds the last line the server sent, or "" after a failed send.
	 */
	private String UDID, navigo_answer = "";
	/**
	 * Star count from 1 to 5 set by setStars; it stays 0 until a star is clicked.
	 */
	private int totalVotes = 0;
	private Handler handler;
	/**
	 * Set by the first star click; while it is false the send button only shows a toast.
	 */
	private boolean voted = false;
	private Poi p;
	private ImageButton ib1, ib2, ib3, ib4, ib5;
	private EditText txtTitle, txtReview;
	private Db db;
	private Bundle extras;
	private SharedPreferences prefs;

	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		UDID = tm.getDeviceId();
		Glog.i("UDID", UDID);
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// When the device is on mobile data and the "check3G" preference is false, only a toast is
		// shown, and none of the views below are looked up or given listeners.
		if (Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true)) {
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		} else {

			// Created here on the main thread, so updateGUI, posted from the worker thread, runs
			// where toasts can be shown.
			handler = new Handler();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			txtTitle = (EditText) findViewById(R.id.txtTitle);
			txtReview = (EditText) findViewById(R.id.txtReview);
			btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setOnClickListener(this);
			// The buttons get fixed ids (stars 1 to 5, send 100) so onClick can switch on these
			// numbers; a star's id is also the star count it stands for.
			btnSend.setId(100);

			ib1 = (ImageButton) findViewById(R.id.o1);
			ib2 = (ImageButton) findViewById(R.id.o2);
			ib3 = (ImageButton) findViewById(R.id.o3);
			ib4 = (ImageButton) findViewById(R.id.o4);
			ib5 = (ImageButton) findViewById(R.id.o5);
			ib1.setId(1);
			ib2.setId(2);
			ib3.setId(3);
			ib4.setId(4);
			ib5.setId(5);
			ib1.setOnClickListener(this);
			ib2.setOnClickListener(this);
			ib3.setOnClickListener(this);
			ib4.setOnClickListener(this);
			ib5.setOnClickListener(this);
			p = new Poi();
			// Without extras, p stays a new empty Poi.
			if (extras != null) {
				db = new Db(getApplicationContext());
				db.open();
				p = db.getPoi((String) extras.get("POI_ID"));
				db.close();
			}
			setTitle(getResources().getString(R.string.feedback) + ": " + p.getNaziv());
		}

	}
	


	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the title set in onCreate each time the activity resumes, including the first
		// time.
		setTitle(getString(R.string.activity_Review));
	}



	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			Glog.i("click", "click " + v.getId());
			setStars(v.getId());
			voted = true;
			break;
		case 100:
			if (voted) {
				Glog.i("click", "salji prema navigu!");
				// The network call runs off the main thread; each click on send starts a new
				// thread, so clicking again sends the review again.
				Thread thread = new Thread(null, sendReviewRunnable, "Background");
				thread.start();

			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.please_rate_first), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * All five buttons first get the empty star, then the first num get the full star; for num 3,
	 * buttons 1 to 3 are full and 4 and 5 are empty.
	 */
	private void setStars(int num) {
		totalVotes = num;
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_big_empty);
		for (int i = 1; i <= 5; i++) {
			ib1.setImageBitmap(bm);
			ib2.setImageBitmap(bm);
			ib3.setImageBitmap(bm);
			ib4.setImageBitmap(bm);
			ib5.setImageBitmap(bm);
		}
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_big);

		for (int i = 1; i <= num; i++) {
			if (i == 1) {
				ib1.setImageBitmap(bm);
			}
			if (i == 2) {
				ib2.setImageBitmap(bm);
			}
			if (i == 3) {
				ib3.setImageBitmap(bm);
			}
			if (i == 4) {
				ib4.setImageBitmap(bm);
			}
			if (i == 5) {
				ib5.setImageBitmap(bm);
			}
		}
	}

	/**
	 * send review
	 * 
	 * @see R.string.URL_REVIEW
	 * @throws IOException
	 */
	private void sendReview() throws IOException {
		Resources r = getApplicationContext().getResources();
		// The format string's placeholders are filled with the Poi id twice, the star count, the
		// device id, and the URL-encoded title and review text, so spaces and non-ASCII letters
		// survive in the query.
		String _url = String.format(r.getString(R.string.URL_REVIEW),
				p.getIdPoi(),
				p.getIdPoi(),
				totalVotes,
				UDID,
				URLEncoder.encode(txtTitle.getText().toString(), "UTF-8"),
				URLEncoder.encode(txtReview.getText().toString(), "UTF-8")
		);
		Glog.i("URL", _url);

		URL url = new URL(_url);
		URLConnection conn = url.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		String line;
		// Every line is read but only the last one stays in navigo_answer, and that is what
		// updateGUI compares with "OK".
		while ((line = rd.readLine()) != null) {
			navigo_answer = line;
			Glog.i("Navigo says:", navigo_answer);
		}
		rd.close();
		return;
	}

	private Runnable sendReviewRunnable = new Runnable() {
		public void run() {
			try {
				sendReview();
			} catch (IOException e) {
				Glog.e("ERR", e.getMessage());
				// Cleared so updateGUI shows the connection message rather than a reply left over
				// from an earlier send.
				navigo_answer = "";
			}
			// Posted whether or not the send failed, so every send ends with a toast.
			handler.post(updateGUI);
		}
	};

	private Runnable updateGUI = new Runnable() {
		public void run() {

			// No answer, as when sending failed, shows the connection message; any other answer
			// the already-voted one.
			if (navigo_answer.equalsIgnoreCase("OK")) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.thanks_for_your_vote), Toast.LENGTH_SHORT).show();

			} else if (navigo_answer.equals("")) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();

			} else {

				Toast.makeText(getApplicationContext(), getResources().getString(R.string.your_already_voted), Toast.LENGTH_SHORT).show();

			}

		}
	};
}
