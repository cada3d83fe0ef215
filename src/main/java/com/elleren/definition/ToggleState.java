package com.elleren.definition;

/**
 * State of a toggle which can be turned on and off
 * 
 * 
 */
final class ToggleState {
	final DefinitionParser listener;

	/**
	 * A toggle entry which can be turned on and off
	 * 
	 * @param listener
	 *            Owning parser
	 */
	public ToggleState(final DefinitionParser listener, final boolean initialState) {
		this.listener = listener;
		this.enabled = initialState;
		this.active = initialState;
	}

	boolean enabled;

	private boolean active;

	
	/**
	 * Determine if this toggle has been active
	 * 
	 * @return true once the toggle has been active
	 */
	public final boolean hasBeenActive() {
		return active;
	}

	/**
	 * Turning on sets both flags, but turning off clears only enabled. So hasBeenActive stays true
	 * once the toggle has ever been on.
	 */
	public final void setActive(final boolean toggle) {

		if (toggle) {
			this.enabled = true;
			this.active = true;
		} else {
			this.enabled = false;
		}
	}
}
