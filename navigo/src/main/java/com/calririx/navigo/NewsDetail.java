/*
 * Shows one Poi, looked up by the POI_ID extra, as a screen of text, contact buttons, a photo
 * gallery and a font-size toggle. onCreate fills the views and wires the buttons to the single
 * onClick, which dispatches on numeric ids set in code rather than on layout ids. The two phone
 * buttons share state with dialogClickListener through dialog_body and dialog_tel: onClick writes
 * the number, and the dialog's listener reads and clears it once the user answers. ImageAdapter
 * feeds the gallery from the same Poi's photo list, loading the _BIG variant of each file from the
 * picturePath folder.
 */
package com.calririx.navigo;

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

public class NewsDetail extends Activity implements View.OnClickListener {

	private Db db;
	private Bundle extras;
	private TextView txtNaziv;
	private TextView txtKategorija;
	private TextView txtLocation;
	private TextView txtOpis;
	private Poi p;
	/**
	 * ocjena holds the parsed rating and koliko_zvijezdica its whole part, so 3.7 gives 3.0.
	 */
	private double ocjena = 0.0;
	private double koliko_zvijezdica = 0.0;
	private Button btnNav;
	private Button btnVideo;
	private Button btnAa;
	private Gallery g;
	private ImageButton btnEmail;
	private ImageButton btnURL;
	private ImageButton btnTel;
	private ImageButton btnTel2;
	private ImageView ivMustSee;
	private RelativeLayout rl;
	private Context context;
	
	private SharedPreferences prefs;
	
	View.OnTouchListener gestureListener;
	
	private float scale;
	
	private int scrnWidth;
	/**
	 * These are the two sizes the btnAa toggle switches txtOpis between, set to 13 and 17 in
	 * onCreate.
	 */
	private float normal;
	private float bigger;
	/**
	 * True while txtOpis uses normal, and flipped by each btnAa click.
	 */
	private boolean normalTextSize = true;
	
    /**
     * Set by onClick for the phone buttons and read later by dialogClickListener; dialog_tel is
     * cleared after either answer.
     */
    private String dialog_body, dialog_tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		context = getApplicationContext();

		rl = (RelativeLayout) findViewById(R.id.rl);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// When Helper.network3G reports true and the check3G preference is false, the toast shows
		// and onCreate returns before any view is bound or any Poi loaded, so the layout stays
		// empty.
		if ( Helper.network3G(getApplicationContext()) && !(prefs.getBoolean("check3G", true))) {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT);
			toast.show();
			return;
		}		

		// scrnWidth sets the gallery spacing and the image width in ImageAdapter.
		scrnWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		scale = getApplicationContext().getResources().getDisplayMetrics().density;
		
		txtNaziv = (TextView) findViewById(R.id.txtNaziv);
		txtOpis = (TextView) findViewById(R.id.txtOpis);
		normal = 13.0f;
		bigger = 17.0f;
		txtKategorija = (TextView) findViewById(R.id.txtKategorija);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		ivMustSee = (ImageView) findViewById(R.id.ivMustsee);
		txtNaziv.setTextSize(22);
		txtOpis.setTextSize(normal);
		txtKategorija.setTextSize(17);
		btnNav = (Button) findViewById(R.id.btnNav);
		btnVideo = (Button) findViewById(R.id.btnVideo);
		btnAa = (Button) findViewById(R.id.btnAa);
		btnURL = (ImageButton) findViewById(R.id.btnURL);
		btnEmail = (ImageButton) findViewById(R.id.btnEmail);
		btnTel = (ImageButton) findViewById(R.id.btnTel);
		btnTel2 = (ImageButton) findViewById(R.id.btnTel2);
		
		// Replacing the layout ids with fixed numbers lets onClick switch on literals, so these
		// four must match cases 601 to 604 there.
		btnURL.setId(601);
		btnEmail.setId(602);
		btnTel.setId(603);
		btnTel2.setId(604);
		
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		
		// Tints the navigation button's background with a multiply color filter.
		btnNav.getBackground().setColorFilter(0xFF00FF55, PorterDuff.Mode.MULTIPLY);
		
		// Each of the three buttons gets a third of the display width, so 480 pixels gives 160
		// each.
		btnNav.setWidth(width/3);
		btnVideo.setWidth(width/3);
		btnAa.setWidth(width/3);
		
		// These must match cases 201, 202 and 205 in onClick.
		btnNav.setId(201);
		btnVideo.setId(202);
		btnAa.setId(205);

		btnNav.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnAa.setOnClickListener(this);
		
		// Without extras this empty Poi stays, and none of the fields, gallery or contact
		// listeners are set.
		p = new Poi();
		if (extras != null) {
			db = new Db(this.getApplicationContext());
			db.open();
			p = db.getPoi((String) extras.get("POI_ID"));
			db.close();
			 
			Glog.i("VIDEO list:", p.getListaVideoLinkova() );
			// The video button is hidden when the link list is null or empty; otherwise onClick
			// opens the whole string as one URI.
			if ( p.getListaVideoLinkova() == null || p.getListaVideoLinkova().equalsIgnoreCase("") ) {
				btnVideo.setVisibility(View.GONE);
			}

			txtNaziv.setText(p.getNaziv());
			txtKategorija.setText(p.getFax());
			txtLocation.setText(p.getAdresa());
			// "###" marks line breaks in the stored description.
			String opis = p.getOpis().replaceAll("###","\n");;
			txtOpis.setText(opis);
			
			// Each contact button is either hidden when its value is empty or given the click
			// listener, so onClick only receives ids of buttons that have data.
			if ( p.getTelefon().equals("") )
				btnTel.setVisibility(View.GONE);
			else
				btnTel.setOnClickListener(this);
			
			if ( p.getTelefon2().equals("") )
				btnTel2.setVisibility(View.GONE);
			else
				btnTel2.setOnClickListener(this);
			
			if ( p.getURL().equals("") )
				btnURL.setVisibility(View.GONE);
			else
				btnURL.setOnClickListener(this);

			if ( p.getEmail().equals("") )
				btnEmail.setVisibility(View.GONE);
			else
				btnEmail.setOnClickListener(this);

			// Runs after setText so that links, numbers and addresses in the description already
			// set become clickable.
			Linkify.addLinks(txtOpis, Linkify.ALL);
			
			// Only the value "1", in any case, shows the must-see image.
			if ( p.getMustSee().equalsIgnoreCase("1") )
				ivMustSee.setImageResource(R.drawable.mustsee);
			
			g = (Gallery) findViewById(R.id.gallery);
			// Spacing is a fifteenth of the screen width by integer division, so 480 gives 32
			// pixels.
			g.setSpacing(scrnWidth/15);
			g.setAdapter(new ImageAdapter(this));
				g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				   // Opens BigImage with the Poi id and the tapped index, so that screen can pick
				   // the same photo.
				   public void onItemClick(AdapterView parent, View v, int position, long id) {
				     Glog.i("POS",position+"");
				     Intent i = new Intent();
						i.setClassName(context, 
								"com.calririx.navigo.BigImage");
						
						i.putExtra("POI_ID", p.getIdPoi());
						i.putExtra("POSITION", position);

						startActivity(i);
				   }
				});

			// Throws NumberFormatException if the rating text is not a number; floor keeps only
			// whole stars, so 4.5 gives 4.0.
			ocjena = Double.parseDouble(p.getOcjena());
			koliko_zvijezdica = Math.floor(ocjena);

			
			Glog.i("OCJENA", ocjena+"");

			setTitle(p.getNaziv());
		}

		

	}


	/**
	 * Dispatches on the ids set in onCreate; the builder is created on every click but shown only
	 * for the phone ids 603 and 604.
	 */
	@Override
	public void onClick(View v) {
		Glog.i("click", "click " + v.getId());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( getResources().getString(R.string.are_you_sure) );

		Intent i = new Intent();

		switch (v.getId()) {
		

		case (100):
			i.setClassName(context, "com.calririx.navigo.Review");
			i.putExtra("POI_ID", p.getIdPoi());

			startActivity(i);
			break;
		case (201):
			i.setClassName(context, "com.calririx.navigo.Compass");
			i.putExtra("POI_ID", p.getIdPoi());

			startActivity(i);
			break;

		case (202):
			// Hands the video link string to whatever app handles ACTION_VIEW for that URI.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p.getListaVideoLinkova())));
			break;
			
		case 601:
			String url = p.getURL();
			if ( !url.startsWith("http://") && !url.startsWith("https://") )
				url = "http://" + url; 
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );
			
			startActivity(browserIntent);

			break;
			
		case 602:
			// Sends a plain-text message with only the recipient filled in, through a chooser
			// titled "E - mail...".
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.setType("text/plain");
			String aEmailList[] = { p.getEmail() };
			email.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			startActivity(Intent.createChooser(email, "E - mail..."));
			break;

		case 603:
			// The prompt and the tel: URI go into fields because the dialog listener runs later,
			// after onClick has returned.
			dialog_body = getResources().getString(R.string.call) + " " + p.getTelefon();
			dialog_tel = "tel:"+p.getTelefon();
			builder.setMessage(dialog_body)
			.setPositiveButton(getString(R.string.yes), dialogClickListener)
	        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
			
			break;
			
		case 604:
			dialog_body = getResources().getString(R.string.call) + " " + p.getTelefon2();
			dialog_tel = "tel:"+p.getTelefon2();
			builder.setMessage(dialog_body)
			.setPositiveButton(getString(R.string.yes), dialogClickListener)
	        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
			
			break;	

		case 203:

			db = new Db(this.getApplicationContext());
			db.open();
			
			// The result picks the toast: 1 shows poi_added, 0 shows poi_removed, and any other
			// value shows nothing.
			int res = db.insertRemoveFavorite(p.getIdPoi());
	
			db.close();
			
			if ( res == 1 )
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.poi_added), Toast.LENGTH_SHORT).show();
			else if ( res == 0 )
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.poi_removed), Toast.LENGTH_SHORT).show();
			
			break;
		case 204:
			i.setClassName(context, "com.calririx.navigo.Share");
			i.putExtra("POI_ID", p.getIdPoi());

			startActivity(i);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
			
		case 205:
			
			// Flips the flag and then applies the matching size, so each click alternates between
			// 13 and 17.
			if (normalTextSize == true )
				normalTextSize = false;
			else
				normalTextSize = true;
			Glog.i("size", btnAa.getTextSize()+"");

			if ( normalTextSize == true )
				txtOpis.setTextSize(normal);
			else
				txtOpis.setTextSize(bigger);
			break;

		}
	}
	
	/**
	 * On yes it starts ACTION_CALL with dialog_tel, which places the call directly rather than
	 * opening the dialer and needs the CALL_PHONE permission; on no it only clears the number.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse(dialog_tel));
				startActivity(callIntent);
				
				// Cleared so a stale number is not kept after the dialog closes.
				dialog_tel = "";
	        	
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	        	dialog_tel = "";
	        	Glog.i("BUTTON", getString(R.string.no));
	            break;
	        }
	    }
	};
	
	
	/**
	 * Gallery adapter with one item per entry in the Poi's photo list; the item and its id are
	 * both the position.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context myContext;

	    public ImageAdapter(Context c) {
	        myContext = c;
	    }

	    public int getCount() {
	        return p.getFotografije().size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	

	        // A new ImageView is built on every call and convertView is ignored, so each scroll
	        // decodes the bitmap again.
	        ImageView i = new ImageView(myContext);
	        
			String s = getString(R.string.picturePath);
			
			// The path is picturePath plus the photo name with ".jpg" replaced by "_BIG.jpg", so
			// a.jpg becomes a_BIG.jpg; decodeFile returns null when the file is missing.
			Bitmap bm = BitmapFactory.decodeFile(s+p.getFotografije().get(position).replace(".jpg", "_BIG.jpg"));
			
	        i.setImageBitmap(bm);

	        i.setBackgroundColor(Color.TRANSPARENT);	 
	        
			// Width is four fifths of the screen and height keeps the bitmap's aspect ratio, so a
			// 480 screen and a 640x480 bitmap give 384 by 288; a null bitmap keeps the default
			// layout params.
			if (bm != null ) {
				float ratio = (float)bm.getWidth()/(float)bm.getHeight();
				float widt = scrnWidth - (scrnWidth/5); 
				float heig = widt / ratio;
				
				int round = Math.round(widt);
				int round2 = Math.round(heig);

			
				i.setLayoutParams(new Gallery.LayoutParams(round, round2));
			}
			
			i.invalidate();
	         
	        return i;
	    }
	    
	    /**
	     * Halves the scale for each step away from the center, so offset 0 gives 1 and offset 2
	     * gives 0.25.
	     */
	    public float getScale(boolean focused, int offset) {
            /* Formula: 1 / (2 ^ |offset|) */
            return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }

	}

}
