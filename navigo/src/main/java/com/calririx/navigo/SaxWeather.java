/*
 * Downloads an XML forecast from a URL and builds one Weather per item element from the text of
 * its date, temperature, pressure, humidity, windDirection, windSpeed, precipitation and symbol
 * children. An anonymous SAX handler keeps the Weather being built and one flag per child, raised
 * only inside an item. It gathers text in a buffer that every start tag clears. The forecast list
 * is recreated on each call. A failed download sends a NO_INTERNET_CONNECTION broadcast, and parse
 * exceptions are logged, so the items finished before them are still returned.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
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

public class SaxWeather {	
		
	/**
	 * Used only to send the broadcast when the download fails.
	 */
	private final Context context;
	/**
	 * Assigned a new list at the start of each call and filled at each item's end tag.
	 */
	private ArrayList<Weather> forecasts;		

	public SaxWeather(Context c, String _lang) {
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
		
				boolean inItem = false;				
				boolean inDate = false;
				boolean inTemperature = false;
				boolean inPressure = false;
				boolean inHumidity = false;
				boolean inWindDirection = false;
				boolean inWindSpeed = false;
				boolean inPrecipitation = false;
				boolean inSymbol = false;
				StringBuilder sb = new StringBuilder();
				
				public void startDocument() throws SAXException{
					super.startDocument();					
				}

				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
					super.startElement(uri, localName, name, atts);							
					// Clearing here keeps the text and whitespace of the element before from
					// leading this one's value.
					sb.setLength(0);
					
					if (localName.compareTo("item") == 0){
						// Each item gets its own object because the previous one is already held
						// by the list.
						w = new Weather();					
						inItem = true;											
					}
					else if (localName.compareTo("date") == 0){
						if (inItem){
							inDate = true;
						}					
					}
					else if (localName.compareTo("temperature") == 0){
						if (inItem){
							inTemperature = true;
						}
						
					}
					else if (localName.compareTo("pressure") == 0){
						if (inItem){
							inPressure = true;
						}
					}
					else if (localName.compareTo("humidity") == 0){
						if (inItem){
							inHumidity = true;							
						}	
					}
					else if (localName.compareTo("windDirection") == 0){
						if (inItem){
							inWindDirection = true;
						}
					}
					else if (localName.compareTo("windSpeed") == 0){
						if (inItem){
							inWindSpeed = true;
						}	
					}
					else if (localName.compareTo("precipitation") == 0){
						if (inItem){
							inPrecipitation = true;
						}
						
					}
					else if (localName.compareTo("symbol") == 0){
						if (inItem){
							inSymbol = true;
						}
						
					}
				}
			
				public void endElement(String uri, String localName, String name) throws SAXException {
					super.endElement(uri, localName, name);		
					if (localName.equals("item")){
						inItem = false;
						// Added on the end tag, after every child has had its chance to set a
						// field; an item missing a child is added without that field being set
						// here.
						forecasts.add(w);											
					}	
					else if (localName.equals("date")) {							
						inDate = false;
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
				
				// Values are stored as strings and never converted to numbers, so unexpected
				// content cannot stop the parse. The parser may split an element's text into
				// chunks; they add up in sb since the element's start, and the field gets the whole.
				public void characters(char ch[], int start, int length) throws SAXException {
					super.characters(ch, start, length);
					 String text = sb.append(ch, start, length).toString();
									
					// Text directly inside an item but between its children raises no flag and is
					// dropped.
					if (inItem){						
						
						// Temperature is tested first, then date and so on down the chain; with
						// children that do not nest, only one flag is up when text arrives.
						if (inTemperature){									
							w.setTemperature(text);
						}
						else if (inDate) {
							w.setDate(text);
						}
						else if (inPressure){									
							w.setPressure(text);
						}
						else if (inHumidity) {
							w.setHumidity(text);
						}
						else if (inWindDirection){
							w.setWindDirection(text);
						}
						else if (inWindSpeed) {							
							w.setWindSpeed(text);
						}
						else if (inPrecipitation) {
							w.setPrecipitation(text);
						}
						else if (inSymbol) {
							w.setSymbol(text);
						}
																		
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
	        // Reached only when the parse returns normally.
	        is.close();

		} catch (Exception e) {
			// Parser setup and parse exceptions end here and are logged under xml_perf without
			// being rethrown.
			Log.e("xml_perf", "SAX parsing failed", e);
		}         
		        
		return forecasts;
	}
}
