/*
 * One value and display label belonging to an OptionGroup; toString returns the label, so anything
 * that renders the item by its string form shows the label rather than the value.
 */
package com.elleren.ecu;

/**
 * Defines a drop-down menu item
 */
public final class OptionItem
{
	/**
	 * Package-visible and final, unlike the private parent field; OptionGroup.addItem sets both
	 * fields to the same group.
	 */
	final OptionGroup group;
	private OptionGroup parent;
	private String value;
	private String label;

	public OptionItem(OptionGroup group, OptionGroup parent, String value, String label)
	{
		this.group = group;
		this.parent = parent;
		this.value = value;
		this.label = label;
	}

	public final String getValue()
	{
		return value;
	}

	public final String getLabel()
	{
		return this.label;
	}

	@Override
	public final String toString()
	{
		return label;
	}
}
