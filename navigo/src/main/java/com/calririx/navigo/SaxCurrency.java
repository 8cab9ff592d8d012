/*
 * Downloads an XML exchange-rate list from a URL and turns each item element into a Currency,
 * which it appends to the list the caller passes in. An anonymous SAX handler keeps the Currency
 * being built and one boolean per child element. Each flag is raised at its start tag only inside
 * an item and lowered at its end tag. Text is gathered in a buffer that every start tag clears. A
 * failed download sends a NO_INTERNET_CONNECTION broadcast, and parse exceptions are logged, so
 * the caller gets back its own list with the items completed so far.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;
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

public class SaxCurrency {	
	/**
	 * Used only to send the broadcast when the download fails.
	 */
	private final Context context;
		
	public SaxCurrency(Context c, String _lang) {
		context = c;
	}
		
	/**
	 * Adds to the given list rather than replacing it, so entries already in it stay in front and
	 * parsed items follow in document order; the returned reference is that same list.
	 */
	public List<Currency> saxParseCurrency(String filename, final List<Currency> currencies){

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;		
        try {
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			try {
				// Stops the parser from loading external general and parameter entities; a parser
				// that rejects either feature throws, and the catch lets parsing go on with its
				// defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
				// parser does not support these features
			}
			
			DefaultHandler dh = new DefaultHandler(){
				Currency c;
				
				boolean inItem = false;	
				boolean inValuta = false;
				boolean inJedinica = false;
				boolean inKupovni = false;
				boolean inSrednji = false;
				boolean inProdajni = false;
				boolean inDate = false;					
												
				public void startDocument() throws SAXException{
					super.startDocument();					
				}

				// The text of the current element, over all the chunks the parser delivers.
				private StringBuilder sb = new StringBuilder();

				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
					super.startElement(uri, localName, name, atts);
					// Clears the buffer so an element's text does not start with the text or
					// whitespace left from the element before it.
					sb.setLength(0);
						
					if (localName.compareTo("item") == 0){
						// A fresh object per item, because the previous one is already referenced
						// from the list.
						c = new Currency();
						inItem = true;
					}
					else if (localName.compareTo("valuta") == 0){
						if (inItem){
							inValuta = true;
						}					
					}
					else if (localName.compareTo("jedinica") == 0){
						if (inItem){
							inJedinica = true;
						}
						
					}
					else if (localName.compareTo("kupovni") == 0){
						if (inItem){
							inKupovni = true;
						}
					}
					else if (localName.compareTo("srednji") == 0){
						if (inItem){
							inSrednji = true;
						}
						
					}
					else if (localName.compareTo("prodajni") == 0){
						if (inItem){
							inProdajni = true;
						}
						
					}
					else if (localName.compareTo("datum") == 0){
						if (inItem){
							inDate = true;
						}
						
					}					
				}
			
				public void endElement(String uri, String localName, String name) throws SAXException {
					super.endElement(uri, localName, name);		
					if (localName.equals("item")){
						inItem = false;
						// The item is added at its end tag, after all of its children have set
						// their fields.
						currencies.add(c);						
					}
					else if (localName.equals("valuta")) {
						inValuta = false;						
					} 
					else if (localName.equals("jedinica")) {						
						inJedinica = false;						
					} 
					else if (localName.equals("kupovni")) {
						inKupovni = false;						
					}
					else if (localName.equals("srednji")) {
						inSrednji = false;						
					} 
					else if (localName.equals("prodajni")) {							
						inProdajni = false;						
					} 
					else if (localName.equals("datum")) {							
						inDate = false;						
					}						
				}
				
				// Each call sets the field from the element's text so far, this chunk included.
				public void characters(char ch[], int start, int length) throws SAXException {
					super.characters(ch, start, length);
					 // With the text 1.5 delivered as chunks 1. and 5, the first call parses 1. as
					 // 1.0 and the second parses 1.5, which is the value left in the field.
					 String text = sb.append(ch, start, length).toString();
					
					 // Whitespace between the children of an item reaches here too, but no flag is
					 // raised then, so it is not stored.
					 if (inItem){						
						
						if (inValuta){									
							c.setCurrencyName(text);
						}
						else if (inJedinica) {
							c.setUnit(text);
						}
						else if (inKupovni){									
							// Non-numeric text throws NumberFormatException, which leaves the
							// parse for the outer catch; items added before then stay in the list.
							c.setBuying(Float.parseFloat(text));
						}
						else if (inSrednji) {
							c.setMiddle(Float.parseFloat(text));
						}
						else if (inProdajni){
							c.setSelling(Float.parseFloat(text));
						}
						else if (inDate) {
							c.setDate(text);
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
				// On any failure of the request the broadcast is sent and the stream stays null.
				Intent i = new Intent("NO_INTERNET_CONNECTION"); //Send broadcast if internet connection is unavaliable
	            context.sendBroadcast(i);
			}			
			
	        xr.parse(new InputSource(is));
	           
		} catch (Exception e) {
			// Parser creation and parse errors end here; they are logged under the xml_perf tag
			// and not rethrown, so the method still returns the list.
			Log.e("xml_perf", "SAX parsing failed", e);
			
		}         
		     
		return currencies;
	}
}
