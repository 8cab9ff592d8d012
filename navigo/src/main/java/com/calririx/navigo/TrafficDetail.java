/*
 * Shows the title and description of one traffic entry, selected by the "TIP" string extra that
 * TrafficInfo sends ("1", "2" or "3"). onCreate reads the rows of that type from Db and shows the
 * first one; without extras nothing is read.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

public class TrafficDetail extends Activity {
    
	private TextView txtTitle, txtDescription;
	private ArrayList<Traffic> ts;
	private Bundle extras;
	private Db db;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.traffic_detail);
        
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtDescription = (TextView)findViewById(R.id.txtDescription);
        
        extras = getIntent().getExtras();
        
        if(extras != null)     {

        	db = new Db(getApplicationContext());
        	db.open();
        	
        	// Rows are filtered by the type string passed in the intent.
        	ts = db.getTraffic(extras.getString("TIP"));
        	
        	db.close();

            // With no row of this type the text views keep what the layout sets.
            if (ts.size() > 0) {
                txtTitle.setText(ts.get(0).getTitle());
                txtDescription.setText(ts.get(0).getDescription());
            }

        }   
    }
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	setTitle(getString(R.string.activity_TrafficDetail));
	}
}
