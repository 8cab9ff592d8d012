/*
 * Holds one exchange-rate row: a currency name, its unit, three rates and a date. The rates are
 * boxed Floats starting at 0 and the date starts empty, so a partly filled row still returns
 * values; the setters take primitive floats, so a rate can never be set to null.
 */
package com.calririx.navigo;

/**
 * One row of the exchange-rate list. A currency name of "-1" marks the header row.
 */
public class Currency {

	private String currencyName;
	private String unit;
	private Float buying = 0f;
	private Float middle = 0f;
	private Float selling = 0f;
	private String date = "";

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Float getBuying() {
		return buying;
	}

	public void setBuying(float buying) {
		this.buying = buying;
	}

	public Float getMiddle() {
		return middle;
	}

	public void setMiddle(float middle) {
		this.middle = middle;
	}

	public Float getSelling() {
		return selling;
	}

	public void setSelling(float selling) {
		this.selling = selling;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
