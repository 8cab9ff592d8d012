/*
 * Shows one point of interest chosen by the "POI_ID" extra. onCreate loads it from Db and fills in
 * the name, the category, the description with the address appended, the must-see mark, a star
 * image and a photo gallery. Contact buttons appear only for fields that are not empty. Every
 * button goes through the single onClick, which switches on numeric ids assigned in onCreate, so
 * those ids and the case labels must stay in step. The phone buttons open a confirmation dialog
 * that stores the number in dialog_tel, which dialogClickListener reads and then clears.
 */
package com.quarovio.bih;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calririx.navigo.Db;
import com.calririx.navigo.Glog;
import com.calririx.navigo.Helper;
import com.calririx.navigo.Poi;

public class PoiDetail extends Activity implements View.OnClickListener {
	private Context context;
	private Button btnNav, btnVideo, btnFav,btnAa;
	private ImageButton btnURL, btnEmail, btnTel, btnTel2;
	private TextView txtNaziv, txtOpis, txtKategorija;
	private ImageButton stars;
	private Poi poi;
	private Db db;
	private Bundle extras;
	private ImageView ivMustSee;
	private Gallery gallery;
	/**
	 * ocjena holds the parsed rating, and koliko_zvijezdica holds its floor, which selects the
	 * star image.
	 */
	private double ocjena = 0, koliko_zvijezdica = 0;
	private int scrnWidth;
	private SharedPreferences prefs;
	private String dialog_body,dialog_tel;
	private RelativeLayout rl;
	/**
	 * normal and bigger are the two sp sizes that the Aa button switches the description between.
	 */
	private float scale,normal,bigger;
	/**
	 * True while the description uses the normal size; each Aa click flips it.
	 */
	private boolean normalTextSize=true;
	View.OnTouchListener gestureListener;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are null when the activity starts without any; then no point is loaded and the
		// views keep their layout defaults.
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		context = getApplicationContext();
		
		rl=(RelativeLayout)findViewById(R.id.rl);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// On a mobile network with the check3G preference turned off, only a toast is shown and
		// none of the views below are set up, so no button gets a listener.
		if (Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true)) {
			Toast.makeText(
					getApplicationContext(), 
					getString(R.string.CHECK_YOUR_3G), 
					Toast.LENGTH_SHORT).show();
			} else{    	
		// The screen width in pixels later sets the gallery spacing and the image heights in
		// ImageAdapter.
		scrnWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		scale=getApplicationContext().getResources().getDisplayMetrics().density;
		txtNaziv = (TextView) findViewById(R.id.txtNaziv);		
		txtOpis = (TextView) findViewById(R.id.txtOpis);		
		
		normal=14f;
		bigger=17f;
		
		txtKategorija = (TextView) findViewById(R.id.txtKategorija);
		ivMustSee = (ImageView) findViewById(R.id.ivMustsee);
		stars = (ImageButton) findViewById(R.id.stars);
		// The star bitmap chosen further down is set on this view, but it stays hidden unless
		// something makes it visible.
		stars.setVisibility(View.GONE);

		txtNaziv.setTextSize(17f);
		txtOpis.setTextSize(normal);
		txtOpis.setTypeface(Typeface.SANS_SERIF);

		btnNav = (Button) findViewById(R.id.btnNav);
		btnVideo = (Button) findViewById(R.id.btnVideo);
		btnFav = (Button) findViewById(R.id.btnFav);
		btnAa = (Button) findViewById(R.id.btnAa);

		btnURL = (ImageButton) findViewById(R.id.btnURL);
		btnEmail = (ImageButton) findViewById(R.id.btnEmail);
		btnTel = (ImageButton) findViewById(R.id.btnTel);
		btnTel2 = (ImageButton) findViewById(R.id.btnTel2);

		// Fixed ids replace the layout ids so onClick can switch on them: 601 to 604 are the link,
		// the email and the two phones.
		btnURL.setId(601);
		btnEmail.setId(602);
		btnTel.setId(603);
		btnTel2.setId(604);


		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		btnNav.getBackground().setColorFilter(0xFFC9FF30, PorterDuff.Mode.MULTIPLY);
		// Each of the four buttons gets a quarter of the display width; a 480 px display gives 120
		// px each.
		btnNav.setWidth(width / 4);
		btnVideo.setWidth(width / 4);
		btnFav.setWidth(width / 4);
		btnAa.setWidth(width / 4);

		// These ids must match the onClick cases 201, 202, 203 and 205.
		btnNav.setId(201);
		btnVideo.setId(202);
		btnFav.setId(203);
		btnAa.setId(205);

		btnNav.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnFav.setOnClickListener(this);
		btnAa.setOnClickListener(this);
		
		poi = new Poi();
		if (extras != null) {
				db = new Db(getApplicationContext());
				db.open();
				// The database is opened and closed around this single lookup by the id string
				// taken from the extras.
				poi=db.getPoi((String) extras.get("POI_ID"));
				db.close();
				System.out.println("Ime to\u00cbke: "+poi.getNaziv());
				for (int i=0; i<poi.getFotografije().size(); i++){
					System.out.println("Ime slike"+i+":"+poi.getFotografije().get(i));
				}	
				
				Glog.i("VIDEO list:", poi.getListaVideoLinkova());
				// The video button is hidden when the link is null or empty; otherwise onClick
				// case 202 opens the link string as a URI.
				if(poi.getListaVideoLinkova()==null||poi.getListaVideoLinkova().equalsIgnoreCase(""))
					btnVideo.setVisibility(View.GONE);
				
				txtNaziv.setTextColor(getResources().getColor(R.color.blue_bih_default));
				txtNaziv.setText(poi.getNaziv());
				txtKategorija.setText(poi.getKat());
				// "###" markers become line breaks. Then the address, the city with its postal
				// code and the country are appended, each on its own line, with blank lines before
				// and after.
				String opis=poi.getOpis().replaceAll("###", "\n");
				String kontakt_opis="\n\n"+poi.getAdresa()+"\n"+poi.getGrad()+" "+poi.getPostanskiBroj()+"\n"+poi.getDrzava()+"\n\n";
				opis+=kontakt_opis;
				
				txtOpis.setText(opis);

				// Each contact button is hidden when its field is empty and gets a listener only
				// otherwise, so a hidden button never reaches onClick.
				if(poi.getTelefon().equals("")){
					btnTel.setVisibility(View.GONE);
				}
				else{
					btnTel.setOnClickListener(this);				
				}

				if(poi.getTelefon2().equals("")){
					btnTel2.setVisibility(View.GONE);	
				}
				else{
					btnTel2.setOnClickListener(this);			
				}

				if(poi.getURL().equals("")){
					btnURL.setVisibility(View.GONE);	
				}
				else{
					btnURL.setOnClickListener(this);				
				}		

				if(poi.getEmail().equals("")){
					btnEmail.setVisibility(View.GONE);	
				}
				else{
					btnEmail.setOnClickListener(this);	
				}
				// Linkify.ALL turns web addresses, email addresses, phone numbers and map
				// addresses in the text into links, including those in the appended address block.
				Linkify.addLinks(txtOpis, Linkify.ALL);
				
				// The must-see image is set only when the field is "1", compared without regard to
				// case.
				if(poi.getMustSee().equalsIgnoreCase("1")) ivMustSee.setImageResource(R.drawable.mustsee);
				
				gallery = (Gallery) findViewById(R.id.gallery);
				gallery.setSpacing(25);
				// Screens 250 px wide or narrower get no spacing between photos; all others get
				// 25.
				if(scrnWidth<=250)
					gallery.setSpacing(0);
				gallery.setAdapter(new ImageAdapter(this));
				// Tapping a photo opens BigImage with the point id and the tapped position, which
				// indexes the same photo list.
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {					
						Glog.i("POS", String.valueOf(position));
						Intent i = new Intent();
						i.setClassName(context, "com.calririx.navigo.BigImage");
						i.putExtra("POI_ID", poi.getIdPoi());
						i.putExtra("POSITION", position);
						startActivity(i);
					}
				}); 

				// A rating that is empty or not numeric counts as 0. The floor picks the image: 3.7
				// gives 3 and star_all3. Values below 1 or above 5 keep star_all.
				try {
					ocjena = Double.parseDouble(poi.getOcjena());
				} catch (NumberFormatException e) {
					ocjena = 0;
				}
				koliko_zvijezdica = Math.floor(ocjena);
					
				Bitmap bm;
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_all);
				if(koliko_zvijezdica==1)	bm=BitmapFactory.decodeResource(getResources(),R.drawable.star_all1);
				if(koliko_zvijezdica==2)	bm=BitmapFactory.decodeResource(getResources(),R.drawable.star_all2);
				if(koliko_zvijezdica==3)	bm=BitmapFactory.decodeResource(getResources(),R.drawable.star_all3);
				if(koliko_zvijezdica==4)	bm=BitmapFactory.decodeResource(getResources(),R.drawable.star_all4);
				if(koliko_zvijezdica==5)	bm=BitmapFactory.decodeResource(getResources(),R.drawable.star_all5);
				stars.setImageBitmap(bm);

				Glog.i("OCJENA", String.valueOf(ocjena));
				setTitle(poi.getNaziv());
		}
}
	}

	@Override
	public void onClick(View v) {
		Glog.i("click", "click " + v.getId());
		// A builder is made on every click, but it is shown only in the phone cases 603 and 604.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.are_you_sure));	
		
		String url="";
		
		Intent i=new Intent();
		switch (v.getId()) {
		case 100:
			i.setClassName(this.context, "com.calririx.navigo.Review");
			i.putExtra("POI_ID", poi.getIdPoi());
			startActivity(i);
			break;
		case 201:
			i.setClassName(this.context, "com.calririx.navigo.Compass");
			i.putExtra("POI_ID", poi.getIdPoi());
			startActivity(i);
			break;
		case 202:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(poi.getListaVideoLinkova())));			
			break;
		case 203:
			db = new Db(getApplicationContext());
			db.open();
			// The result picks the toast: 1 shows the added message, 0 shows the removed message,
			// and any other value shows nothing.
			int res=db.insertRemoveFavorite(poi.getIdPoi());
			db.close();
			
			if (res==1) Toast.makeText(getApplicationContext(), getResources().getString(R.string.poi_added), Toast.LENGTH_SHORT).show();
			else if(res==0) Toast.makeText(getApplicationContext(), getResources().getString(R.string.poi_removed) , Toast.LENGTH_SHORT).show();
			break;
		case 204:			
			i.setClassName(this.context, "com.calririx.navigo.Share");
			i.putExtra("POI_ID", poi.getIdPoi());
			startActivity(i);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);		
			break;
		case 205:			
			// The flag flips first and the matching size is applied after it, so the first click
			// sets 17 and the second sets 14 again.
			if(normalTextSize)	normalTextSize=false;
			else	normalTextSize=true;
			Glog.i("size", String.valueOf(btnAa.getTextSize()));
			
			
			if(normalTextSize)					
				txtOpis.setTextSize(normal);
			else
				txtOpis.setTextSize(bigger);
			break;
		case 601:
			 url = poi.getURL();
			if (!url.startsWith("http://") && !url.startsWith("https://"))
			   url = "http://" + url;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;
		case 602:
			Intent i1 = new Intent(Intent.ACTION_SEND);
			  i1.setType("text/plain");
			  // EXTRA_EMAIL takes a String array; the chooser lets the user pick the app that
			  // sends the mail.
			  i1.putExtra(Intent.EXTRA_EMAIL, new String[] {poi.getEmail()});
			  startActivity(Intent.createChooser(i1, "E - mail..."));
			  
			break;
		case 603:
			// The message and the tel: URI are stored in fields because the dialog listener runs
			// later and reads dialog_tel from there.
			dialog_body=getResources().getString(R.string.call)+" "+poi.getTelefon();
			dialog_tel="tel:"+poi.getTelefon();
			builder.setMessage(dialog_body)
			.setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener)
			.show();
			break;
		case 604:
			dialog_body=getResources().getString(R.string.call)+" "+poi.getTelefon2();
			dialog_tel="tel:"+poi.getTelefon2();
			builder.setMessage(dialog_body)
			.setPositiveButton(getString(R.string.yes), dialogClickListener)
			.setNegativeButton(getString(R.string.no), dialogClickListener)
			.show();
			break;
		}
	}

	/**
	 * Feeds the gallery from the outer poi's photo list. As an inner class it reads poi, scrnWidth
	 * and the activity's getString directly.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context myContext;

		public ImageAdapter(Context c) {
			myContext = c;
		}

		@Override
		public int getCount() {
			// The count follows the photo list size; getItem and getItemId both return the
			// position itself.
			return poi.getFotografije().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ImageView i = new ImageView(myContext);
			System.out.println("IMAGE JE: "+getString(R.string.picturePath)+poi.getFotografije().get(position).replace(".jpg", "_BIG.jpg"));
			// Loads the "_BIG" file of each photo from the picturePath directory, so "a.jpg"
			// becomes "a_BIG.jpg". A new ImageView is built on every call, and convertView is not
			// reused.
			Bitmap bm = BitmapFactory.decodeFile(getString(R.string.picturePath)+poi.getFotografije().get(position).replace(".jpg", "_BIG.jpg"));
			i.setImageBitmap(bm);
			i.setBackgroundColor(Color.WHITE);
			
			// If the file cannot be decoded, the bitmap is null and the view keeps its default
			// layout params. Otherwise its width is the bitmap width and its height depends on the
			// screen width: above 250 and below 400 gives 180, 250 or less gives 135, and 400 or
			// more gives 225.
			if(bm!=null){
				if(scrnWidth<400 && scrnWidth>250){
					i.setLayoutParams(new Gallery.LayoutParams(bm.getWidth(), 180));
				}
				else if(scrnWidth<=250){
					i.setLayoutParams(new Gallery.LayoutParams(bm.getWidth(), 135));
				}
				else{
					i.setLayoutParams(new Gallery.LayoutParams(bm.getWidth(), 225));
				}
			}
			i.invalidate();

			return i;
		}
		
        /**
         * For example, offset 0 gives 1, and offset 2 or -2 gives 0.25.
         */
        public float getScale(boolean focused, int offset) {
            /* Formula: 1 / (2 ^ offset) */
            return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
        }
	}
	
	/**
	 * Reads dialog_tel, which onClick sets for the chosen phone. Both buttons clear it afterwards.
	 * ACTION_CALL dials the number directly instead of only opening the dialer.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked - call number
	        	Intent iCall = new Intent(Intent.ACTION_CALL
				,Uri.parse(dialog_tel));
	        	 startActivity(iCall);
	        	 dialog_tel="";
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked - close dialog
	        	dialog_tel="";
	        	Glog.i("BUTTON", getString(R.string.no));
	            break;
	        }
	    }
	};
}
