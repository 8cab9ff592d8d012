/*
 * Shows a splash image that fades out and then opens the next screen. After 2 s the image fades
 * over 0.5 s. When the animation ends, the language screen opens if no language is stored yet;
 * otherwise the main screen opens. The splash then finishes itself.
 */
package com.quarovio.bih;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Splash extends Activity {
	private ImageView iv;
	private RelativeLayout rl;
	
	
	Context c;
   SharedPreferences prefs;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        c = getApplicationContext();
        
        setContentView(R.layout.splash);
        iv = (ImageView)findViewById(R.id.ImageView01);
        rl = (RelativeLayout) findViewById(R.id.rl);
        
        prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // Every language branch sets the same drawable.
        if(prefs.getString("lang", "").equals("de")){
        	iv.setBackgroundResource(R.drawable.splash);	
        }else{
            if(prefs.getString("lang", "").equals("it")){
            	iv.setBackgroundResource(R.drawable.splash);	
            }else{
            	iv.setBackgroundResource(R.drawable.splash);
            }
 
        	
        }
        
        
        
        
        AnimationSet myAnimation = new AnimationSet(true);


		// The image stays fully opaque for the 2000 ms start offset and then fades from 1 to 0
		// over 500 ms, so the switch happens about 2.5 s after start.
		AlphaAnimation alpha2 = new AlphaAnimation(1, 0);
		alpha2.setFillAfter(false);
		alpha2.setDuration(500);
		alpha2.setStartOffset(2000);
		myAnimation.addAnimation(alpha2);
		
		
		
		iv.startAnimation(myAnimation);
		myAnimation.setAnimationListener(new Animation.AnimationListener() {
   	     public void onAnimationStart(Animation arg0) {  }  
   	     @Override
   	     public void onAnimationRepeat(Animation arg0) {
   	    	 rl.setVisibility(View.VISIBLE);
   	     }  
   	     @Override
   	     public void onAnimationEnd(Animation arg0) {
   	    	 // Clears the image once it has faded, so the next screen is not covered by it.
   	    	 iv.setBackgroundResource(0);

        	 	iv.setVisibility(View.VISIBLE);
   	    	 Intent i = new Intent();
   	    	 // An empty "lang" value means no language has been chosen yet, so the language screen
   	    	 // comes first.
   	    	 if(prefs.getString("lang", "").equals("")){
   	    		 i.setClassName(c, "com.quarovio.bih.Language");
   	    	 }else{
   	    		 i.setClassName(c, "com.quarovio.bih.MainBih"); 
   	    	 }
   	    	 startActivity(i);
    	 	// Finishing removes the splash from the back stack, so Back from the next screen does
    	 	// not return to it.
    	 	finish();

   	     }
		});
        
        
    }

}
