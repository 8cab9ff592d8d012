/*
 * Shows a fixed about screen whose title and two texts all come from string resources.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public class About extends Activity {
	
	private TextView txtOpisZadar, txtDisclaimer;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitle(getResources().getString(R.string.About_Zadar));
        txtOpisZadar = (TextView)findViewById(R.id.txtOpisZadar);
        txtOpisZadar.setText(getString(R.string.Zadar_desc));
        txtDisclaimer = (TextView)findViewById(R.id.txtDiscalmer);
        txtDisclaimer.setText(getString(R.string.disclaimer));

        // Links are added after setText because Linkify works on the text the view already holds.
        // Only the description gets clickable links; the disclaimer is left as plain text.
        Linkify.addLinks(txtOpisZadar,Linkify.ALL);
    }
}
