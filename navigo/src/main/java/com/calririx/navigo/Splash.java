/*
 * Shows a splash image, fades it out and then opens Main. The set holds one alpha animation from
 * opaque to transparent that lasts 500 ms after a 2000 ms start offset, so the image is fully
 * shown for about 2 s and gone at 2.5 s. The end callback starts Main and finishes this activity,
 * so Back does not return to the splash.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Splash extends Activity {
	
	SharedPreferences prefs;
	
	private ImageView iv;
	private RelativeLayout rl;
	
	Context c;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		c = getApplicationContext();
		
		iv = (ImageView)findViewById(R.id.ImageView01);
		rl = (RelativeLayout)findViewById(R.id.rl);
		
		iv.setBackgroundResource(R.drawable.splash);
		
		AnimationSet myAnimation =new AnimationSet(true);
		
		// fade out after a two second delay
		AlphaAnimation alpha2 = new AlphaAnimation(1, 0); 
        // Without fill-after the view returns to full opacity when the animation ends, which is
        // why the end callback clears the background first.
        alpha2.setFillAfter(false); 
        alpha2.setDuration(500); 
        alpha2.setStartOffset(2000);

        myAnimation.addAnimation(alpha2);

		iv.startAnimation(myAnimation);
		
		myAnimation.setAnimationListener(new Animation.AnimationListener() 
		{
	            // Checks for Animation End
	            public void onAnimationEnd(Animation animation) {
	                // Removing the background hides the splash image before Main starts.
	                iv.setBackgroundResource(0);
	                iv.setVisibility(View.VISIBLE);
	                
					Intent i = new Intent();
					i.setClassName(c, "com.calririx.navigo.Main");  			
					startActivity(i);
					finish();
	            }

	            // Shows the layout when the animation repeats
	            public void onAnimationRepeat(Animation animation) {
	            	rl.setVisibility(View.VISIBLE);
	            }

	            public void onAnimationStart(Animation animation) {
	                
	            }
		});

    }
	
}
