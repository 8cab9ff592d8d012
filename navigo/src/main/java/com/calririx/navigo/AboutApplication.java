/*
 * Builds the app's own about screen by filling two text views from string resources and splicing
 * the installed version name into the second one.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutApplication extends Activity {

	private TextView tv1, tv2;
	private String strVersionName = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_application);
		
		PackageInfo packageInfo;
		
		// Looks up the package info for the app's own package name. If that lookup throws,
		// strVersionName keeps its initial "" and the placeholder is simply removed from the text.
		try {
			packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			strVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		tv1 = (TextView) findViewById(R.id.txtOpis1);
		tv2 = (TextView) findViewById(R.id.txtOpis2);
		
		tv1.setTextSize(12);
		tv2.setTextSize(12);
		
		String desc1 = getResources().getString(R.string.app_desc_1);
		String desc2 = getResources().getString(R.string.app_desc_2);
		// String.replace swaps every "%@" in the text for the version name. A text without "%@"
		// passes through unchanged.
		desc2 = desc2.replace("%@", strVersionName);
		
		tv1.setText(desc1);
		tv2.setText(desc2);
		
		Linkify.addLinks(tv1,Linkify.ALL);
		Linkify.addLinks(tv2,Linkify.ALL);
		
	}

}
