/*
 * Holds one directions step as three strings kept as given, so a distance reads back as text such
 * as "6.0 km", not a number.
 */
package com.calririx.navigo;

/**
 * One step of a route as the directions service words it: instructions, duration and distance.
 */
public class Route {

	private String instructions;
	private String duration;
	private String distance;

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
