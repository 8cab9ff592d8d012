/*
 * A screen of buttons that each confirm and then place a phone call. onCreate reads four numbers
 * from string resources and, unless the mobile-network check stops it, gives the seven buttons IDs
 * 301 to 307 and makes this activity their listener. onClick stores the chosen number in
 * dialog_tel and shows a yes/no dialog. dialogClickListener reads that field when a button is
 * pressed, so onClick must always run first.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class ImportantNumbers extends Activity implements View.OnClickListener, View.OnTouchListener {

	private Button btnPolice;
	private Button btnFire;
	private Button btnEmergency;
	private Button btnSOS;
	private Button btnSea;
	private Button btnAirport;
	private Button btnJadrolinija;
	private SharedPreferences prefs;
	private String tel_autobusni;
	private String tel_zeljeznicki;
	private String tel_aerodrom;
	private String tel_jadrolinija;

	private static String TAG = "ImportantNumbers";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.important_numbers);
		tel_autobusni = getString(R.string.tel_autobusni);
		tel_zeljeznicki = getString(R.string.tel_zeljeznicki);
		tel_aerodrom = getString(R.string.tel_aerodrom);
		tel_jadrolinija = getString(R.string.tel_jadrolinija);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());


		// On a mobile network with check3G false, only a toast appears and no button gets a
		// listener. Taps then do nothing for the life of this activity.
		if(Helper.network3G(this.getApplicationContext()) == true && !prefs.getBoolean("check3G", true)) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}else {

			btnPolice = (Button) findViewById(R.id.btnPolice);
			btnFire = (Button) findViewById(R.id.btnFire);
			btnEmergency = (Button) findViewById(R.id.btnEmergency);
			btnSOS = (Button) findViewById(R.id.btnSOS);
			btnSea = (Button) findViewById(R.id.btnSea);
			btnAirport = (Button) findViewById(R.id.btnAirport);
			btnJadrolinija = (Button) findViewById(R.id.btnJadrolinija);

			// Fixed IDs let onClick switch on plain numbers. After this, findViewById with the
			// layout's R.id values no longer finds these buttons.
			btnPolice.setId(301);
			btnFire.setId(302);
			btnEmergency.setId(303);
			btnSOS.setId(304);
			btnSea.setId(305);
			btnAirport.setId(306);
			btnJadrolinija.setId(307);

			btnPolice.setOnClickListener(this);
			btnFire.setOnClickListener(this);
			btnEmergency.setOnClickListener(this);
			btnSOS.setOnClickListener(this);
			btnSea.setOnClickListener(this);
			btnAirport.setOnClickListener(this);
			btnJadrolinija.setOnClickListener(this);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(getString(R.string.activity_ImportantNumbers));
	}
	/**
	 * Returning false leaves the event unconsumed, so the click listener still fires after the
	 * background swap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: {
			v.setBackgroundResource(R.layout.shape2);
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			v.setBackgroundResource(R.layout.shape2_pressed);
			break;
		}
		
		}
		return false;
	}


	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.are_you_sure));


		// IDs 301 to 303 dial numbers written in code, and 304 to 307 dial the four numbers read
		// in onCreate, in the order they were read. Any other ID shows no dialog.
		switch(v.getId()) {
		case 301: {
			dialog_body = getResources().getString(R.string.only_emergency); // mozes dodati sta hoce ili ostavit prazno
			dialog_tel = "tel:+385112";
			builder.setMessage(dialog_body) // ovdje stavi tekst dijaloga kojeg zelis
			.setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}

		case 302: {
			dialog_body = getResources().getString(R.string.only_emergency);
			dialog_tel = "tel:+3859115";
			builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}

		case 303: {
			dialog_body = getResources().getString(R.string.call) + "+3851987";
			dialog_tel = "tel:+3851987";
			builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}

		case 304: {
			dialog_body = getResources().getString(R.string.call) + tel_autobusni;
			dialog_tel = "tel:" + tel_autobusni;
			builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}

		case 305: {
			dialog_body = getResources().getString(R.string.call) + tel_zeljeznicki;
			dialog_tel = "tel:" + tel_zeljeznicki;
			builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}

		case 306: {
			dialog_body = getResources().getString(R.string.call) + tel_aerodrom;
			dialog_tel = "tel:" + tel_aerodrom;
			builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}

		case 307: {
			dialog_body = getResources().getString(R.string.call) + tel_jadrolinija;
			dialog_tel = "tel:" + tel_jadrolinija;
			builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}

		}
	}

	/**
	 * Field initializers run at construction wherever they sit in the source, so these hold empty
	 * strings before onCreate. dialog_tel is written in onClick and read by dialogClickListener.
	 */
	private String dialog_title = "";
	private String dialog_body = "";
	private String dialog_tel = "";

	/**
	 * ACTION_CALL places the call directly and needs the CALL_PHONE permission. Either button
	 * clears dialog_tel. Dismissing with Back fires neither, so the old number stays until the
	 * next onClick overwrites it.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse(dialog_tel));
				startActivity(callIntent);
				dialog_tel="";
				//Yes button clicked
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				dialog_tel="";
				Glog.i("BUTTON", "no");
				//No button clicked
				break;
			}
		}
	};

}
