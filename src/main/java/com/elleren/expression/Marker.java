package com.elleren.expression;

/**
 * A marker object
 * 
 *
 */
public interface Marker {
	
}
