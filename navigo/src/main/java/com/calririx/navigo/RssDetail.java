/*
 * Shows one RSS item, looked up by the RSS_ID extra through Db, with its name, linkified
 * description and picture, and an optional button that opens the item's link in another app. The
 * picture is sized to four fifths of the screen width with its aspect ratio kept. The same
 * mobile-data preference check as the review screen can skip all setup and show only a toast.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Detailed view of Rss item 
 */
public class RssDetail extends Activity implements OnClickListener {
	private ImageButton btnURL;
	private Rss r;
	private Db db;
	private Bundle extras;
	private SharedPreferences prefs;
	private String dialog_body, dialog_tel;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_detail);
		context = getApplicationContext();
		rl = (RelativeLayout) findViewById(R.id.rl);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// When on mobile data with "check3G" false, only the toast appears; the text views, button
		// and picture are left as the layout defines them.
		if (Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true)) {
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		} else {

			 scrnWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			 scale = getApplicationContext().getResources().getDisplayMetrics().density;
			txtNaziv = (TextView) findViewById(R.id.txtNaziv);
			txtOpis = (TextView) findViewById(R.id.txtOpis);
			txtKategorija = (TextView) findViewById(R.id.txtKategorija);
			txtNaziv.setTextSize(22);
			txtKategorija.setTextSize(17);

			btnURL = (ImageButton) findViewById(R.id.btnURL);
			// Fixed id so onClick's switch can match it as 601.
			btnURL.setId(601);

			r = new Rss();
			if (extras != null) {
				db = new Db(getApplicationContext());
				db.open();
				r = db.getRssById((String) extras.get("RSS_ID"));
				db.close();

				txtNaziv.setText(r.getNaziv());
				txtKategorija.setVisibility(View.GONE);

				String opis = r.getOpis();
				txtOpis.setText(opis);

				// With no link the button is hidden and gets no listener, so onClick is reached
				// only for an item that has one.
				if (r.getURL().equals("")) {
					btnURL.setVisibility(View.GONE);
				} else {
					btnURL.setOnClickListener(this);
				}

				// Turns web addresses, email addresses, phone numbers and map addresses in the
				// description into tappable links.
				Linkify.addLinks(txtOpis, Linkify.ALL);

				g = (ImageView) findViewById(R.id.gallery);

				Bitmap bm = BitmapFactory.decodeFile(getString(R.string.picturePath) + r.getImeFotografije());

				if (bm != null) {
					g.setImageBitmap(bm);
					// Fully transparent, so no background shows behind the image.
					g.setBackgroundColor(Color.TRANSPARENT);

					// Width is four fifths of the screen and height follows from the ratio: on a
					// 1080 px screen, 1080 - 216 = 864 px wide, and an 800 by 600 picture (ratio
					// 1.33) becomes 648 px high.
					float ratio = (float) bm.getWidth() / bm.getHeight();

					float widt = scrnWidth - (scrnWidth / 5);
					float heig = widt / ratio;

					ViewGroup.LayoutParams iv_params_b = g.getLayoutParams();
					iv_params_b.height = Math.round(heig);
					iv_params_b.width = Math.round(widt);
					g.setLayoutParams(iv_params_b);
				}

				setTitle(r.getNaziv());
			}
		}
	}

	public void onClick(View v) {
		Glog.i("click", "click " + v.getId());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.are_you_sure));
		switch (v.getId()) {
			case 601: // URL
				String url = r.getURL();
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				break;

			default:
				break;
		}
	}

	private ImageView g;
	private float scale;
	private int scrnWidth;
	private RelativeLayout rl;
	private TextView txtNaziv;
	private TextView txtOpis;
	private TextView txtKategorija;
	View.OnTouchListener gestureListener;

}
