package com.calririx.navigo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders by the date in the first ten characters of fax, oldest first; a fax that does not begin
 * with a dd.MM.yyyy date counts as 01.01.2010.
 */
public class NewsComparator implements Comparator<Poi> {
	
	@Override
	public int compare(Poi p0, Poi p1) {
		String date1;
		String date2;
		
		if(!p0.getFax().matches("\\d\\d\\.\\d\\d\\.\\d{4}.*")){
			date1 = "01.01.2010";
		}else {
			// Example: "15.03.2012 10:00" gives "15.03.2012".
			date1 = p0.getFax().substring(0,10);
		}
		
		if (!p1.getFax().matches("\\d\\d\\.\\d\\d\\.\\d{4}.*")) {
			date2 = "01.01.2010";
		}else {
			date2 = p1.getFax().substring(0,10);
		}
		
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		Date datum1 = null;
		Date datum2 = null;
		
		try {
			datum1 = df.parse(date1);
			datum2 = df.parse(date2);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}		
        
		return datum1.compareTo(datum2);
	}
}
