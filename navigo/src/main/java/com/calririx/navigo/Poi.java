/*
 * Holds one point of interest as trimmed strings plus a distance, parses its photo list and
 * normalizes its English name and city. Every setter except setDistance trims its argument, and
 * setNazivEn and setGradEn also pass the value through removeAccents and its static MAP_NORM
 * table. getFotografije and getFotografijeWithPath build their lists from listaFotografija on each
 * call by splitting it on ".jpg", so changing that string changes what later calls return. copy
 * produces a separate instance with the same field values.
 */
package com.calririx.navigo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Poi implements Comparable<Poi> {
	private String naziv;
	private Float distance;
	private String idPoi;
	private String kat;
	private String podkat;
	private String ocjena;
	private String listaFotografija = "";
	private String listaVideoLinkova = "";
	private String opis  = "";
	private String gpsX;
	private String gpsY;
	private String mustSee;
	private String datum;
	private String grad;
	private String adresa;
	private String postanskiBroj;
	private String drzava;
	private String telefon;
	private String telefon2;
	private String fax;
	private String URL;
	private String email;
	private String pLang;
	
	private String nazivEn;
	private String gradEn;
	
	private ArrayList<String> fotografije = null;
	private ArrayList<String> fotografijeWithPath = null;

	
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
	
	public ArrayList<String> getFotografije() { 
		// The list is replaced on each call, so entries from earlier calls or from addFotografija
		// are not in the result.
		fotografije = null;
		if(fotografije == null) {
			fotografije = new ArrayList<String>();
		}
		
		if(!listaFotografija.isEmpty()) {
			// Splitting a lowercased copy means ".JPG" also matches and the names returned are
			// lowercase. For example, "Img/A.JPG x/b.jpg" splits into "img/a" and " x/b", which
			// gives "a.jpg" and "b.jpg".
			String[] str = listaFotografija.toLowerCase().split("\\.jpg");
			for(int i=0; i<str.length; i++) {
					// split drops trailing empty strings, but an empty piece can still occur in
					// the middle, as in "a.jpg.jpg", and it is skipped here.
					if(!str[i].isEmpty()) {
						// keep only the file name, without the path
						String[] arr = str[i].split("/");
							fotografije.add(arr[arr.length-1]+".jpg");
					}
		        }
			
		}
		
		return fotografije; 
	}
	
	/**
	 * Like getFotografije, this parses the lowercased list, but it keeps full paths such as
	 * "x/a.jpg". The list is rebuilt on every call, so each photo appears once.
	 */
	public ArrayList<String> getFotografijeWithPath() { 
		fotografijeWithPath = null;
		if(fotografijeWithPath == null) {
			fotografijeWithPath = new ArrayList<String>();
		}
		
		if(!listaFotografija.isEmpty()) {
			// Any text between entries stays in the next path, so "a.jpg;b.jpg" gives "a.jpg" and
			// ";b.jpg".
			String[] str = listaFotografija.toLowerCase().split("\\.jpg");
			for(int i=0; i<str.length; i++) {
					if(!str[i].isEmpty()) {
						fotografijeWithPath.add(str[i]+".jpg");
					}
		        }
			
		}
		
		return fotografijeWithPath; 
	}
	
	/**
	 * This appends to the stored list, which getFotografije discards on its next call.
	 */
	public void addFotografija(String s) { 
		if(fotografije == null) {
			fotografije = new ArrayList<String>();
		}
		fotografije.add(s); 
	}
	
	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		// Because every setter calls trim, passing null to any setter except setDistance throws a
		// NullPointerException.
		this.naziv = naziv.trim();
	}

	public Float getDistance() {
		return distance;
	}
	
	public void setDistance(Float distance) {
		this.distance = distance;
	}
	
	public String getIdPoi() {
		return idPoi;
	}

	public void setIdPoi(String idPoi) {
		this.idPoi = idPoi.trim();
	}
	
	public String getKat() {
		return kat;
	}

	public void setKat(String kat) {
		this.kat = kat.trim();
	}
	
	public String getPodKat() {
		return podkat;
	}

	public void setPodKat(String podkat) {
		this.podkat = podkat.trim();
	}
	
	public String getOcjena() {
		return ocjena;
	}

	public void setOcjena(String ocjena) {
		this.ocjena = ocjena.trim();
	}
	
	public String getListaFotografija() {
		return listaFotografija;
	}

	public void setListaFotografija(String listaFotografija) {
		this.listaFotografija = listaFotografija.trim();
	}
	
	public String getListaVideoLinkova() {
		return listaVideoLinkova;
	}

	public void setListaVideoLinkova(String listaVideoLinkova) {
		this.listaVideoLinkova = listaVideoLinkova.trim();
	}
	
	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis.trim();
	}
	
	public String getGpsX() {
		return gpsX;
	}

	public void setGpsX(String gpsX) {
		this.gpsX = gpsX.trim();
	}
	
	public String getGpsY() {
		return gpsY;
	}

	public void setGpsY(String gpsY) {
		this.gpsY = gpsY.trim();
	}
	
	public String getMustSee() {
		return mustSee;
	}

	public void setMustSee(String mustSee) {
		this.mustSee = mustSee.trim();
	}

	
	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum.trim();
	}
	
	public String getGrad() {
		return grad;
	}

	public void setGrad(String grad) {
		this.grad = grad.trim();
	}
	
	public String getAdresa() {
		return adresa;
	}

	public void setAdresa(String adresa) {
		this.adresa = adresa.trim();
	}
	
	public String getPostanskiBroj() {
		return postanskiBroj;
	}

	public void setPostanskiBroj(String postanskiBroj) {
		this.postanskiBroj = postanskiBroj.trim();
	}
	
	public String getDrzava() {
		return drzava;
	}

	public void setDrzava(String drzava) {
		this.drzava = drzava.trim();
	}
	
	public String getTelefon() {
		return telefon;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon.trim();
	}
	
	public String getTelefon2() {
		return telefon2;
	}

	public void setTelefon2(String telefon2) {
		this.telefon2 = telefon2.trim();
	}
	
	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax.trim();
	}

	
	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url.trim();
	}
	
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email.trim();
	}
	
	public String getPLang() {
		return pLang;
	}

	public void setPLang(String pLang) {
		this.pLang = pLang.trim();
	}
	
	public String getNazivEn() {
		return nazivEn;
	}

	public void setNazivEn(String nazivEn) {
		// The value is trimmed first and then its accented letters are mapped, so " Čakovec "
		// becomes "Cakovec".
		this.nazivEn = Poi.removeAccents(nazivEn.trim());
	}
	
	public String getGradEn() {
		return gradEn;
	}

	public void setGradEn(String gradEn) {
		this.gradEn = Poi.removeAccents(gradEn.trim());
	}
	
	/**
	 * The photo lists are not copied, so the copy rebuilds them from listaFotografija when its
	 * getters are called. The two instances share the same immutable String references.
	 */
	public Poi copy() {
		Poi copy = new Poi();
		copy.naziv = naziv;
		copy.distance = distance;
		copy.idPoi = idPoi;
		copy.kat = kat;
		copy.podkat = podkat;
		copy.ocjena = ocjena;
		copy.listaFotografija = listaFotografija;
		copy.listaVideoLinkova = listaVideoLinkova;
		copy.opis = opis;
		copy.gpsX = gpsX;
		copy.gpsY = gpsY;
		copy.mustSee = mustSee;
		copy.datum = datum;
		
		copy.grad = grad;
		copy.adresa = adresa;
		copy.postanskiBroj = postanskiBroj;
		copy.drzava = drzava;
		copy.telefon = telefon;
		copy.telefon2 = telefon2;
		copy.fax = fax;
		copy.URL = URL;
		copy.email = email;
		copy.pLang = pLang;
		copy.nazivEn = nazivEn;
		copy.gradEn = gradEn;
		
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
		
	}

	@Override
	public int compareTo(Poi o) {
		return 0;
	}
	
	/**
	 * Maps each listed lowercase and uppercase accented letter to its plain ASCII letter, and any
	 * character not in the map is left unchanged.
	 */
	private static Map<Character, Character> MAP_NORM = new HashMap<Character, Character>();
    static {
            MAP_NORM.put('š', 's');
            MAP_NORM.put('č', 'c');
            MAP_NORM.put('ć', 'c');
            MAP_NORM.put('đ', 'd');
            MAP_NORM.put('ž', 'z');
            MAP_NORM.put('Š', 'S');
            MAP_NORM.put('Č', 'C');
            MAP_NORM.put('Ć', 'C');
            MAP_NORM.put('Đ', 'D');
            MAP_NORM.put('Ž', 'Z');
    }

    /**
     * Characters are replaced in place, so the result is as long as the input, and a null input
     * returns null. For example, "Đakovo" becomes "Dakovo".
     */
    public static String removeAccents(String value) {
        if (value != null) {
            StringBuilder sb = new StringBuilder(value);
            for (int i = 0; i < value.length(); i++) {
                Character c = MAP_NORM.get(sb.charAt(i));
                if (c != null) {
                    sb.setCharAt(i, c.charValue());
                }
            }
            return sb.toString();
        }
        return null;
    }
	


		
}
