/*
 * Holds one trace's settings. Colour and division are changed in place, as GraphSettings does
 * before storing the trace.
 */
package com.elleren;

/**
 * One trace of the log graph: the log channel it draws, its colour and its division, the band of
 * the graph it is drawn in, counted from 1 (0 hides the trace).
 */
public final class GraphSeries {

	public final String name;
	public int colour;
	public int division;

	public GraphSeries(String name, int colour, int division) {
		this.name = name;
		this.colour = colour;
		this.division = division;
	}
}
