/*
 * Describes an XY graph bound to an ECU session: variable names for the X and Y axes, labels,
 * numeric limits and column counts, with channels looked up in the session only when first asked
 * for. ExprFactory parses each limit into a NumericValue, so getXMin and its siblings call
 * floatValue on every request rather than returning a stored float. getXAxis and getYAxes resolve
 * names to Table2DField channels and cache the results, and validate reports any channel the
 * session can't find. All Y variables should be added before the first getYAxes call, because
 * later additions are not resolved.
 */
package com.elleren.logger.graph;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Table2DField;
import com.elleren.expression.ConstantValue;
import com.elleren.expression.ExprFactory;
import com.elleren.expression.NumericValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Defines a XY graph. Contains X and Y axis and corresponding variables and labels.
 */
public final class GraphDefinition
{
	private EcuSession          context        = null;
	private String              name           = "";
	private String              title          = "";
	private String              xAxisName;
	private String              yAxisName;
	private Table2DField        xAxis          = null;
	private int                 xColumnCount   = 0;
	private int                 yColumnCount   = 0;
	private ArrayList<String>   xAxisVariables = new ArrayList<String>();
	private ArrayList<String>   yAxisVariables = new ArrayList<String>();
	/**
	 * yLabels runs parallel to yAxisVariables: each Y add method appends to both, with a null
	 * label when none is given, so index i in one list matches index i in the other.
	 */
	private ArrayList<String>   yLabels        = new ArrayList<String>();
	private ArrayList<Table2DField> yAxes          = new ArrayList<Table2DField>();
	private boolean             hidden         = false;
	private boolean             locked         = false;
	/**
	 * All four limits, including the maxima, start as negative infinity until a setter, setXRange
	 * or setYRange replaces them.
	 */
	private NumericValue        xMin           = new ConstantValue(Float.NEGATIVE_INFINITY);
	private NumericValue        xMax           = new ConstantValue(Float.NEGATIVE_INFINITY);
	private NumericValue        yMin           = new ConstantValue(Float.NEGATIVE_INFINITY);
	private NumericValue        yMax           = new ConstantValue(Float.NEGATIVE_INFINITY);
	private ArrayList<String>   annotations    = new ArrayList<String>();
	private ArrayList<String>   labels         = new ArrayList<String>();
	/**
	 * Public and mutable; only the four-argument constructor sets it to true.
	 */
	public boolean standalone = false;

	public GraphDefinition(String name, String title, EcuSession context) {
		this.name = name;
		this.title = title;
		this.context = context;
	}

	/**
	 * The byte argument's value is never read; passing any byte selects this constructor, which
	 * marks the graph as standalone.
	 */
	public GraphDefinition(String name, String title, EcuSession context, @SuppressWarnings("UnusedParameters") byte standalone)
	{
		this.name = name;
		this.title = title;
		this.context = context;
		this.standalone = true;
	}

	public final void addXAxisVariable(String varName)
	{
		xAxisVariables.add(varName);
	}

	public final void addXAxisVariables(String[] varNames)
	{
		xAxisVariables.addAll(Arrays.asList(varNames));
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getFirstXAxisVariable()
	{
		return xAxisVariables.size() > 0 ? xAxisVariables.get(0) : null;
	}

	public final String getLabel(final int index)
	{
		// Prefers an explicit label, otherwise falls back to the X variable one past the index,
		// skipping the first X variable. With labels empty and X variables [rpm, map, tps],
		// getLabel(0) gives map, getLabel(1) gives tps and getLabel(2) gives null.
		return labels.size() > index ? labels.get(index) : xAxisVariables.size() > index + 1 ? xAxisVariables.get(index + 1) : null;
	}

	public final float getXMin()
	{
		// Calls floatValue on every request; nothing is cached in this class.
		return xMin.floatValue();
	}

	public final void setXMin(String xMin)
	{
		// Parsed against the session passed to the constructor.
		this.xMin = ExprFactory.parseValue(xMin, context);
	}

	public final float getXMax()
	{
		return xMax.floatValue();
	}

	public final void setXMax(String xMax)
	{
		this.xMax = ExprFactory.parseValue(xMax, context);
	}

	public final int getXColumnCount()
	{
		return xColumnCount;
	}

	public final float getYMin()
	{
		return yMin.floatValue();
	}

	public final void setYMin(String yMin)
	{
		this.yMin = ExprFactory.parseValue(yMin, context);
	}

	public final float getYMax()
	{
		return yMax.floatValue();
	}

	public final void setYMax(String yMax)
	{
		this.yMax = ExprFactory.parseValue(yMax, context);
	}

	public final int getYColumnCount()
	{
		return yColumnCount;
	}

	public final void setXAxisName(String xAxisName)
	{
		this.xAxisName = xAxisName;
	}

	public final void setAxisNames(String xAxis, String yAxis)
	{
		this.xAxisName = xAxis;
		this.yAxisName = yAxis;
	}

	public final void addYAxisVariable(String varName)
	{
		yAxisVariables.add(varName);
		yLabels.add(null);
	}

	public final void addYAxisVariableWithLabel(String varName, String label)
	{
		yAxisVariables.add(varName);
		yLabels.add(label);
	}

	public final Table2DField getXAxis()
	{
		// The lookup runs only while the cached field is null, so a name the session can't find is
		// looked up again on every call, and a found channel is kept even if xAxisName changes
		// later.
		if (xAxis == null)
		{
			// The cast throws ClassCastException if the channel found is not a Table2DField.
			xAxis = (Table2DField) context.findChannel(xAxisName);
		}
		return this.xAxis;
	}

	public final ArrayList<Table2DField> getYAxes()
	{
		// The list is built once, on the first call made while Y variables exist, and Y variables
		// added afterwards are never looked up. A name that isn't found adds a null entry, which
		// keeps positions aligned with yAxisVariables.
		if (yAxes.size() == 0)
		{
			for (String yAxisName : yAxisVariables)
			{
				yAxes.add((Table2DField) context.findChannel(yAxisName));
			}
		}
		return this.yAxes;
	}

	public final Table2DField getYAxis(int index)
	{
		// Resolves the Y axes first if needed; an index outside the resolved list throws
		// IndexOutOfBoundsException.
		return getYAxes().get(index);
	}

	/**
	 * Replaces both limits and the column count in one call.
	 */
	public final void setXRange(String min, String max, int columns)
	{
		xMin = ExprFactory.parseValue(min, context);
		xMax = ExprFactory.parseValue(max, context);
		xColumnCount = columns;
	}

	public final void setYRange(String min, String max, int columns)
	{
		yMin = ExprFactory.parseValue(min, context);
		yMax = ExprFactory.parseValue(max, context);
		yColumnCount = columns;
	}

	public final boolean isHidden()
	{
		return this.hidden;
	}

	public final void hide()
	{
		this.hidden = true;
	}

	public final boolean isLocked()
	{
		return locked;
	}

	public final void addAnnotation(String annotation)
	{
		annotations.add(annotation);
	}

	public final void addLabel(String label)
	{
		labels.add(label);
	}

	public final List<String> validate()
	{
		List<String> messages = new ArrayList<String>();
		// Calling the getters here resolves the channels as a side effect, so validate also fills
		// the caches. With a found X axis and two Y variables of which one is missing, the result
		// is the single message Missing YAxis variable.
		if (getXAxis() == null)
		{
			messages.add("Missing XAxis variable");
		}

		for (Table2DField axis : getYAxes())
		{
			if (axis == null)
			{
				messages.add("Missing YAxis variable");
			}
		}

		return messages;

	}

}
