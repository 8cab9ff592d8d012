/*
 * Shows one point of interest that the Db loads by the POI_ID extra. It fills text views with
 * name, fax value, address and a linkified description, shows a must-see badge and an image
 * gallery, and offers buttons for compass, video, text size, web, e-mail and two phone numbers.
 * onCreate sets p, context and the views that onClick, the gallery listener and ImageAdapter later
 * read, so all those paths need onCreate to have taken its full branch. onClick dispatches on
 * numeric ids that onCreate assigns with setId. The two phone buttons go through a confirmation
 * dialog whose listener reads the number stored in dialog_tel.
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

public class NewsDetail extends Activity implements View.OnClickListener{

	private Button btnNav, btnAa, btnVideo;
	private ImageButton btnEmail, btnTel, btnTel2, btnURL;
	private Context context;
	private Db db;
	private Poi p;
	private RelativeLayout rl;
	private TextView  txtNaziv, txtKategorija, txtOpis, txtLocation;
	private ImageView ivMustSee;
	private double ocjena = 0, koliko_zvijezdica = 0;
	private Bundle extras;
	private Gallery g;
	private boolean normalTextSize = true;
	private float normal, bigger;
	private SharedPreferences prefs;	
	private String dialog_body, dialog_tel;
	private int scrnWidth;
	private float scale;
	View.OnTouchListener gestureListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate; without extras they stay null, and no POI is
		// loaded below.
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		
		context = getApplicationContext();
		rl = (RelativeLayout) findViewById(R.id.rl);
		
		// dohvatiti sistem preferences da vidimo da li zelimo da koristimo mobilni internet
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
		// provjeriti da je mobile uključen
		// provjeriti da je opcija za korištenjem mobilnog interneta isključena
		if (Helper.network3G (getApplicationContext()) == true && this.prefs.getBoolean("check3G", true) == false){
			// With mobile data in use and check3G off, only this toast appears: no views are
			// looked up, no listeners are set and p stays null.
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}
		else{
		
			// The pixel width decides the gallery item height in ImageAdapter.
			scrnWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			scale = getApplicationContext().getResources().getDisplayMetrics().density;
			
			// Find the views
			txtNaziv = (TextView) findViewById (R.id.txtNaziv);
			txtOpis = (TextView) findViewById (R.id.txtOpis);
			// Description sizes in sp for the text-size button: 13 in the normal state and 17 when
			// enlarged.
			normal = 13;
			bigger = 17;
			txtKategorija = (TextView) findViewById (R.id.txtKategorija);
			txtLocation = (TextView) findViewById (R.id.txtLocation);
			ivMustSee = (ImageView) findViewById(R.id.ivMustsee);
			txtNaziv.setTextSize(22); txtNaziv.setTextColor(getResources().getColor(R.color.blue_bih_default));
			txtOpis.setTextSize(normal);
			txtKategorija.setTextSize(17); txtKategorija.setTextColor(Color.BLACK);
			
			btnNav = (Button) findViewById (R.id.btnNav);
			btnVideo = (Button) findViewById (R.id.btnVideo);
			btnAa = (Button) findViewById (R.id.btnAa);
			btnURL = (ImageButton) findViewById (R.id.btnURL);
			btnEmail = (ImageButton) findViewById (R.id.btnEmail);
			btnTel = (ImageButton) findViewById (R.id.btnTel);
			btnTel2 = (ImageButton) findViewById (R.id.btnTel2);
			
			// Ids are replaced with fixed numbers because onClick switches on v.getId(); 601 to
			// 604 select browser, e-mail and the two phone calls.
			btnURL.setId(601);
			btnEmail.setId(602);
			btnTel.setId(603);
			btnTel2.setId(604);
			
			final Display display = getWindowManager().getDefaultDisplay(); 
			// Each of the three bottom buttons gets a third of the display width, e.g. 480 px
			// gives 160 px each.
			final int width = display.getWidth();  // deprecated
			
			btnNav.getBackground().setColorFilter(0xff00ff55, android.graphics.PorterDuff.Mode.MULTIPLY);
			
			btnNav.setWidth(width/3);
			btnVideo.setWidth(width/3);
			btnAa.setWidth(width/3);
			
			// In onClick, 201 opens the compass screen, 202 the video link and 205 toggles the
			// description size.
			btnNav.setId(201);
			btnVideo.setId(202);
			
			btnAa.setId(205);
			
			btnNav.setOnClickListener(this);
			btnVideo.setOnClickListener(this);
			btnAa.setOnClickListener(this);
			
			// Keeps p non-null when no extras arrived.
			p = new Poi();
			
			if (extras != null){
				// doshvatiti details
				db = new Db (getApplicationContext());
				// The database is open only for this single lookup and is closed before any view
				// work.
				db.open();
				
				// POI_ID must be a String extra; the returned Poi feeds every view and handler
				// below.
				p = db.getPoi((String) extras.get("POI_ID"));
				
				db.close();
				
				Glog.i("VIDEO list:", p.getListaVideoLinkova() );
				// The video button is hidden for a null or empty link list, so case 202 in onClick
				// only runs with a non-empty value.
				if ( p.getListaVideoLinkova() == null || p.getListaVideoLinkova().equalsIgnoreCase("") ){
					btnVideo.setVisibility(View.GONE);
				}
				
				txtNaziv.setText(p.getNaziv());
				txtKategorija.setText(p.getFax());
				txtLocation.setText(p.getAdresa());
				
				// Stored descriptions mark line breaks with ###, e.g. "A###B" becomes A and B on
				// separate lines.
				String opis = p.getOpis().replaceAll("###", "\n");
				
				txtOpis.setText(opis);
				
				// BUTTONS
				if (p.getTelefon().equals("")){
					btnTel.setVisibility(View.GONE);
				}
				else{
					btnTel.setOnClickListener(this);
				}
				// Each contact button is hidden when its field is empty and gets this activity as
				// listener only otherwise, so onClick sees ids 601 to 604 only for present values;
				// these equals calls need the getters to return non-null strings.
				if (p.getTelefon2().equals("")){
					btnTel2.setVisibility(View.GONE);
				}else{
					btnTel2.setOnClickListener(this);
				}
				if (p.getURL().equals("")){
					btnURL.setVisibility(View.GONE);
				}else{
					btnURL.setOnClickListener(this);
				}
				if (p.getEmail().equals("")){
					btnEmail.setVisibility(View.GONE);
				}else{
					btnEmail.setOnClickListener(this);
				}
				
				// Linkify
				Linkify.addLinks(txtOpis, Linkify.ALL);
				
				// The badge is set only for a must-see value of "1", ignoring case; otherwise the
				// layout's own image stays.
				if (p.getMustSee().equalsIgnoreCase("1")){
					ivMustSee.setImageResource(R.drawable.mustsee);
				}
				
				g = (Gallery) findViewById(R.id.gallery);
				g.setSpacing(25);
				
				// ImageAdapter reads p, so p has to be loaded before the gallery requests items.
				g.setAdapter(new ImageAdapter(this));
				
				// set a click listener to they gallery
		        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView parent, View v, int position, long id) {
		                Glog.i("POS", position+ "");
		                
		                Intent i = new Intent();
		                // Passes the POI id and the tapped gallery index to the BigImage activity,
		                // addressed by class name in the navigo package.
		                i.setClassName(context, "com.calririx.navigo.BigImage");
						i.putExtra("POI_ID", p.getIdPoi());
						i.putExtra("POSITION", position);
		                startActivity(i);
		            }
		        });
				
				// An empty or non-numeric rating counts as 0. For example, "3.7" gives ocjena 3.7
				// and koliko_zvijezdica 3.0.
				try {
					ocjena = Double.parseDouble(p.getOcjena());
				} catch (NumberFormatException e) {
					ocjena = 0;
				}
				koliko_zvijezdica = Math.floor(ocjena);
				Glog.i("OCJENA", ocjena + "");
				// The window title becomes the POI name; this step is reached only when extras are
				// present.
				setTitle(p.getNaziv());
			}
		}
	}
	
	/**
	 * Gallery adapter that reads photo names from the enclosing activity's p and builds a new
	 * ImageView for each request, ignoring convertView, showing the _BIG copy of the file under
	 * picturePath.
	 */
	public class ImageAdapter extends BaseAdapter {
        private Context myContext;

        public ImageAdapter(Context c) {
            myContext = c;
        }

        public int getCount() {
        	
            // One gallery item for each photo name stored on p.
            return p.getFotografije().size();
        }

        /**
         * Items are identified by position alone; no photo object is returned.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(myContext);
            // Loads the large copy from local storage, e.g. "a.jpg" becomes picturePath +
            // "a_BIG.jpg"; decodeFile returns null when the file cannot be decoded.
            Bitmap bm = BitmapFactory.decodeFile(getString(R.string.picturePath) + p.getFotografije().get(position).replace(".jpg", "_BIG.jpg"));
            
            i.setImageBitmap(bm);
            i.setBackgroundColor(Color.WHITE);
            
            // Layout params are set only for a decoded bitmap. Width follows the bitmap, and
            // height is 180 px when the screen is under 400 px wide and 225 px otherwise, e.g. 320
            // px gives 180.
            if ( bm!=null ){
				if( scrnWidth < 400){ 
					i.setLayoutParams(new Gallery.LayoutParams(bm.getWidth(), 180));
				}else{
					i.setLayoutParams(new Gallery.LayoutParams(bm.getWidth(), 225));
				}
			}
	    	i.invalidate();
	    	
            return i;
            
        }
        
	    /**
	     * Halves for each step away from the centre: offset 0 gives 1, offset -2 gives 0.25.
	     */
	    public float getScale(boolean focused, int offset) {
	        /* Formula: 1 / (2 ^ offset) */
	        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	    }
    }
	
	/**
	 * Dispatches on the ids set in onCreate; the dialog builder is created on every click but
	 * shown only in the two phone cases.
	 */
	public void onClick(View v) {
		Glog.i("click", "click " + v.getId());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.are_you_sure));
		
		Intent i = new Intent();
		switch(v.getId()){
			
			case 100: // Review
				i.setClassName(context, "com.calririx.navigo.Review");
				i.putExtra("POI_ID", p.getIdPoi());
				
				startActivity(i);
				break;
				
			// Opens the compass screen by class name with this POI's id.
			case 201: // COMPASS
				i.setClassName(context, "com.calririx.navigo.Compass");
				i.putExtra("POI_ID", p.getIdPoi());
				
				startActivity(i);
				break;
				
			// The whole link list goes to Uri.parse, so it has to hold one URL that a viewer can
			// open.
			case 202: // video
				startActivity( new Intent (Intent.ACTION_VIEW , Uri.parse(p.getListaVideoLinkova())));
				break;
			
			case 203: // favorites
				db = new Db(getApplicationContext());
				db.open();
				
				// A result of 1 shows the added message and 0 the removed message; any other value
				// shows nothing.
				final int res = db.insertRemoveFavorite( p.getIdPoi() );
				
				db.close();
				
				if (res == 1){
					Toast.makeText(getApplicationContext(),  getResources().getString(R.string.poi_added), Toast.LENGTH_SHORT).show();
				}else if (res == 0){
					Toast.makeText(getApplicationContext(),  getResources().getString(R.string.poi_removed), Toast.LENGTH_SHORT).show();					
				}
				
				break;
				
			case 204:
        		i.setClassName(context, "com.calririx.navigo.Share");
				i.putExtra("POI_ID", p.getIdPoi());
				
				startActivity(i);
				// The push-up animation takes effect for this transition because it is set right
				// after startActivity.
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
				
			case 205:
				// resize text
				if(normalTextSize == true)
				 normalTextSize = false;
				else
				 normalTextSize = true;
				
				Glog.i("size", btnAa.getTextSize()+ "");
				
				// The description is 13 sp in the normal state and 17 sp after an odd number of
				// presses.
				if(normalTextSize == true){
					txtOpis.setTextSize(normal);
				}else{
					txtOpis.setTextSize(bigger);
				}
				break;
				
			case 601: // browser
				String url = p.getURL();
				
				if (!url.startsWith("http://") && !url.startsWith("https://")){
					url = "http://" + url;
				}
				
				startActivity ( new Intent (Intent.ACTION_VIEW, Uri.parse(url)));
				break;
				
			case 602: // EMAIL
				// open email client
				Intent email = new Intent(Intent.ACTION_SEND);
				// Only the recipient is filled in; the chooser lets the user pick the mail app.
				email.setType("text/plain");
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{p.getEmail()});
				startActivity(Intent.createChooser(email, "E - mail..."));
				break;
				
			case 603: // Ask for call
				// Message and number go into fields because the shared dialog listener reads
				// dialog_tel once a button is pressed.
				dialog_body = getResources().getString(R.string.call) + " " + p.getTelefon();
				dialog_tel = "tel:" + p.getTelefon();
				
				builder.setMessage(dialog_body)
			    .setPositiveButton(getString(R.string.yes), dialogClickListener)
			    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
				
				break;
				
			case 604: // Ask for call
				// Same flow as 603, for the second number.
				dialog_body = getResources().getString(R.string.call) + " " + p.getTelefon2();
				dialog_tel = "tel:" + p.getTelefon2();
				
				builder.setMessage(dialog_body)
			    .setPositiveButton(getString(R.string.yes), dialogClickListener)
			    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
				
				break;
				
		}
	}
	
	/**
	 * Shared by both phone dialogs; it needs dialog_tel to have been set just before the dialog
	 * was shown, and it clears the field after either button.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //call
	        	Intent callIntent = new Intent(Intent.ACTION_CALL);
	        	// ACTION_CALL dials directly without the dialer screen, which Android allows only
	        	// with the CALL_PHONE permission.
	        	callIntent.setData(Uri.parse(dialog_tel));
	        	startActivity(callIntent);
	        	dialog_tel = "";
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            Glog.i("BUTTON", getString(R.string.no));
	        	dialog_tel = "";
	            break;
	        }
	    }
	};
	

}
