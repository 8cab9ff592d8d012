/*
 * Static helpers that add six options-menu items with ids 100 to 600 and map a selected id to an
 * action. Ids 100 to 500 start an activity by class name with FLAG_ACTIVITY_NEW_TASK, and 600
 * sends a MANUAL_UPDATE broadcast. ItemSelected builds its intents with the context stored by
 * CreateMenu, so CreateMenu must run first.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public class OptionsMenu {

	private static Context context;

	public static void CreateMenu(Menu menu, Context c) {

		menu.add(0, 100, 1, c.getResources().getString(R.string.menu_Home))
				.setIcon(R.drawable.ic_menu_home);
		menu.add(0, 200, 2, c.getResources().getString(R.string.menu_Favorites))
				.setIcon(R.drawable.ic_menu_star);
		menu.add(0, 300, 3, c.getResources().getString(R.string.menu_Info))
				.setIcon(R.drawable.ic_menu_info_details);
		menu.add(0, 400, 4, c.getResources().getString(R.string.menu_Search))
				.setIcon(R.drawable.ic_menu_search);
		menu.add(0, 500, 5, c.getResources().getString(R.string.menu_Settings))
				.setIcon(R.drawable.ic_menu_manage);
		// Refresh uses order 5, the same as Settings.
		menu.add(0, 600, 5, c.getResources().getString(R.string.menu_Refresh))
		.setIcon(R.drawable.ic_menu_refresh);
		context = c;
	}

	public static boolean ItemSelected(MenuItem item, Context c) {
		boolean result = true;

		Intent i = new Intent();
		// NEW_TASK lets the activity start even when c is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		switch (item.getItemId()) {

		case (100):
			i.setClassName(context, 
			"com.calririx.navigo.Main");
			c.startActivity(i);

			break;

		case (200):
			i.setClassName(context, "com.calririx.navigo.Favorites");
			c.startActivity(i);
			break;

		case (300):
			i.setClassName(context, "com.calririx.navigo.Info");
			c.startActivity(i);
			break;

		case (400):
			i.setClassName(context, "com.calririx.navigo.Search");
			c.startActivity(i);
			break;

		case (500):
			i.setClassName(context, "com.calririx.navigo.Settings");
			c.startActivity(i);
			break;
		case (600):
			Intent intent = new Intent("MANUAL_UPDATE");
	        c.sendBroadcast(intent);
	        break;
			
		// Unknown ids return false so the caller can handle them itself.
		default:
			result = false;
			break;
		}

		return result;

	}
}
