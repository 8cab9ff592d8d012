/*
 * Holds five string values, and every setter trims surrounding whitespace before storing, so the
 * getters never return padded text. Passing null to any setter throws NullPointerException from
 * trim and leaves the old value in place.
 */
package com.calririx.navigo;

public class Ferry {

	private String polaziste;
	private String odrediste;
	private String vrijeme;
	private String napomena;
	private String date_created;

	public String getPolaziste() {
		return polaziste;
	}

	public void setPolaziste(String polaziste) {
		this.polaziste = polaziste.trim();
	}

	public String getOdrediste() {
		return odrediste;
	}

	public void setOdrediste(String odrediste) {
		this.odrediste = odrediste.trim();
	}

	public String getVrijeme() {
		return vrijeme;
	}

	public void setVrijeme(String vrijeme) {
		this.vrijeme = vrijeme.trim();
	}

	public String getNapomena() {
		return napomena;
	}

	public void setNapomena(String napomena) {
		this.napomena = napomena.trim();
	}

	public String getDate_created() {
		return date_created;
	}

	public void setDate_created(String date_created) {
		this.date_created = date_created.trim();
	}

}
