/*
 * Holds one traffic note as SaxTraffic fills it: an integer tip from the feed's tip element, plus
 * the trimmed title and description text.
 */
package com.calririx.navigo;

/**
 * One traffic note: tip 1 roads, 2 border crossings, 3 ferries.
 */
public class Traffic {

	private int tip;
	private String title;
	private String description;

	public int getTip() {
		return tip;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
