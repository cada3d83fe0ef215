package com.elleren.project.persisted;

/**
 * Holds the version stamp stored in each persisted project object.
 */
public final class Version {

	
	private Version() {
	}

	/**
	 * Version reference throughout the project hierarchy. Increment this constant whenever you 
	 * change the members.
	 */
	final static int PROJECT_HIERARCHY_VERSION = 1;
	
	


}
