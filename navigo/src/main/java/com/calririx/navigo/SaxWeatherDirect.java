/*
 * Reads a forecast feed made of time elements, each carrying a start and an end timestamp in its
 * second and third attributes, and takes every value from attributes rather than text. A time
 * whose start and end are equal begins a new Weather and fills temperature, pressure, humidity,
 * wind direction and wind speed from its children. A following time that spans three hours sets
 * that same Weather's date to its end time and adds precipitation and symbol. At that element's
 * end tag the Weather is appended to the list. The pair must come in that order, because the
 * three-hour element writes to whatever Weather the last equal-time element created.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.util.Log;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SaxWeatherDirect {
		
	/**
	 * Used only to send the broadcast when the download fails.
	 */
	private final Context context;
	private ArrayList<Weather> forecasts;		

	public SaxWeatherDirect(Context c, String _lang) {
		context = c;		
	}
	
	public List<Weather> saxParseWeather(String filename) {
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		forecasts = new ArrayList<Weather>();
        try {
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
				// parser does not support these features
			}
						
			DefaultHandler dh = new DefaultHandler(){
				Weather w;
		
				// inTime marks a time element whose children are read; inAdditionalInfo marks a
				// three-hour period, which selects precipitation and symbol over the other values
				// and decides whether the Weather is added at its end.
				boolean inTime = false;				
				boolean inTemperature = false;
				boolean inPressure = false;
				boolean inHumidity = false;
				boolean inWindDirection = false;
				boolean inWindSpeed = false;
				boolean inPrecipitation = false;
				boolean inSymbol = false;
				boolean inAdditionalInfo = false;
				
				public void startDocument() throws SAXException{
					super.startDocument();					
				}

				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
					super.startElement(uri, localName, name, atts);													
					
					if (localName.compareTo("time") == 0){						
						
						String s = atts.getValue(1).split("T")[0];						
						String s1 = atts.getValue(2).split("T")[0];
						// The part after T, without its last character, is the time of day, so a
						// value ending in T06:00:00Z gives 06:00:00.
						String time1 = atts.getValue(1).split("T")[1].substring(0,atts.getValue(1).split("T")[1].length()-1);
						String time2 = atts.getValue(2).split("T")[1].substring(0,atts.getValue(1).split("T")[1].length()-1);
						System.out.println("Time1: " + time1);
						// Equal start and end times mark a single moment; only then is a new
						// Weather created.
						if (time1.compareTo(time2) == 0){
							inTime = true;							
							w = new Weather();
						}				
					
						try {
							 SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss");
							 Date t1 = parser.parse(time1);
							 Date t2 = parser.parse(time2);							 						 
							 
							 int sat1 = t1.getHours();
							 int sat2 = t2.getHours();			
							 // An end hour of 0 is read as 24, so a period from 21:00 to 00:00
							 // counts as 24 minus 21, which is 3.
							 if (sat2 == 0){
								 sat2 = 24;						 
							 }
							 
							 // a three-hour period carries the precipitation and symbol data
							 if ((sat2 - sat1) == 3){
								System.out.println("Razlika je 3 sata!");
								inTime = true;							
								
								inAdditionalInfo = true;	
								
								// The end timestamp with T turned into a space and Z removed
								// becomes the date. If no equal-time element came before, w is
								// null and this call throws, ending the parse through the outer
								// catch.
								final String d = atts.getValue(2).replace("T", " ").replace("Z", "");
								w.setDate(d);
							 }							 						 				
						} catch (ParseException e) {
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}
					}										
					else if (localName.compareTo("temperature") == 0){
						// Values are taken by position in the attribute list, not by name, so they
						// depend on the order in which the feed lists each element's attributes.
						if ((inTime) && (!inAdditionalInfo)){							
							w.setTemperature((atts.getValue(2)));
							System.out.println("Temperatura je: " + (atts.getValue(2)));
						}						
					}
					else if (localName.compareTo("pressure") == 0){
						if ((inTime) && (!inAdditionalInfo)){
							w.setPressure(atts.getValue(2));
							System.out.println("Tlak je: " + (atts.getValue(2)));
						}
					}
					else if (localName.compareTo("humidity") == 0){
						if ((inTime) && (!inAdditionalInfo)){
							w.setHumidity(atts.getValue(0));	
							System.out.println("Vlaga je: " + (atts.getValue(0)));
						}	
					}
					else if (localName.compareTo("windDirection") == 0){
						if ((inTime) && (!inAdditionalInfo)){
							w.setWindDirection((atts.getValue(2)));
							System.out.println("Smjer vjetra je: " + (atts.getValue(2)));
						}
					}
					else if (localName.compareTo("windSpeed") == 0){
						if ((inTime) && (!inAdditionalInfo)){
							w.setWindSpeed((atts.getValue(1)));
							System.out.println("Brzina vjertra je: " + (atts.getValue(1)));
						}	
					}
					else if (localName.compareTo("precipitation") == 0){
						if ((inTime) && (inAdditionalInfo)){
							w.setPrecipitation((atts.getValue(1)));
							System.out.println("Padaline su: " + (atts.getValue(1)));
						}						
					}
					else if (localName.compareTo("symbol") == 0){
						if ((inTime) && (inAdditionalInfo)){
							w.setSymbol((atts.getValue(0)));
							System.out.println("Symbol je: " + (atts.getValue(0)));
						}						
					}
					
				}
			
				public void endElement(String uri, String localName, String name) throws SAXException {
					super.endElement(uri, localName, name);		
					if (localName.equals("time")){
						inTime = false;
						// A Weather is appended only at the end of a three-hour period; an
						// equal-time element ends without adding, and its object waits for the
						// period that follows.
						if (inAdditionalInfo){
							forecasts.add(w);
						}
						// Cleared at every time end tag, so the next time element starts from the
						// single-moment case.
						inAdditionalInfo = false;
					}	
					else if (localName.equals("temperature")) {							
						inTemperature = false;
					} 
					else if (localName.equals("pressure")) {
						inPressure = false;
					} 
					else if (localName.equals("humidity")) {
						inHumidity = false;
					} 
					else if (localName.equals("windDirection")) {							
						inWindDirection = false;
					} 
					else if (localName.equals("windSpeed")) {
						inWindSpeed = false;
					} 
					else if (localName.equals("precipitation")) {
						inPrecipitation = false;
					} 
					else if (localName.equals("symbol")) {
						inSymbol = false;
					}
				}
				
				public void characters(char ch[], int start, int length) throws SAXException {
					super.characters(ch, start, length);
					 String text = new String(ch, start, length);									 
											
					if ((inTime) && (!inTemperature) && (!inPressure) && (!inHumidity) && (!inWindDirection) && (!inWindSpeed) && (!inPrecipitation)){	
					}
				}					
			};			
			
			xr.setContentHandler(dh);			
			InputStream is = null;			
			
			try{ 
				HttpGet httpGet = new HttpGet(filename);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpGet);			
				is = response.getEntity().getContent(); 
			}catch(Exception ex){				
				// The broadcast is sent from the catch, and the stream stays null.
				Intent i = new Intent("NO_INTERNET_CONNECTION"); //Send broadcast if internet connection is unavaliable
	            context.sendBroadcast(i);
			}				
						
	        xr.parse(new InputSource(is));

		} catch (Exception e) {
			// Exceptions from setup or parsing, including one thrown inside a handler step, are
			// logged here, and the list built so far is returned.
			Log.e("xml_perf", "SAX parsing failed", e);
		}         
		        
		return forecasts;
	}
}
