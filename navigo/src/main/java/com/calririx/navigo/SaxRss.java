/*
 * Downloads an RSS feed from the URL formed by filename followed by the language code, and builds
 * one Rss object per item. Each object takes the text of the item's guid, title, category,
 * description, encoded, comments, link and pubDate children, plus the url attribute of its
 * enclosure. An anonymous SAX handler tracks the open child with boolean flags and collects text
 * in the shared buffer, which each start tag replaces. Every finished item is tagged with the
 * language code and added to a list that each call creates afresh. A failure to fetch or parse
 * raises a flag, which sends one NO_INTERNET_CONNECTION broadcast after parsing and is then
 * cleared.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class SaxRss {	
	/**
	 * Parser class to process News RSS Feed
	 */
	
	private final Context context;
	/**
	 * Replaced by a new list on each call, so a list returned earlier is not changed by a later
	 * call.
	 */
	private ArrayList<Rss> news;	
	/**
	 * Raised by any fetch or parse failure and cleared right after the broadcast, so one call's
	 * failure does not trigger a broadcast on the next.
	 */
	private boolean check_internet_connection = false;	
	/**
	 * Holds the text of the element currently open, read by the handler's characters method.
	 */
	private StringBuffer sb = null;
	private String lang;
	
	
	public SaxRss(Context c, String _lang) {
		context = c;
		lang = _lang;
	}
		
	public List<Rss> saxParseRss(String filename, final String langs) {
			
		news = new ArrayList<Rss>();
							
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;		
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
				Rss rss;
		
				boolean inItem = false;	
				boolean inIdPoi = false;
				boolean inNaziv = false;
				boolean inKat = false;
				boolean inDatum = false;
				boolean inOpis = false;
				boolean inComments = false;
				boolean inContent = false;
				boolean inURL = false;
				
				public void startDocument() throws SAXException{
					super.startDocument();										
				}

				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
					super.startElement(uri, localName, name, atts);
					
					// Without a fresh buffer, text left from the previous element would prefix
					// this one's value.
					sb = new StringBuffer("");
						
					if (localName.compareTo("item") == 0){
						rss = new Rss();
						inItem = true;						
					}
					else if (localName.compareTo("guid") == 0){
						if (inItem){
							inIdPoi = true;
						}						
					}
					else if (localName.compareTo("title") == 0){
						if (inItem){
							inNaziv = true;
						}
						
					}
					else if (localName.compareTo("category") == 0){
						if (inItem){
							inKat = true;
						}
					}
					else if (localName.compareTo("description") == 0){
						if (inItem){
							inOpis = true;							
						}	
					}
					else if (localName.equals("encoded")){
						if (inItem){
							inContent = true;
						}
					}
					else if (localName.compareTo("comments") == 0){
						if (inItem){
							inComments = true;
						}	
					}
					else if (localName.compareTo("link") == 0){
						if (inItem){
							inURL = true;
						}
						
					}
					else if (localName.compareTo("pubDate") == 0){
						if (inItem){
							inDatum = true;
						}
						
					}	
					else if (localName.compareTo("enclosure") == 0){
						if (inItem){
							// Enclosure carries no text, so the image address is read from its url
							// attribute at the start tag; if that attribute is absent, getValue
							// returns null and the split in encodePictureName throws, ending the
							// parse through the outer catch.
							String img = atts.getValue("url");						
							rss.setFotografija(encodePictureName(img));	//encode url							
						}						
					}
				}
			
				public void endElement(String uri, String localName, String name) throws SAXException {
					super.endElement(uri, localName, name);		
					if (localName.equals("item")){
						inItem = false;
						// The language code is set at the item's end, so every item gets it
						// whichever children it has.
						rss.setPLang(langs);	//set current language
						news.add(rss);						
					}	
					else if (localName.equals("guid")) {							
						inIdPoi = false;
					} 
					else if (localName.equals("title")) {
						inNaziv = false;
					} 
					else if (localName.equals("category")) {							
						inKat = false;
					} 
					else if (localName.equals("comments")) {
						inComments = false;
					} 
					else if (localName.equals("description")) {							
						inOpis = false;
					} 
					else if (localName.equals("link")) {
						inURL = false;
					} 
					else if (localName.equals("encoded")) {
						inContent = false;
					} 
					else if (localName.equals("pubDate")) {							
						inDatum = false;
					}
				}
				
				public void characters(char ch[], int start, int length) throws SAXException {
					super.characters(ch, start, length);
					
					// Each call hands the setter the whole text since the start tag, so the last
					// call leaves the full value even when the parser splits it into chunks.
					sb.append(ch, start, length);
					if (inItem){
						if (inNaziv){
							rss.setNaziv(sb.toString());
						}
						else if (inIdPoi) {							
							rss.setId(sb.toString());
						}
						else if (inKat){							
							rss.setKat(sb.toString());
						}
						else if (inOpis) {							
							if (sb.toString() != null){
								rss.setOpis(sb.toString());
							}
						}
						else if (inURL){
							rss.setURL(sb.toString());
						}						
						else if (inContent) {							
							rss.setContent(sb.toString());							
						}
						else if (inComments) {							
							rss.setComments(sb.toString());							
						}	
						else if (inDatum) {	
							rss.setDatum(sb.toString());	
						}	
					}
				}
				
				// Percent-encodes only the part after the last slash and keeps the rest as is. For
				// a/b/my photo.jpg the name is my photo.jpg, the path a/b/ and the result
				// a/b/my+photo.jpg, since URLEncoder turns a space into a plus. A value of just /
				// splits into no parts, so both stay empty and the result is empty.
				private String encodePictureName(String pic){
					String[] imageSplit = pic.split("/"); //split image url to get name
					String imageName = "";
					String imagePath = "";
	        		
	        		if(imageSplit.length > 0){
	        			imageName = imageSplit[imageSplit.length-1];	        			
	        			imagePath = pic.replace(imageName, "");
	        		}
	        		
	        		String u = "";
	        		
	        		try {
	        			u  = URLEncoder.encode(imageName, "UTF-8");//encode last part of url
	        		} catch (UnsupportedEncodingException e) {
	        			e.printStackTrace();
	        			u = imageName;
	        		}
				
                    pic = imagePath+u;
					
					return pic;
				}
			};	
			
			xr.setContentHandler(dh);			
			InputStream is = null;			
			
			try{ 
				// No separator is added between the base address and the language code.
				HttpGet httpGet = new HttpGet(filename + langs);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpGet);			
				is = response.getEntity().getContent(); 
			}catch(Exception ex){
				// The stream stays null and the flag records the failure for the broadcast below.
				check_internet_connection = true;
			}			
			
	        xr.parse(new InputSource(is));
	           
		} catch (Exception e) {
			Log.e("xml_perf", "SAX parsing failed", e);
			// Parse errors raise the same flag, so they are reported the same way as a failed
			// download.
			check_internet_connection = true;
		}   
                      
        if (news == null){
        	check_internet_connection = true;
        }
        
        // At most one broadcast per call, whichever step failed.
        if (check_internet_connection){
        	Intent i = new Intent("NO_INTERNET_CONNECTION"); //Send broadcast if internet connection is unavaliable
			context.sendBroadcast(i);
			check_internet_connection = false;
        }
		
		return news;
	}
}
