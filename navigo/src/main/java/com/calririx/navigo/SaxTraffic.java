/*
 * Downloads an XML document over HTTP and rebuilds the caller's list of Traffic notes from its
 * item elements. The list is cleared before anything else. The anonymous SAX handler then gathers
 * element text in one buffer, fills the current Traffic when tip, title or description closes, and
 * adds it to the list when its item closes. A failed request sends a NO_INTERNET_CONNECTION
 * broadcast through the stored Context.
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

/**
 * Downloads the traffic notes XML and parses it with SAX. Each item element (tip, title,
 * description) becomes one Traffic.
 */
public class SaxTraffic {
	private final Context context;

	public SaxTraffic(Context c, String _lang) {
		context = c;
	}

	/**
	 * url is the request URL. The caller's list is emptied, filled with the notes and returned, so
	 * older notes it held are replaced. If parsing fails partway, the list keeps every item that
	 * closed before the error.
	 */
	public List<Traffic> saxParseTraffic(String url, final List<Traffic> traffic) {

		// Clearing before the download means a failed fetch returns an empty list, not the
		// previous notes.
		traffic.clear();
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

			DefaultHandler dh = new DefaultHandler() {
				Traffic t;
				StringBuffer sb = new StringBuffer();

				boolean inItem = false;

				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
					super.startElement(uri, localName, name, atts);
					sb.setLength(0);

					if (localName.compareTo("item") == 0) {
						t = new Traffic();
						inItem = true;
					}
				}

				public void endElement(String uri, String localName, String name) throws SAXException {
					super.endElement(uri, localName, name);
					if (!inItem) {
						return;
					}
					if (localName.equals("item")) {
						inItem = false;
						traffic.add(t);
					} else if (localName.equals("tip")) {
						// The text is trimmed before parsing, so a tip padded with spaces around 2
						// still reads as 2. Text that is not an integer throws, which stops the
						// whole parse and leaves only the items already added.
						t.setTip(Integer.parseInt(sb.toString().trim()));
					} else if (localName.equals("title")) {
						t.setTitle(sb.toString().trim());
					} else if (localName.equals("description")) {
						t.setDescription(sb.toString().trim());
					}
				}

				// Text may come in several chunks; it is gathered until the element closes.
				public void characters(char ch[], int start, int length) throws SAXException {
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
			} catch (Exception ex) {
				Intent i = new Intent("NO_INTERNET_CONNECTION"); //Send broadcast if internet connection is unavaliable
				context.sendBroadcast(i);
			}

			// With a failed request, is stays null; any exception the parse then raises is logged
			// below, and the cleared list is returned.
			xr.parse(new InputSource(is));

		} catch (Exception e) {
			Log.e("xml_perf", "SAX parsing failed", e);
		}

		return traffic;
	}
}
