/*
 * Downloads an XML document with an HTTP GET and parses it with SAX into a list of Poi objects. An
 * anonymous DefaultHandler sets a boolean flag in startElement for each recognised child of item
 * and clears it in endElement. characters copies the text gathered so far into the Poi field whose
 * flag is set. An item's start creates a Poi and its end tags it with the requested language and
 * appends it. The texts of slika1 to slika5 are URL-encoded and joined into the picture list. On a
 * network or parse failure a NO_INTERNET_CONNECTION broadcast is sent, which RssList's receiver
 * turns into a toast.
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

public class Sax {	
	
	private final Context context;
	/**
	 * Set by either failure path during one call; it is reset after the broadcast so the next call
	 * on this instance starts clear.
	 */
	private boolean check_internet_connection=false;
	/**
	 * Replaced with a new list on every saxParsePois call; the handler appends to it.
	 */
	private ArrayList<Poi> pois;
	/**
	 * sb gathers the text of the element opened most recently; sbFotke gathers picture text only
	 * inside listaFotografija.
	 */
	private StringBuffer sb = null;
	private StringBuffer sbFotke= null;
	/**
	 * Selects the category name set in isValidCategory; it is separate from the langs argument
	 * stamped on each Poi.
	 */
	private String lang;
	
	
	public Sax(Context c, String _lang){
		context=c;
		lang=_lang;
	} 


	/**
	 * filename is the URL fetched, and langs is stored on every parsed Poi; returns the Poi
	 * objects completed before parsing stopped.
	 */
	public List<Poi> saxParsePois(String filename, final String langs) {

		pois = new ArrayList<Poi>();

		// get a factory
		SAXParserFactory spf = SAXParserFactory.newInstance();

		try {
			// get a new instance of parser
			SAXParser sp = spf.newSAXParser();

			// get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();

			// do not resolve external entities from the downloaded document
			try {
				// If the parser does not support one of these features, the SAXException is
				// ignored and parsing continues with the parser's defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}

			// create a new DefaultHandler inspect callbacks
			DefaultHandler dh = new DefaultHandler() {
				// The item currently being filled; it exists only between an item start and its
				// end, so fields are set only while inItem is true.
				Poi p;
			
				// Each flag marks one open element; a child's flag is set only when it appears
				// inside an item.
				boolean inItem = false;				
				boolean inIdPoi = false;
				boolean inNaziv = false;
				boolean inKat = false;
				boolean inPodKat = false;
				boolean inOcjena = false;
				boolean inListaFotografija = false;
				boolean inListaVideoLinkova = false;
				boolean inOpis = false;
				boolean inGpsX = false;
				boolean inGpsY = false;
				boolean inMustSee = false;
				boolean inGrad = false;
				boolean inAdresa = false;
				boolean inPostanskiBroj = false;
				boolean inDrzava = false;
				boolean inTelefon = false;
				boolean inTelefon2 = false;
				boolean inFax = false;
				boolean inURL = false;
				boolean inEmail = false;
				boolean inDatum= false;

				boolean inSlika1= false;
				boolean inSlika2= false;
				boolean inSlika3= false;
				boolean inSlika4= false;
				boolean inSlika5= false;


				@Override
				public void startDocument() throws SAXException {
					super.startDocument();
				};

				// execute when opening element
				@Override
				public void startElement(String uri, String localName,
				     String name, Attributes atts) throws SAXException {
				
					super.startElement(uri, localName, name, atts);
					
					// sb is reset at every opening tag, so at any closing tag it holds only the
					// text that followed the last opening tag.
					sb = new StringBuffer("");
					
				
					// compareTo returning 0 means the names are equal.
					if (localName.compareTo("item") == 0) {
						p = new Poi();

						inItem = true;

					} else if (localName.compareTo("idPoi") == 0) {
						if (inItem) {
							inIdPoi = true;
						}
					} else if (localName.compareTo("naziv") == 0) {
						if (inItem) {
							inNaziv = true;
						}
					} else if (localName.compareTo("kat") == 0) {
						if (inItem) {
							inKat = true;
						}
					} else if (localName.compareTo("podkat") == 0) {
						if (inItem) {
							inPodKat = true;
						}
					} else if (localName.compareTo("ocjena") == 0) {
						if (inItem) {
							inOcjena = true;
						}
					} else if (localName.compareTo("listaFotografija") == 0) {
						if (inItem) {
							inListaFotografija = true;
						}
					} else if (localName.compareTo("listaVideoLinkova") == 0) {
						if (inItem) {
							inListaVideoLinkova = true;
						}
					} else if (localName.compareTo("opis") == 0) {
						if (inItem) {
							inOpis = true;
						}
					} else if (localName.compareTo("gpsX") == 0) {
						if (inItem) {
							inGpsX = true;
						}
					} else if (localName.compareTo("gpsY") == 0) {
						if (inItem) {
							inGpsY = true;
						}
					} else if (localName.compareTo("mustSee") == 0) {
						if (inItem) {
							inMustSee = true;
						}
					} else if (localName.compareTo("grad") == 0) {
						if (inItem) {
							inGrad = true;
						}
					} else if (localName.compareTo("adresa") == 0) {
						if (inItem) {
							inAdresa = true;
						}
					} else if (localName.compareTo("postanskibroj") == 0) {
						if (inItem) {
							inPostanskiBroj = true;
						}
					} else if (localName.compareTo("drzava") == 0) {
						if (inItem) {
							inDrzava = true;
						}
					} else if (localName.compareTo("telefon") == 0) {
						if (inItem) {
							inTelefon = true;
						}
					} else if (localName.compareTo("telefon2") == 0) {
						if (inItem) {
							inTelefon2 = true;
						}
					} else if (localName.compareTo("fax") == 0) {
						if (inItem) {
							inFax = true;
						}
					} else if (localName.compareTo("URL") == 0) {
						if (inItem) {
							inURL = true;
						}
					} else if (localName.compareTo("email") == 0) {
						if (inItem) {
							inEmail = true;
						}
					} else if (localName.compareTo("datum") == 0) {
						if (inItem) {
							inDatum = true;
						}
					}else if (localName.compareTo("slika1") == 0) {
						if (inItem) {
							// A fresh sbFotke for each picture element, so picture texts do not
							// run together in this buffer.
							sbFotke = new StringBuffer("");
							inSlika1 = true;
						}
					}else if (localName.compareTo("slika2") == 0) {
						if (inItem) {
							sbFotke = new StringBuffer("");
							inSlika2= true;
						}
					}else if (localName.compareTo("slika3") == 0) {
						if (inItem) {
							sbFotke = new StringBuffer("");
							inSlika3= true;
						}
					}else if (localName.compareTo("slika4") == 0) {
						if (inItem) {
							sbFotke = new StringBuffer("");
							inSlika4= true;
						}
					}  else if (localName.compareTo("slika5") == 0) {
						if (inItem) {
							sbFotke = new StringBuffer("");
							inSlika5= true;
						}
					}




				};


				// execute when closing element
				@Override
				public void endElement(String uri, String localName, String name)
						throws SAXException {
				
					super.endElement(uri, localName, name);

					if (localName.equals("item")) {

						// item end, set inItem to false
						inItem = false;
						// Every Poi from one call gets the same langs value before it is added.
						p.setPLang(langs);
						// and add this item to our helper arrayList
						pois.add(p);
					} else if (localName.equals("idPoi")) {
						inIdPoi = false;
					} else if (localName.equals("naziv")) {
						inNaziv = false;
					} else if (localName.equals("kat")) {
						inKat = false;
					} else if (localName.equals("podkat")) {
						inPodKat = false;
					} else if (localName.equals("ocjena")) {
						inOcjena = false;
					} else if (localName.equals("listaFotografija")) {
						inListaFotografija = false;
					} else if (localName.equals("listaVideoLinkova")) {
						inListaVideoLinkova = false;
					} else if (localName.equals("opis")) {
						inOpis = false;
					} else if (localName.equals("gpsX")) {
						inGpsX = false;
					} else if (localName.equals("gpsY")) {
						inGpsY = false;
					} else if (localName.equals("mustSee")) {
						inMustSee = false;
					} else if (localName.equals("grad")) {
						inGrad = false;
					} else if (localName.equals("adresa")) {
						inAdresa = false;
					} else if (localName.equals("postanskibroj")) {
						inPostanskiBroj = false;
					} else if (localName.equals("drzava")) {
						inDrzava = false;
					} else if (localName.equals("telefon")) {
						inTelefon = false;
					} else if (localName.equals("telefon2")) {
						inTelefon2 = false;
					} else if (localName.equals("fax")) {
						inFax = false;
					} else if (localName.equals("URL")) {
						inURL = false;
					} else if (localName.equals("email")) {
						inEmail = false;
					} else if (localName.equals("datum")) {
						inDatum= false;
					} else if(localName.equals("slika1")){
						inSlika1= false;
						// slika1 replaces any earlier picture list, and slika2 to slika5 append to
						// it; the value comes from sb, which holds just this picture element's
						// text.
						p.setListaFotografija(encodePicture(sb.toString()));
					} else if(localName.equals("slika2")){
						inSlika2= false;
						// Example: slika1 "a b.jpg" gives "a+b.jpg"; then slika2 "c.jpg" makes the
						// list "a+b.jpgc.jpg", with no separator added.
						p.setListaFotografija(p.getListaFotografija() + encodePicture(sb.toString()));
					} else if(localName.equals("slika3")){
						inSlika3= false;
						p.setListaFotografija(p.getListaFotografija() + encodePicture(sb.toString()));
					} else if(localName.equals("slika4")){
						inSlika4= false;
						p.setListaFotografija(p.getListaFotografija() + encodePicture(sb.toString()));
					} else if(localName.equals("slika5")){
						inSlika5= false;
						p.setListaFotografija(p.getListaFotografija() + encodePicture(sb.toString()));
					}

				};


				// execute when reading inside elements
				@Override
				public void characters(char[] ch, int start, int length)
						throws SAXException {

					super.characters(ch, start, length);

					// SAX may split one text node into several chunks; setting each field from all
					// of sb means the last call leaves the full text, e.g. "Zag" then "reb" ends
					// as "Zagreb".
					sb.append(ch, start, length);


					// Only the first set flag in this else-if chain receives the text.
					if (inItem) {

						if (inNaziv) {

							p.setNaziv(sb.toString());
							p.setNazivEn(sb.toString());

						} else if (inIdPoi) {

							p.setIdPoi(sb.toString());

						} else if (inKat) {

							p.setKat(sb.toString());

						} else if (inPodKat) {

							p.setPodKat(sb.toString());

						} else if (inOcjena) {

							p.setOcjena(sb.toString());

						}
						else if (inListaFotografija) {

							if(inSlika1){
									// Picture text is collected only while both listaFotografija
									// and a slika element are open.
									sbFotke.append(ch, start, length);
							}

							if(inSlika2){
									sbFotke.append(ch, start, length);
							}

							if(inSlika3){
									sbFotke.append(ch, start, length);
							}

							if(inSlika4){
									sbFotke.append(ch, start, length);
							}

							if(inSlika5){
									sbFotke.append(ch, start, length);
							}

						}

						else if (inListaVideoLinkova) {

							p.setListaVideoLinkova(sb.toString());

						}

                        else if (inOpis) {

							if(sb.toString() != null)
								p.setOpis(sb.toString());

						}

						else if (inGpsX) {

							p.setGpsX(sb.toString());

						}

						else if (inGpsY) {

							p.setGpsY(sb.toString());

						}

						else if (inMustSee) {

							p.setMustSee(sb.toString());

						}

						else if (inGrad) {

							p.setGrad(sb.toString());
							p.setGradEn(sb.toString());

						}

						else if (inAdresa) {

							p.setAdresa(sb.toString());

						}

						else if (inPostanskiBroj) {

							p.setPostanskiBroj(sb.toString());

						}

						else if (inDrzava) {

							p.setDrzava(sb.toString());

						}

						else if (inTelefon) {

							p.setTelefon(sb.toString());

						}

						else if (inTelefon2) {

							p.setTelefon2(sb.toString());

						}

						else if (inFax) {

							p.setFax(sb.toString());

						}

						else if (inURL) {

							p.setURL(sb.toString());

						}

						else if (inEmail) {

							p.setEmail(sb.toString());

						}
                        else if (inDatum) {

							p.setDatum(sb.toString());

						}
					}


				}
				
				
				// Matches kat case-insensitively against the twelve category names for the
				// instance's lang (hr, en or de).
				private boolean isValidCategory(String kat){
					boolean res=false;
				
					String[] arr= null;

					if(lang.equalsIgnoreCase("hr")){
						String[] values = {"Razgledavanje", "Gastro", "Smje\u00f6taj", "Zabava", "Javne slu\u00fbbe", "Sport", "Kupovina", "Banke/ATM", "Promet", "Zdravstvo", "Usluge", "Gorivo"};
						arr=values;
					}

					if(lang.equalsIgnoreCase("en")){
						String[] values = {"Sightseeing", "Food", "Lodging", "Entertainment", "Community", "Sport", "Shopping", "Bank/ATM", "Transit", "Health", "Services", "Fuel"};
						arr=values;
					}

					if(lang.equalsIgnoreCase("de")){
						String[] values = {"Kultur", "Gastronomie", "Unterkunft", "Unterhaltung", "\u0192mter", "Sport", "Einkaufen", "Bank/ATM", "Dienste", "Gesundheit", "Verkehr", "Treibstoff"};
						arr=values;
					}
					
					// The loop checks every name; one match is enough to make the result true.
					for (String s:arr){
						if(s.equalsIgnoreCase(kat))
							res = true;
					}					
					return res;
				}
				
				// Applies URLEncoder form encoding in UTF-8, which turns spaces into '+'; returns
				// "" if the encoding call throws.
				private String encodePicture(String pic){
					String url="";

					try {
						url = URLEncoder.encode(pic, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					return url;
				}
				
			};

			// The handler must be set before parse so every callback reaches it.
			xr.setContentHandler(dh);

			// parse the xml-data from our URL
			 	InputStream is=null;
				
				// A failed HTTP request leaves is null and only sets the failure flag; parsing is
				// still attempted afterward.
				try{
					HttpGet httpGet = new HttpGet(filename);
	
					HttpClient httpclient = new DefaultHttpClient();
			        HttpResponse response = httpclient.execute(httpGet);
	
			        is = response.getEntity().getContent();
				
				} catch(Exception e){
					check_internet_connection=true;
				}

				// Callbacks fill pois during this call; the stream is closed only when parse
				// returns normally.
				xr.parse(new InputSource(is));
				is.close();


			// parsing has finished



		} catch (Exception e) {
			// Any parser setup or parsing exception is logged and treated the same as a network
			// failure.
			Log.e("xml_perf", "SAX parsing failed", e);
			check_internet_connection=true;
		}
		
		if(pois==null)
			check_internet_connection=true;
			
		// Sends at most one broadcast per call, even when both failure paths set the flag.
		if(check_internet_connection){
			Intent i= new Intent("NO_INTERNET_CONNECTION");
			context.sendBroadcast(i);
			check_internet_connection=false;
		}
			
		
		// After a failure midway, the items finished before it are still returned.
		return pois;

	}

}
