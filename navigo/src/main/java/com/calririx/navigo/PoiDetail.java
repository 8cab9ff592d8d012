/*
 * Shows one point of interest chosen by the POI_ID extra. onCreate looks the record up and fills
 * in the name, category and a description with the address appended. It hides each contact button
 * whose field is empty and picks a star image from the whole part of the rating. The gallery gets
 * its pictures from ImageAdapter, which reads the larger image files under the picturePath
 * resource, and tapping a picture opens BigImage at that position. onCreate gives every button a
 * fixed numeric id so that onClick can switch on it. Phone taps store the number in dialog_tel,
 * and dialogClickListener reads it when the user confirms the call.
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

public class PoiDetail extends Activity implements View.OnClickListener
{
	private Context context;
	private Bundle extras;
	/**
	 * normal and bigger are the two description text sizes, 13 and 17, that the Aa button switches
	 * between.
	 */
	private float scale, normal, bigger;
	private Button btnNav,btnVideo,btnFav,btnAa; 
	private ImageButton btnTel,btnEmail,btnURL,btnTel2,stars;
	private TextView txtNaziv, txtOpis,txtKategorija;
	private ImageView ivMustSee;
	/**
	 * ocjena is the parsed rating and koliko_zvijezdica is its floor, which picks the star image;
	 * for example, 3.7 gives 3.
	 */
	private double ocjena=0;
	private double koliko_zvijezdica=0;
	private Db db;
	private Poi p;
	private Gallery g;
	private int scrnWidth;
	/**
	 * dialog_tel holds "tel:" plus the chosen number from the moment onClick sets it until
	 * dialogClickListener uses it and clears it.
	 */
	private String dialog_body,dialog_tel; 
	private SharedPreferences prefs;
	private RelativeLayout rl;
	/**
	 * This is true while the description uses the normal size, and each tap of btnAa flips it.
	 */
	private boolean normalTextSize=true;
	View.OnTouchListener gestureListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The extras are read first; when they are null the views are still wired up, but no
		// record is loaded and p stays an empty Poi.
		extras=getIntent().getExtras();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		context=getApplicationContext();
		rl = (RelativeLayout) findViewById(R.id.rl);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// On a 3G connection with the check3G preference set to false, only a toast is shown: no
		// view gets content or a listener.
		if(Helper.network3G(getApplicationContext()) && prefs.getBoolean("check3G", true) == false)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The screen width in pixels drives both the gallery spacing and the picture width in
			// ImageAdapter.
			scrnWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			scale = getApplicationContext().getResources().getDisplayMetrics().density;
			txtNaziv=(TextView)findViewById(R.id.txtNaziv);
			txtOpis=(TextView)findViewById(R.id.txtOpis);
			normal=13; bigger=17;
			txtKategorija=(TextView)findViewById(R.id.txtKategorija);
			ivMustSee=(ImageView)findViewById(R.id.ivMustsee);
			stars=(ImageButton)findViewById(R.id.stars);
			// Layout ids are replaced with fixed numbers so onClick can dispatch on constants: 100
			// for the stars, 201–205 for the bottom buttons and 601–604 for the contact buttons.
			stars.setId(100);
			stars.setOnClickListener(this);
			txtNaziv.setTextSize(17);
			txtOpis.setTextSize(normal);
			
			btnNav=(Button)findViewById(R.id.btnNav);
			btnVideo=(Button)findViewById(R.id.btnVideo);
			btnFav=(Button)findViewById(R.id.btnFav);
			btnAa=(Button)findViewById(R.id.btnAa);
			btnURL=(ImageButton)findViewById(R.id.btnURL);
			btnEmail=(ImageButton)findViewById(R.id.btnEmail);
			btnTel=(ImageButton)findViewById(R.id.btnTel);
			btnTel2=(ImageButton)findViewById(R.id.btnTel2);
			btnURL.setId(601);
			btnEmail.setId(602);
			btnTel.setId(603);
			btnTel2.setId(604);
			
			Display display = getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();
			// The navigate button is tinted by multiplying with opaque green, and each of the four
			// bottom buttons gets a quarter of the display width; for example, 120 px on a 480 px
			// screen.
			btnNav.getBackground().setColorFilter(0xff00ff55, PorterDuff.Mode.MULTIPLY);
			btnNav.setWidth(width/4);
			btnVideo.setWidth(width/4);
			btnFav.setWidth(width/4);
			btnAa.setWidth(width/4);
			btnNav.setId(201);
			btnVideo.setId(202);
			btnFav.setId(203);
			btnAa.setId(205);
			btnNav.setOnClickListener(this);
			btnVideo.setOnClickListener(this);
			btnFav.setOnClickListener(this);
			btnAa.setOnClickListener(this);
			
			// p starts as an empty Poi so that the adapter and click handlers always have an
			// object.
			p=new Poi();
			if (extras != null) 
			{
				db=new Db(getApplicationContext());
				db.open();
				// POI_ID is cast to String, and the record is read and the connection closed right
				// away, so everything afterwards uses only the in-memory p.
				p=db.getPoi((String) extras.get("POI_ID"));
				db.close();
				
				System.out.println("Ime točke: "+p.getNaziv());
				for (int i = 0; i < p.getFotografije().size(); i++) 
				{
					System.out.println("Ime slike"+i+":"+p.getFotografije().get(i));
				}
				Glog.i("VIDEO list:",p.getListaVideoLinkova());
				// The video button is hidden when the link list is null or empty, because case 202
				// parses that string directly as a URI.
				if (p.getListaVideoLinkova()==null||p.getListaVideoLinkova().equalsIgnoreCase("")) 
				{
					btnVideo.setVisibility(View.GONE);
				}
				txtNaziv.setText(p.getNaziv());
				txtKategorija.setText(p.getKat());
				// In the stored description "###" marks a line break. After a blank line come the
				// address, then city and postal code, then country, each on its own line.
				String opis=p.getOpis().replaceAll("###", "\n");
				String kontakt_opis="\n"+"\n"+p.getAdresa()+"\n"+p.getGrad()+" "+p.getPostanskiBroj()+"\n"+p.getDrzava()+"\n"+"\n";
				opis+=kontakt_opis;
				txtOpis.setText(opis);
				// Each contact button gets a listener only when its field is non-empty; otherwise
				// it is hidden, so ids 601–604 are never clicked for missing data.
				if (p.getTelefon().equals(""))
				{
					btnTel.setVisibility(View.GONE);
				} 
				else btnTel.setOnClickListener(this);
				
				if (p.getTelefon2().equals("")) 
				{
					btnTel2.setVisibility(View.GONE);
				}
				else btnTel2.setOnClickListener(this);
				
				if (p.getURL().equals("")) 
				{
					btnURL.setVisibility(View.GONE);
				}
				else btnURL.setOnClickListener(this);
				
				if (p.getEmail().equals("")) 
				{
					btnEmail.setVisibility(View.GONE);
				}
				else btnEmail.setOnClickListener(this);
				
				// Linkify runs after the address is appended, so web addresses, e-mails, phone
				// numbers and map addresses in the combined text all become links.
				Linkify.addLinks(txtOpis, Linkify.ALL);
				
				// The must-see image appears only when the flag is the string "1".
				if (p.getMustSee().equalsIgnoreCase("1")) 
				{
					ivMustSee.setImageResource(R.drawable.mustsee);
				}
				
				g =(Gallery) findViewById(R.id.gallery);
				// Spacing is a fifteenth of the screen width; for example, 32 px on a 480 px
				// screen.
				g.setSpacing(scrnWidth/15);
				g.setAdapter(new ImageAdapter(this));
				g.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					public void onItemClick(AdapterView parent, View v, int position, long id)
					{
						// The position sent as POSITION is the same index into getFotografije that
						// ImageAdapter uses for the picture.
						Glog.i("POS",""+position);
						Intent i=new Intent();
						i.setClassName(context, "com.calririx.navigo.BigImage");
						i.putExtra("POI_ID", p.getIdPoi());
						i.putExtra("POSITION", position);
						startActivity(i);
					}
				});
				
				// parseDouble throws NumberFormatException if the rating is not numeric.
				ocjena = Double.parseDouble(p.getOcjena());
				koliko_zvijezdica = Math.floor(ocjena);
				// star_all is the default image and stays for any floor outside 1–5, such as 0; a
				// rating of 4.9 floors to 4 and picks star_all4.
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_all);
				
				if(koliko_zvijezdica == 1)
				{
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_all1);
				}
				if(koliko_zvijezdica == 2)
				{
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_all2);
				}
				if(koliko_zvijezdica == 3)
				{
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_all3);
				}
				if(koliko_zvijezdica == 4)
				{
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_all4);
				}
				if(koliko_zvijezdica == 5)
				{
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.star_all5);
				}
				stars.setImageBitmap(bm);
				
				// The rating stars are hidden when the app_name resource equals one fixed value.
				if(getResources().getString(R.string.app_name).equals("Međimurje"))
				{
					stars.setVisibility(View.GONE);
				}
				
				Glog.i("OCJENA", ""+ocjena);
				
				setTitle(p.getNaziv());
			}
		}
	
	}
	
    /**
     * Supplies one ImageView per photo of p. When a bitmap loads, the view is four fifths of the
     * screen wide and its height follows the bitmap's aspect ratio.
     */
    public class ImageAdapter extends BaseAdapter 
    {
		private Context myContext;
		
		public ImageAdapter(Context c) 
		{
			myContext = c;
		}

		/**
		 * The count is read from p on every call, so it follows the photo list of the loaded
		 * record.
		 */
		public int getCount() 
		{return p.getFotografije().size();
		}

		/**
		 * Both the item and the id are simply the position.
		 */
		public Object getItem(int position) 
		{return position;
		}

		public long getItemId(int position) 
		{return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView i = new ImageView(myContext);
			String s=""; 
			
			s+=getString(R.string.picturePath);
			// The path is picturePath plus the photo name with ".jpg" replaced by "_BIG.jpg", the
			// larger copy that PoiList downloads.
			Bitmap bm = BitmapFactory.decodeFile(s+p.getFotografije().get(position).replace(".jpg", "_BIG.jpg"));
	        i.setImageBitmap(bm);
	        i.setBackgroundColor(Color.TRANSPARENT);
	        
	        // decodeFile returns null when the file is missing or cannot be decoded; the view then
	        // keeps its default layout and shows no image.
	        if(null != bm)
	        {
		        // For example, a 640×480 bitmap on a 480 px screen gives a ratio of 1.333, a width
		        // of 480 − 96 = 384 and a height of 288.
		        float aspectRatio = ((float) bm.getWidth())/bm.getHeight();
		        float widt = (float) (scrnWidth - (scrnWidth/5));
		        float heig = widt / aspectRatio;
		        int width = Math.round (widt);
		        int height = Math.round (heig);
		       
		        i.setLayoutParams (new Gallery.LayoutParams(width, height));
	        }
	        i.invalidate();
	        
			return i;
		}

		/**
		 * Halves with each step away from the centre: offset 0 gives 1, ±1 gives 0.5 and ±2 gives
		 * 0.25.
		 */
		public float getScale(boolean focused, int offset) 
		{
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	    }
    }
    
	/**
	 * Dispatches on the numeric ids set in onCreate. A dialog builder is made on every click, but
	 * it is shown only for the phone cases 603 and 604.
	 */
	public void onClick(View v) 
	{
		Glog.i("click","click "+v.getId());
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.are_you_sure));	
    	
		Intent i = new Intent();
		
		switch (v.getId()) 
		{
			case 100:
				i.setClassName(context, "com.calririx.navigo.Review");
				i.putExtra("POI_ID", p.getIdPoi());
				startActivity(i);
				break;
	
			case 201:
				i.setClassName(context, "com.calririx.navigo.Compass");
				i.putExtra("POI_ID", p.getIdPoi());
				startActivity(i);
				break;
				
			case 202:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p.getListaVideoLinkova())));
				break;	
				
			case 203:
				db = new Db(getApplicationContext());
				db.open();
				// A result of 1 shows the "added" toast and 0 shows the "removed" toast; any other
				// value shows nothing.
				int res=db.insertRemoveFavorite(p.getIdPoi());
				db.close();
				if (res==1)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.poi_added), Toast.LENGTH_SHORT).show();
				}
				else if (res==0)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.poi_removed), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 204:
				i.setClassName(context, "com.calririx.navigo.Share");
				i.putExtra("POI_ID", p.getIdPoi());
				startActivity(i);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
				
			case 205:
				// Each tap flips the flag, so the description size alternates 13, 17, 13 and so
				// on.
				if (normalTextSize) normalTextSize=false;
				else normalTextSize=true;
				Glog.i("size",""+btnAa.getTextSize());
				if (normalTextSize) txtOpis.setTextSize(normal);
				else txtOpis.setTextSize(bigger);
				break;
				
			case 601:
				String url=p.getURL();
				if (!url.startsWith("http://") && !url.startsWith("https://")) 
				{
					url = "http://" + url;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				break;	
				
			case 602:
				Intent i1 = new Intent(Intent.ACTION_SEND);
				i1.setType("text/plain");
				// EXTRA_EMAIL takes an array, so the single address is wrapped; the chooser lets
				// the user pick the sending app.
				i1.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ p.getEmail() });
				startActivity(Intent.createChooser(i1, "E - mail..."));
				break;
				
			case 603:
	
				dialog_body=getResources().getString(R.string.call)+" "+p.getTelefon();
				// The number is kept in a field because the dialog listener runs later and reads
				// nothing else.
				dialog_tel="tel:"+p.getTelefon();
		        builder.setMessage(dialog_body)
		        	.setPositiveButton(getString(R.string.yes), dialogClickListener)
				    .setNegativeButton(getString(R.string.no), dialogClickListener)
				    .show();
		        
				break;
				
			case 604:
				
				dialog_body=getResources().getString(R.string.call)+" "+p.getTelefon2();
				dialog_tel="tel:"+p.getTelefon2();
		        builder.setMessage(dialog_body)
		        	.setPositiveButton(getString(R.string.yes), dialogClickListener)
				    .setNegativeButton(getString(R.string.no), dialogClickListener)
				    .show();
		        
				break;
		}
    }
	
	/**
	 * Both phone dialogs share this listener. Confirming starts ACTION_CALL, which places the call
	 * directly and needs the CALL_PHONE permission; either choice clears dialog_tel.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					//Yes button clicked
		        	Intent iCall = new Intent(Intent.ACTION_CALL);
		        	iCall.setData(Uri.parse(dialog_tel));
					startActivity(iCall);
					dialog_tel="";
					break;
	
				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					Glog.i("BUTTON",getString(R.string.no));	
					dialog_tel="";
					break;
			}
		}
    };
    
}
