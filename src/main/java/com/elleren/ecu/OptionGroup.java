/*
 * Named, titled list of drop-down items; addItem wraps each value and label in an OptionItem
 * linked back to this group and appends it, and getItems returns the live list in insertion order.
 */
package com.elleren.ecu;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a list of drop-down items
 */
public final class OptionGroup
{
	private List<OptionItem> items = new ArrayList<OptionItem>();
	private String name;
	private String title;

	public OptionGroup(String name, String title)
	{
		this.name = name;
		this.title = title;
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final void addItem(String value, String label)
	{
		// This group is passed as both the group and the parent of the new item.
		OptionItem item = new OptionItem(this, this, value, label);
		this.items.add(item);

	}

	public final List<OptionItem> getItems()
	{
		return items;
	}
}
