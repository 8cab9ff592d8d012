/*
 * Downloads an XML feed and collects the idPoi text of each item element, returning the ids in
 * document order. The SAX handler keeps its state in this instance's sb buffer and ids list, which
 * each call replaces, so one instance must not run two calls at once. Any network or parse failure
 * sets a flag that sends a single NO_INTERNET_CONNECTION broadcast before returning.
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

/**
 * Fetches the delete feed, one item element per deleted POI holding its idPoi, and returns those
 * ids. Failures are reported through a NO_INTERNET_CONNECTION broadcast, not thrown to the caller.
 */
public class SaxDeletePoi {

	private final Context context;
	private boolean check_internet_connection = false;
	private ArrayList<String> ids;
	private StringBuffer sb = null;

	public SaxDeletePoi(Context c) {
		context = c;
	}

	/**
	 * url is the full URL. Returns the ids of the items completed before any error.
	 */
	public List<String> saxParseDeleted(String url) {

		// A new list per call, so a list returned earlier is never changed by a later call.
		ids = new ArrayList<String>();

		SAXParserFactory spf = SAXParserFactory.newInstance();

		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// do not resolve external entities from the downloaded document
			try {
				// Readers that do not know these features throw SAXException, which is ignored and
				// parsing goes on.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}

			DefaultHandler dh = new DefaultHandler() {
				String idPoi;

				boolean inItem = false;
				boolean inIdPoi = false;

				@Override
				public void startElement(String uri, String localName,
						String name, Attributes atts) throws SAXException {

					super.startElement(uri, localName, name, atts);

					// The buffer restarts at every start tag, so when idPoi ends it holds only the
					// text since its own start tag.
					sb = new StringBuffer("");

					if (localName.compareTo("item") == 0) {
						// Clearing idPoi per item means an item without its own idPoi adds
						// nothing, never a previous item's id.
						idPoi = null;
						inItem = true;
					} else if (localName.compareTo("idPoi") == 0) {
						// An idPoi outside any item is ignored.
						if (inItem) {
							inIdPoi = true;
						}
					}
				};

				@Override
				public void endElement(String uri, String localName, String name)
						throws SAXException {

					super.endElement(uri, localName, name);

					if (localName.equals("item")) {
						inItem = false;
						if (idPoi != null) {
							ids.add(idPoi);
						}
					} else if (localName.equals("idPoi")) {
						if (inIdPoi) {
							// trim drops the whitespace around the id: " 290\n" becomes "290".
							idPoi = sb.toString().trim();
						}
						inIdPoi = false;
					}
				};

				@Override
				public void characters(char ch[], int start, int length) {
					sb.append(ch, start, length);
				}
			};

			xr.setContentHandler(dh);

			InputStream is = null;

			try {
				HttpGet httpGet = new HttpGet(url);

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpGet);

				is = response.getEntity().getContent();

			} catch (Exception e) {
				// A failed request only sets the flag; is stays null for the parse below.
				check_internet_connection = true;
			}

			xr.parse(new InputSource(is));

		} catch (Exception e) {
			Log.e("xml_perf", "SAX parsing failed", e);
			// Ids collected before the error stay in the list and are returned.
			check_internet_connection = true;
		}

		if (check_internet_connection) {
			Intent i = new Intent("NO_INTERNET_CONNECTION");
			context.sendBroadcast(i);
			// The flag is reset so a later call on this instance starts clear.
			check_internet_connection = false;
		}

		return ids;
	}

}
