/*
 * Accumulates the description of a dialog. The constructor fixes a name and id. Setters replace
 * single-valued attributes such as title, type, label, help, layout, icon, color, position and
 * size, and three string lists of entries, options and controls grow by appending. All attributes
 * are kept as raw strings with no parsing or checking.
 */
package com.elleren.logger.graph;

import java.util.ArrayList;

/**
 * A Dialog definition.
 */
public final class DialogDefinition
{
	/**
	 * Fields whose setter is never called stay null; the three lists start empty.
	 */
	private String                       name;
	private String                       id;
	private String                       title;
	private String                       dialogType;
	private String                       label;
	private String                       help;
	private String                       layout;
	private String                       icon;
	private String                       color;
	private String                       position;
	private String                       size;
	/**
	 * The lists keep call order and keep duplicates, so adding the same entry twice records it
	 * twice.
	 */
	private ArrayList<String>            entries  = new ArrayList<String>();
	private ArrayList<String>            options  = new ArrayList<String>();
	private ArrayList<String>            controls = new ArrayList<String>();

	public DialogDefinition(String name, String id)
	{
		this.name = name;
		this.id = id;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final void addEntry(String entry)
	{
		entries.add(entry);
	}

	public final void setDialogType(String dialogType)
	{
		this.dialogType = dialogType;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final void setHelp(String help)
	{
		this.help = help;
	}

	public final void addOption(String option)
	{
		this.options.add(option);
	}

	public final void setLayout(String layout)
	{
		this.layout = layout;
	}

	public final void setIcon(String icon)
	{
		this.icon = icon;
	}

	public final void setColor(String color)
	{
		this.color = color;
	}

	public final void setPosition(String position)
	{
		this.position = position;
	}

	public final void setSize(String size)
	{
		this.size = size;
	}

	public final void addControl(String control)
	{
		controls.add(control);
	}
}
