/*
 * Downloads an XML document over HTTP and turns each item element into a Ferry, appended to a list
 * the caller supplies. The request and the parse happen in one call. The anonymous SAX handler
 * tracks whether it is inside an item and collects element text in one shared buffer. It copies
 * that text into the current Ferry when a known child closes, and adds the Ferry to the list when
 * its item closes. A failed request sends a NO_INTERNET_CONNECTION broadcast through the stored
 * Context.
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
 * Downloads the ferry lines XML and parses it with SAX. Each item element (polaziste, odrediste,
 * vrijeme, napomena) becomes one Ferry; vrijeme is the timetable, rows split by "111" and day and
 * time by "AAA".
 */
public class SaxFerry {
	/**
	 * Used only to send that broadcast when the request fails.
	 */
	private final Context context;

	public SaxFerry(Context c, String _lang) {
		context = c;
	}

	/**
	 * url is the request URL. Results are appended to the caller's list, and that same list is
	 * returned. If parsing fails partway, the list keeps every item that closed before the error.
	 */
	public List<Ferry> saxParseFerry(String url, final List<Ferry> ferries) {

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		try {
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			try {
				// Turning off external general and parameter entities keeps the parser from
				// loading outside content named in the document; a parser that rejects either
				// feature still parses with its defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
				// parser does not support these features
			}

			DefaultHandler dh = new DefaultHandler() {
				Ferry f;
				StringBuffer sb = new StringBuffer();

				boolean inItem = false;

				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
					super.startElement(uri, localName, name, atts);
					// Clearing at every start tag leaves the buffer holding only the text since
					// the most recently opened element, so each child's end tag reads just its own
					// text.
					sb.setLength(0);

					if (localName.compareTo("item") == 0) {
						f = new Ferry();
						inItem = true;
					}
				}

				public void endElement(String uri, String localName, String name) throws SAXException {
					super.endElement(uri, localName, name);
					// Elements outside an item are skipped, so f is never touched before the first
					// item opens.
					if (!inItem) {
						return;
					}
					if (localName.equals("item")) {
						inItem = false;
						ferries.add(f);
					} else if (localName.equals("polaziste")) {
						f.setPolaziste(sb.toString());
					} else if (localName.equals("odrediste")) {
						f.setOdrediste(sb.toString());
					} else if (localName.equals("vrijeme")) {
						// Stored unsplit and untrimmed: for example Mon-SatAAA05:30111SunAAA08:00
						// stays one string.
						f.setVrijeme(sb.toString());
					} else if (localName.equals("napomena")) {
						f.setNapomena(sb.toString());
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

			// If the request failed, is is still null here; whatever the parse then throws goes to
			// the outer catch, and the list is returned as it was.
			xr.parse(new InputSource(is));

		} catch (Exception e) {
			Log.e("xml_perf", "SAX parsing failed", e);
		}

		return ferries;
	}
}
