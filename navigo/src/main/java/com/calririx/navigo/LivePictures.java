package com.calririx.navigo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.ScrollView;
import android.widget.Toast;

public class LivePictures extends Activity {
	
	private ScrollView svLivePic;
	private Display display;
	private Handler handler;
	ProgressDialog pd;
	
	
	/**
	 * Runs on a background thread: saves four images as hak_1 to hak_4 under picturePath, where
	 * LivePicturesView reads them; the dialog is dismissed and the view redrawn through the handler
	 * so it happens on the UI thread.
	 */
	private Runnable getPics = new Runnable() {
		@Override
		public void run() {
			ImageManager im=new ImageManager(getResources().getString(R.string.picturePath));
			im.DownloadFromUrl(getApplicationContext().getString(R.string.URL_IMAGE_HAK_1),"hak_1");
			im.DownloadFromUrl(getApplicationContext().getString(R.string.URL_IMAGE_HAK_2),"hak_2");
			im.DownloadFromUrl(getApplicationContext().getString(R.string.URL_IMAGE_HAK_3),"hak_3");
			im.DownloadFromUrl(getApplicationContext().getString(R.string.URL_IMAGE_HAK_4),"hak_4");
			handler.post(updateGUI);
		}
	};

	private Runnable updateGUI = new Runnable() {
		public void run() {
			pd.dismiss();
			findViewById(R.id.lpv).invalidate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_pictures);
		
		display = getWindowManager().getDefaultDisplay();
		LivePicturesView lpv = (LivePicturesView) findViewById(R.id.lpv);
		// The view takes the display width to size every image it draws, also the ones stored
		// by an earlier visit.
		lpv.display=display;
		
		// Offline, nothing is downloaded and no dialog shows.
		if (Helper.internetAvailable(getApplicationContext())) {
			
			pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
			handler = new Handler();
			Thread thread = new Thread(null, getPics, "getPics");
			thread.start();
			
			ScrollView view=(ScrollView)findViewById(R.id.svLivePic);
		}else{
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.CHECK_YOUR_3G),Toast.LENGTH_LONG).show();
		}
		
	}		

	@Override
	protected void onDestroy() {
		// A download still running when the screen goes keeps no window: its later dismiss
		// finds the dialog already gone.
		if (pd != null) pd.dismiss();
		super.onDestroy();
	}

}
