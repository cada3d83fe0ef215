/*
 * Describes a table screen bound to an ECU session: names for the X, Y and Z bin channels and for
 * the X and Y axis variables, display labels, a scale and sizes. On first use each getter resolves
 * its name through the session and caches what it finds: bins come from findChannel cast to
 * Table2DField, and axes come from findVariable. validate calls all five getters and adds one
 * message for each null result, resolving with whatever names have been set by the time it runs.
 */
package com.elleren.logger.graph;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Table2DField;
import com.elleren.h.model.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a table screen
 */
public final class TableDefinition
{
	private String         xBinsName;
	private String         xAxisName;
	private String         yBinsName;
	private String         yAxisName;
	private String         zBinsName;
	private Table2DField       xBins;
	private Table2DField       yBins;
	private Table2DField       zBins;
	private Variable    xAxis;
	private Variable    yAxis;
	private String         xLabel;
	private String         yLabel;
	private float          scale;
	private int            xSize;
	private int            ySize;
	private int            zSize;
	private String         name;
	private String         title;
	/**
	 * id, tableType and context are final and fixed by the constructor; the remaining fields are
	 * filled by setters and lazy lookups, or stay null and zero.
	 */
	private final String         id;
	private final int            tableType;
	private final EcuSession context;

	public TableDefinition(String name, String title, String id, int type, EcuSession context) {
		this.name = name;
		this.title = title;
		this.id = id;
		this.tableType = type;
		this.context = context;
	}

	public final void setXNames(String xBinsName, String xAxisName)
	{
		this.xBinsName = xBinsName;
		this.xAxisName = xAxisName;
	}

	public final void setYNames(String yBinsName, String yAxisName)
	{
		this.yBinsName = yBinsName;
		this.yAxisName = yAxisName;
	}

	public final void setZName(String zBinsName)
	{
		this.zBinsName = zBinsName;
	}

	public final void setDisplayLabels(String xLabel, String yLabel)
	{
		this.xLabel = xLabel;
		this.yLabel = yLabel;
	}

	public final void setScale(float scale)
	{
		this.scale = scale;
	}

	/**
	 * Stores the three sizes as given, with no check against the lengths of the bins.
	 */
	public final void setSizes(int x, int y, int z)
	{
		this.xSize = x;
		this.ySize = y;
		this.zSize = z;
	}

	public final Table2DField getXBins()
	{
		// A null result isn't cached, so a missing channel is looked up again on each call, while
		// a found one is kept even if setXNames later changes the name.
		if (xBins == null)
		{
			xBins = (Table2DField) context.findChannel(xBinsName);
		}
		return this.xBins;
	}

	public final Table2DField getYBins()
	{
		// Same lazy lookup as getXBins; the cast throws ClassCastException for a channel of
		// another type.
		if (yBins == null)
		{
			yBins = (Table2DField) context.findChannel(yBinsName);
		}
		return this.yBins;
	}

	public final Table2DField getZBins()
	{
		// Same lazy lookup as getXBins, using the name from setZName.
		if (zBins == null)
		{
			zBins = (Table2DField) context.findChannel(zBinsName);
		}
		return this.zBins;
	}

	public final Variable getXAxis()
	{
		// Uses findVariable rather than findChannel and returns the Variable without a cast; a
		// null result is retried on the next call.
		if (xAxis == null)
		{
			xAxis = context.findVariable(xAxisName);
		}
		return this.xAxis;
	}

	public final Variable getYAxis()
	{
		if (yAxis == null)
		{
			yAxis = context.findVariable(yAxisName);
		}
		return this.yAxis;
	}

	public final String getId()
	{
		return this.id;
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final List<String> validate()
	{
		List<String> messages = new ArrayList<String>();
		// Messages come in a fixed order: X axis, Y axis, then X, Y and Z bins, and an empty list
		// means all five resolved. For example, if only zBinsName is unknown to the session, the
		// result is the single message Missing ZBins constant.
		if (getXAxis() == null)
		{
			messages.add("Missing XAxis variable");
		}
		if (getYAxis() == null)
		{
			messages.add("Missing YAxis variable");
		}
		if (getXBins() == null)
		{
			messages.add("Missing XBins constant");
		}
		if (getYBins() == null)
		{
			messages.add("Missing YBins constant");
		}
		if (getZBins() == null)
		{
			messages.add("Missing ZBins constant");
		}
		return messages;
	}
}
