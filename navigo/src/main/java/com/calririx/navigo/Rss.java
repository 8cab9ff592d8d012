/*
 * Data holder for one RSS item: a name, category, date, link, picture path, description, content
 * and language, each trimmed when set. It also turns a picture path into a bare file name, and
 * maps Croatian letters to plain ASCII ones through a static lookup table.
 */
package com.calririx.navigo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Model of RSS object 
 */
public class Rss implements Comparable<Rss> {
	/**
	 * Setters call trim, so passing null throws NullPointerException; fotografija, opis and
	 * content start as "" rather than null.
	 */
	private String idPoi, naziv, kat, datum, URL, fotografija = "", opis = "", content = "", comments, pLang;

	static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
	private static Map<Character, Character> MAP_NORM;
	static {
		MAP_NORM = new HashMap<Character, Character>();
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
	 * Returns the part after the last "/": "a/b/c.jpg" gives "c.jpg", and a path with no slash
	 * comes back whole.
	 */
	public String getImeFotografije() {
		String fota = this.getFotografija();
		String[] imageSplit = fota.split("/");
		String imageName = "";
		if (imageSplit.length > 0) {
			imageName = imageSplit[imageSplit.length - 1];
		}
		return imageName;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv.trim();
	}

	public String getId() {
		return idPoi;
	}

	public void setId(String idPoi) {
		this.idPoi = idPoi.trim();
	}

	public String getKat() {
		return kat;
	}

	public void setKat(String kat) {
		this.kat = kat.trim();
	}

	public String getFotografija() {
		return fotografija;
	}

	public void setFotografija(String fotografija) {
		this.fotografija = fotografija.trim();
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis.trim();
	}

	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum.trim();
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		this.URL = url.trim();
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content.trim();
	}

	public String getComments() {
		return this.comments;
	}

	public void setComments(String comments) {
		this.comments = comments.trim();
	}

	public String getPLang() {
		return pLang;
	}

	public void setPLang(String pLang) {
		this.pLang = pLang.trim();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}

	@Override
	public int compareTo(Rss r) {
		return 0;
	}

	/**
	 * Hr chars to en
	 * 
	 * @param Str
	 * @return
	 */
	public static String removeAccents(String Str) {
		// Each character found in MAP_NORM is swapped in place, so length never changes: "Čakovec"
		// becomes "Cakovec"; null input returns null.
		if (Str != null) {
			StringBuilder s = new StringBuilder(Str);
			for (int i = 0; i < Str.length(); i++) {
				Character c = MAP_NORM.get(s.charAt(i));
				if (c != null) {
					s.setCharAt(i, c);
				}
			}
			return s.toString();
		} else
			return null;
	}
}
