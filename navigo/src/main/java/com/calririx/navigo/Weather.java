/*
 * Holds one weather forecast entry as strings and converts its stored date text to a Date on
 * request.
 */
package com.calririx.navigo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One forecast entry; every value is kept as the feed's text. The date is
 * "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class Weather {

	private String date;
	private String temperature;
	private String pressure;
	private String humidity;
	private String windDirection;
	private String windSpeed;
	private String precipitation;
	private String symbol;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/** The parsed date, or null when it is missing or can't be read. */
	public Date getDt() {
		if (date == null) {
			return null;
		}
		// A new formatter on each call keeps calls independent, since SimpleDateFormat keeps parse
		// state and is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Reading the text as UTC makes 2030-01-01 12:00:00 the same instant on every device,
		// whatever the device's default zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// The text must reach the seconds: a bare 2030-01-01 throws ParseException and yields
			// null, while any text after the seconds is ignored.
			return sdf.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	public String getPrecipitation() {
		return precipitation;
	}

	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
