/*
 * Orders Poi objects by a single key, picked by public flags checked in this order: distance,
 * name, category, city. If no flag is set, compare sets ByDistance itself, so the comparator keeps
 * sorting by distance after that.
 */
package com.calririx.navigo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class PoiComparator implements Comparator<Poi>{
	private Collator hrCollator;

	public boolean ByDistance = false;
	public boolean ByName = false;
	public boolean ByCategory = false;
	public boolean ByGrad = false;
	
	@Override
	public int compare(Poi o1, Poi o2) {
		int ret = 0;
		
		
		if((!ByDistance) && (!ByName) && (!ByCategory) && (!ByGrad)) {
			ByDistance = true;
		}
		
		if (ByDistance) {
			ret = o1.getDistance().compareTo(o2.getDistance());
		} else if (ByName) {
			if(hrCollator == null) {
				createCollator();
			}
			ret = hrCollator.compare(o1.getNaziv(), o2.getNaziv());
		} else if (ByCategory) {
			ret = o1.getKat().compareTo(o2.getKat());
		} else if (ByGrad) {
			ret = o1.getGrad().compareTo(o2.getGrad());
		} else {
			ret = o1.getDistance().compareTo(o2.getDistance());
		}
		
		return ret;
	}
	
	private void createCollator() {
		hrCollator = Collator.getInstance(new Locale("hr", "HR"));
		// SECONDARY strength makes the hr-HR collator ignore case but treat accents as different.
		// So "čakovec" equals "Čakovec", but "cakovec" does not.
		hrCollator.setStrength(Collator.SECONDARY);
	}

}
