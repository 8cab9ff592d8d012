/*
 * A Preference that inflates R.layout.icon_preference and shows a stored drawable in that layout's
 * iconPref view. The constructors differ only in which drawable they load, and onBindView applies
 * it each time the row is bound.
 */
package com.calririx.navigo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconPreferenceScreen extends Preference {


  private Drawable mIcon = null;
  private static String mType;

  public IconPreferenceScreen(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLayoutResource(R.layout.icon_preference);
    // Every constructor sets the same layout; this one the drawable R.drawable.i, the others
    // the icon they are given.
    mIcon = context.getResources().getDrawable(R.drawable.i);
  }

public IconPreferenceScreen(Context context, AttributeSet attrs,
            int defStyle, int iconRes) {
        super(context, attrs, defStyle);
    	setLayoutResource(R.layout.icon_preference);
    	mIcon = context.getResources().getDrawable(iconRes);
    	

	}

public IconPreferenceScreen(Context context, AttributeSet attrs, int iconRes) {
		this(context, attrs, 0, iconRes);
		setLayoutResource(R.layout.icon_preference);
    	mIcon = context.getResources().getDrawable(iconRes);
	}

/**
 * Chains through the three- and four-argument constructors, which already set this same layout and
 * icon.
 */
public IconPreferenceScreen(Context context, int iconRes) {
		this(context, null, iconRes);
		setLayoutResource(R.layout.icon_preference);
    	mIcon = context.getResources().getDrawable(iconRes);
	}


	/**
	 * The null checks let a row layout without iconPref, or a missing icon, still bind.
	 */
	@Override
  public void onBindView(View view) {
	ImageView imageView;
    view.setVisibility(View.VISIBLE);
    super.onBindView(view);
    imageView = (ImageView) view.findViewById(R.id.iconPref);
    if (imageView != null && mIcon != null) {
      imageView.setImageDrawable(mIcon);
    }

  }



}
