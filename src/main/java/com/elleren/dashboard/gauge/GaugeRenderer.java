package com.elleren.dashboard.gauge;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elleren.ElleRenApplication;
import com.elleren.dashboard.component.SvgComponent;
import com.elleren.dashboard.motion.DampedMotion;
import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.h.model.Variable;
import com.elleren.gauge.Gauge;
import com.trevorpage.tpsvg.k;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Code-only renderer for the animated parts of an SVG gauge: pointers, bar graphs, tick marks
 * and texts, selected by their animation id.
 */
@SuppressWarnings("boxing")
public final class GaugeRenderer
{

    /**
     * Candidate tick spacings in value units, in ascending order. applyParameter takes the first
     * entry above an angle-based threshold, and falls back to the last entry when none qualifies.
     */
    private static final float NICE_STEPS[] = {0.1f, 0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f, 100f,
        200f, 500f, 1000f, 2000f, 5000f, 10000f, 20000f};

    // Location for animation
    private float pathX;
    /**
     * Together with pathX, these hold the position, translation and rotation applied for the
     * previous along-path bar element. The next call undoes them first, so copies must arrive in
     * index order starting at 0, and index 0 resets the offsets and angle.
     */
    private float pathY;
    private float offsetX;
    private float offsetY;
    private float lastAngle;

    /**
     * Used only by checkTextChanged to compare the formatted value with the one from its previous
     * call.
     */
    private boolean textUnchanged;
    private String previousText;

    /**
     * Degrees (or path units) per value unit, derived in applyParameter. It stays 0 until
     * sweepAngle or barGraphScaleSpan arrives, and while it is 0 or infinite applyPathAnimation
     * does nothing. The along-path bar graph overwrites it with path length per unit.
     */
    protected float scale;

    private String[] words;
    private int wordIndex;

    /**
     * Default angles in degrees, used until applyParameter overrides them.
     */
    float startAngle = 135;
    float sweepAngle = 270;
    float barGraphScaleSpan = 100;
    float barGraphElementInterval = 10;
    float baseAngle = 0;

    float majorTickAngleRef = 0;
    float pointerAngle = 0;
    float elementAngle = 0;
    float centreX;
    float centreY;

    /**
     * Set by the _animbargraphpath branch. The along-path bar graph does nothing until it exists.
     */
    private PathMeasure pathMeasure;

    private final SvgComponent host;
    private Gauge config;
    private Variable dataSource;

    private final DampedMotion valueHolder;
    private final DecimalFormat primaryFormat;
    private final DecimalFormat secondaryFormat;
    /**
     * Read once at construction, and chooses between the Celsius and Fahrenheit symbols when the
     * tooltip is %TEMP.
     */
    private final boolean celsius;



    /**
     * Text ids from the textsMoveable parameter. Each id is removed on its first registration.
     */
    private ArrayList<String> moveableTexts;
    float minorTickStep;
    float majorTickStep;
    /**
     * Distance from the minimum to the first multiple of majorTickStep. For example, min -15 and
     * step 20 give ceil(-0.75)*20 + 15 = 15, so the first major tick sits at value 0.
     */
    private float tickOffset;

    private final boolean ready = true;

    /**
     * dataSource can be null when no output variable matches the configured units. Many branches
     * then skip the element or leave its text empty.
     */
    public GaugeRenderer(final SvgComponent component, final Gauge settings)
    {
        this.host = component;
        this.config = settings;
        this.dataSource = OutputVariableRegistry.INSTANCE.getOutputVariable(this.config.getUnits());

        primaryFormat = new DecimalFormat();
        secondaryFormat = new DecimalFormat();
        primaryFormat.setMaximumFractionDigits(config.getTotalDigits());
        primaryFormat.setMinimumFractionDigits(config.getTotalDigits());
        secondaryFormat.setMaximumFractionDigits(config.getFractionDigits());
        secondaryFormat.setMinimumFractionDigits(config.getFractionDigits());
        celsius = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition().isRecording();

        valueHolder = new DampedMotion(settings.getMinimum().floatValue(), settings.getMaximum().floatValue());

        this.moveableTexts = new ArrayList<String>();
    }

    /**
     * Only the repeated-element branches (bar graph elements and ticks) return true, and only
     * while the indexed copy lies inside the value or the scale range. Every other branch returns
     * false.
     */
    public final boolean applyPathAnimation(final String animId, final int index, final Path path, final Matrix matrix)
    {

        // Also catches a scale left at 0 because a parameter failed to parse as a number.
        if (scale == 0 || scale == Float.POSITIVE_INFINITY || scale == -Float.POSITIVE_INFINITY)
            return false;

        else if (animId.startsWith("_animgaugepointer"))
        {
            if (dataSource == null)
                return false;
            float newVal = valueHolder.update();
            // The clamp handles reversed scales too. When the minimum exceeds the maximum, the
            // value is held in [maximum, minimum].
            if (config.getMinimum().floatValue() < config.getMaximum().floatValue())
            {
                if (newVal < config.getMinimum().floatValue())
                    newVal = config.getMinimum().floatValue();
                if (newVal > config.getMaximum().floatValue())
                    newVal = config.getMaximum().floatValue();
            }
            else
            {
                if (newVal > config.getMinimum().floatValue())
                    newVal = config.getMinimum().floatValue();
                if (newVal < config.getMaximum().floatValue())
                    newVal = config.getMaximum().floatValue();
            }

            // Absolute rotation about the host centre. For example, startAngle 135,
            // refPointerAngle 0, range 0..100 and sweep 270 give scale 2.7, so value 50 rotates to
            // 135 + 135 = 270 degrees.
            matrix.setRotate(
                            (startAngle - baseAngle) + (newVal - config.getMinimum().floatValue()) * scale,
                            host.getCenterX(), host.getCenterY());
            return false;
        }
        else if (animId.startsWith("_animbargraphalongpath"))
        {
            if (pathMeasure == null)
                return false;

            float value;
            value = valueHolder.update();
            if (config.getMinimum().floatValue() < config.getMaximum().floatValue())
            {
                if (value < config.getMinimum().floatValue())
                    value = config.getMinimum().floatValue();
                if (value > config.getMaximum().floatValue())
                    value = config.getMaximum().floatValue();
            }
            else
            {
                if (value > config.getMinimum().floatValue())
                    value = config.getMinimum().floatValue();
                if (value < config.getMaximum().floatValue())
                    value = config.getMaximum().floatValue();
            }

            // The full-scale variant ignores the live value, so every element along the path stays
            // visible.
            if (animId.contains("fullscale"))
            {
                value = config.getMaximum().floatValue();
            }
            // Normalise the value
            value = value - config.getMinimum().floatValue();

            // Scale the value to match the path length
            scale = pathMeasure.getLength() / (config.getMaximum().floatValue() - config.getMinimum().floatValue());
            // For example, a path 200 long over range 0..100 gives scale 2. With interval 10 that
            // makes 20 elements.
            int elementCount = (int) (pathMeasure.getLength() / barGraphElementInterval);

            float[] xyFrom = new float[2];
            float[] xyFrom2 = new float[2];
            float[] xyTo = new float[2];

            pathMeasure.getPosTan(0, xyFrom, null);
            // Position and tangent of this copy's slot along the path, measured from the start
            // point xyFrom.
            pathMeasure.getPosTan((index) * barGraphElementInterval, xyFrom2, xyTo);

            // Starting again at index 0 clears the offsets and angle carried over from the
            // previous pass.
            if (index == 0)
            {
                // Sample the tangent a tenth of an element interval into the path
                pathMeasure.getPosTan((0.1f) * barGraphElementInterval, null, xyTo);
                offsetX = 0;
                offsetY = 0;
                lastAngle = 0;
            }
            // The last slot falls at the very end of the path, so its tangent is taken slightly
            // before the end.
            if (index == elementCount)
            {
                // Re-sample the tangent for the last element
                pathMeasure.getPosTan(
                                pathMeasure.getLength() - 0.1f * barGraphElementInterval,
                                null, xyTo);
            }

            // The post-steps assume the matrix still carries the previous element's transform.
            // They remove its rotation and offset, then apply this element's displacement from the
            // path start.
            matrix.postRotate(-lastAngle, pathX, pathY);
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postTranslate(xyFrom2[0] - xyFrom[0], -(xyFrom[1] - xyFrom2[1]));
            offsetX = xyFrom2[0] - xyFrom[0];
            offsetY = -(xyFrom[1] - xyFrom2[1]);

            // 57.3 is roughly degrees per radian. atan2 gets its arguments swapped, so the angle
            // is measured from the y axis: a tangent of (1, 0) gives about 90 degrees.
            float xyDegrees = 57.3f * (float) Math.atan2(xyTo[0], xyTo[1]);
            float trueElementAngle = elementAngle - xyDegrees;

            // Guard against an undefined tangent
            if (Float.isNaN(trueElementAngle))
                trueElementAngle = 0;

            matrix.postRotate(trueElementAngle, xyFrom2[0], xyFrom2[1]);
            pathX = xyFrom2[0];
            pathY = xyFrom2[1];
            lastAngle = trueElementAngle;

            // With value 50 and scale 2 (so 100) and interval 10, index 8 gives 100, which is not
            // above 100, so it is visible. Index 9 gives 110 and is hidden.
            if ((index + 2) * barGraphElementInterval > value * scale)
                return false;
            else
                return true;
        }
        else if (animId.startsWith("_animbargraphpath"))
        {
            // Measures a copy of the path, so later changes to the caller's path don't move the
            // bar elements.
            pathMeasure = new PathMeasure(new Path(path), false);
            return false;
        }
        else if (animId.startsWith("_animbargraph"))
        {
            if (dataSource == null)
                return false;

            // Together with setValue, this is the only place the smoothing target is set. Pointer,
            // arc and other bar branches see live data only after this branch or setValue has run.
            valueHolder.setTarget(dataSource.getValue());

            float value = valueHolder.update();
            if (value < config.getMinimum().floatValue())
                value = config.getMinimum().floatValue();
            if (value > config.getMaximum().floatValue())
                value = config.getMaximum().floatValue();

            // Normalise the value
            value = value - config.getMinimum().floatValue();
            // Scale the value to match the path length
            value = value * scale;

            RectF bounds = new RectF();
            path.computeBounds(bounds, true);

            // Stretches an element drawn interval-wide to the scaled value, anchored at its
            // top-left corner. For example, scale 1, value 40 and interval 10 give a factor of 4.
            matrix.postScale(value / barGraphElementInterval, 1, bounds.left, bounds.top);
            return false;
        }
        else if (animId.equals("_animdigitalbargraph"))
        {
            float value = valueHolder.update();
            if (config.getMinimum().floatValue() < config.getMaximum().floatValue())
            {
                if (value < config.getMinimum().floatValue())
                    value = config.getMinimum().floatValue();
                if (value > config.getMaximum().floatValue())
                    value = config.getMaximum().floatValue();
            }
            else
            {
                if (value > config.getMinimum().floatValue())
                    value = config.getMinimum().floatValue();
                if (value < config.getMaximum().floatValue())
                    value = config.getMaximum().floatValue();
            }

            // Scale the value to match the path length
            value = (value - config.getMinimum().floatValue()) * scale;

            // Each copy after the first is shifted 3 units right, and stays visible while index*3
            // is below the scaled value. A scaled value of 30 shows indices 0 to 9.
            if (index > 0)
                matrix.setTranslate(3, 0);

            if (index * 3f < value)
                return true;
            else
                return false;
        }
        else if (animId.equals("_animcircularbargraphpointer"))
        {
            float value = valueHolder.update();
            if (config.getMinimum().floatValue() < config.getMaximum().floatValue())
            {
                if (value < config.getMinimum().floatValue())
                    value = config.getMinimum().floatValue();
                if (value > config.getMaximum().floatValue())
                    value = config.getMaximum().floatValue();
            }
            else
            {
                if (value > config.getMinimum().floatValue())
                    value = config.getMinimum().floatValue();
                if (value < config.getMaximum().floatValue())
                    value = config.getMaximum().floatValue();
            }

            // Scale the value to match the path length
            value = (value - config.getMinimum().floatValue()) * scale;

            // Each visible copy is rotated 2 degrees about the centrePoint parameter, for as long
            // as index*2 is below the scaled value.
            if (index * 2f < value)
            {
                matrix.setRotate(2, centreX, centreY);
                return true;
            }
            else
                return false;
        }
        else if (animId.startsWith("_animgaugemajortickmark"))
        {
            // Index 0 rotates to the first tick, correcting for the tick's drawn angle
            // majorTickAngleRef. Later copies get only a relative step of one tick spacing, and
            // stop once their value would pass the maximum.
            if (index == 0)
            {
                matrix.setRotate(scale * tickOffset - this.majorTickAngleRef + startAngle, host.getCenterX(),
                                host.getCenterY());
                return true;
            }
            else if (tickOffset + config.getMinimum().floatValue() + index * majorTickStep <= config
                            .getMaximum().floatValue())
            {
                matrix.setRotate(scale * majorTickStep, host.getCenterX(), host.getCenterY());
                return true;
            }
            else
                return false;
        }
        else if (animId.startsWith("_animgaugeminortickmark"))
        {
            // Same rounding as tickOffset, but with the minor step. For example, min 5 and step 2
            // give ceil(2.5)*2 - 5 = 1.
            float startTick = (float) ((Math.ceil(config.getMinimum().floatValue() / minorTickStep)
                            * minorTickStep) - config.getMinimum().floatValue());

            if (index == 0)
            {
                matrix.setRotate(startTick * scale - pointerAngle + startAngle, host.getCenterX(),
                                host.getCenterY());
                return true;
            }
            else if (startTick + config.getMinimum().floatValue() + index * minorTickStep <= config
                            .getMaximum().floatValue())
            {
                matrix.setRotate(scale * minorTickStep, host.getCenterX(), host.getCenterY());
                return true;
            }
            else
                return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true only for major tick labels inside the scale. Every other branch returns false
     * after setting or clearing the segment's text.
     */
    public final boolean applyTextAnimation(final String animId, final int index, final Matrix matrix, final Paint paint, final k textSegment, final float x, final float y)
    {
        String pattern;

        int textCount = textSegment.d;

        // Bounds are measured from the text the segment holds before it is cleared below, so this
        // must run first.
        if (moveableTexts.size() > 0 && index == 0 && moveableTexts.contains(animId))
        {
            // Each moveable text is registered only once
            moveableTexts.remove(animId);

            Rect bounds = new Rect();
            boolean centered = paint.getTextAlign() == Paint.Align.CENTER;
            boolean rightAlign = paint.getTextAlign() == Paint.Align.RIGHT;
            paint.getTextBounds(textSegment.f.toString(), 0, textSegment.f.length(),
                            bounds);
            host.registerMoveableText(animId, x, y, bounds.width(), bounds.height(), centered, rightAlign);
        }

        // Ids that match no branch end up with empty text.
        textSegment.f.setLength(0);
        if (animId.startsWith("_animfunctextline1"))
        {
            this.words = config.getValueText().split(" ");
            wordIndex = 0;

            if (this.words.length > 0)
            {
                do
                {
                    pattern = this.words[wordIndex] + " ";
                    textSegment.f.append(pattern);
                    textCount -= this.words[wordIndex].length();
                    wordIndex++;
                } while (wordIndex != this.words.length
                                && textCount >= this.words[wordIndex].length());
            }
        }
        else if (animId.startsWith("_animfunctextline2"))
        {
            if (this.words == null)
                return false;

            if (this.words.length > 0 && wordIndex < this.words.length)
            {
                do
                {
                    pattern = this.words[wordIndex] + " ";
                    textSegment.f.append(pattern);
                    textCount -= this.words[wordIndex].length();
                    wordIndex++;
                } while (wordIndex != this.words.length
                                && textCount >= this.words[wordIndex].length());
            }
            this.words = null;
        }

        if (dataSource == null)
            return false;

        // ORDER of if statement is important, so don't adjust

        else if (animId.startsWith("_animvaluetext"))
        {
            // Formatted with the fixed fraction digits from getTotalDigits.
            String text = primaryFormat.format(dataSource.getValue());

            textSegment.f.append(text);

            // Append the units
            if (animId.contains("withunits"))
            {
                // The %TEMP tooltip is a placeholder, replaced by a degree symbol chosen by the
                // celsius flag.
                if (config.getTooltip().equals("%TEMP"))
                {
                    textSegment.f.append(celsius ? "\u2103" : "\u2109");
                }
                else
                    textSegment.f.append(config.getTooltip());
            }

            return false;
        }
        else if (animId.startsWith("_animuppervalue") || animId.startsWith("_animlowervalue"))
        {
            return false;
        }
        else if (animId.startsWith("_animunits"))
        {
            if (config.getTooltip().equals("%TEMP"))
            {
                textSegment.f.append(celsius ? "\u2103" : "\u2109");
            }
            else
                textSegment.f.append(config.getTooltip());
            return false;
        }

        else if (animId.startsWith("_animgaugemajorticktext"))
        {
            // For example, min -15 and step 20 give startTick 15, so the labels read 0, 20, 40 and
            // so on until the next would pass the maximum. Index 0 composes its rotation, while
            // later indices set an absolute one.
            float startTick = (float) ((Math.ceil(config.getMinimum().floatValue() / majorTickStep)
                            * majorTickStep) - config.getMinimum().floatValue());

            if (index == 0)
            {
                matrix.postRotate(startTick * scale, host.getCenterX(), host.getCenterY());
                textSegment.f.append("" + Math.round(startTick + config.getMinimum().floatValue()));
                return true;
            }
            else if (config.getMinimum().floatValue() + startTick + index * majorTickStep <= config
                            .getMaximum().floatValue())
            {
                matrix.setRotate(scale * (startTick + index * majorTickStep), host.getCenterX(),
                                host.getCenterY());
                textSegment.f.append("" + Math.round(startTick + config.getMinimum().floatValue() + majorTickStep * index));
                return true;
            }
            else
                return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * For the pointer arc, the caller's sweep is replaced by the value's share of the sweepAngle
     * field. For example, sweep 270, range 0..100 and value 25 give 67.5. Other ids keep
     * sweepAngle2, and the result is always false.
     */
    public final boolean addArcSegment(final String modId, final Path path, final float startAngle2, final float sweepAngle2, final RectF oval)
    {
        float arcValue = sweepAngle2;

        if (modId.startsWith("_arcparamsgaugepointer") && dataSource != null)
        {
            float newVal = valueHolder.update();
            if (config.getMinimum().floatValue() < config.getMaximum().floatValue())
            {
                if (newVal < config.getMinimum().floatValue())
                    newVal = config.getMinimum().floatValue();
                if (newVal > config.getMaximum().floatValue())
                    newVal = config.getMaximum().floatValue();
            }
            else
            {
                if (newVal > config.getMinimum().floatValue())
                    newVal = config.getMinimum().floatValue();
                if (newVal < config.getMaximum().floatValue())
                    newVal = config.getMaximum().floatValue();
            }

            arcValue = (newVal - config.getMinimum().floatValue())
                            * (sweepAngle / (config.getMaximum().floatValue() - config.getMinimum().floatValue()));
        }

        path.addArc(oval, startAngle2, arcValue);
        return false;
    }

    /**
     * Returns true for recognised names and false for unknown ones. Unparseable numbers become 0,
     * so a bad sweepAngle leaves scale at 0 and disables the path animations.
     */
    public final boolean applyParameter(final String paramName, final String paramValue)
    {
        float value = 0;

        try
        {
            value = Float.parseFloat(paramValue);
        }
        catch (NumberFormatException e)
        {
            // A malformed value counts as 0
        }

        // Both sweepAngle and barGraphScaleSpan set scale, so whichever is applied last wins.
        if (paramName.startsWith("sweepAngle"))
        {
            sweepAngle = value;

            scale = sweepAngle / (config.getMaximum().floatValue() - config.getMinimum().floatValue());

            // Absolute range, so reversed scales pick steps the same way.
            float range = Math.max(config.getMaximum().floatValue() - config.getMinimum().floatValue(), config.getMinimum().floatValue() - config.getMaximum().floatValue());

            majorTickStep = NICE_STEPS[NICE_STEPS.length - 1];
            minorTickStep = NICE_STEPS[NICE_STEPS.length - 1];

            // step > (25/sweep)*range is the same as step*scale > 25 degrees. For example, range
            // 100 and sweep 270 give a threshold of about 9.26, so the major step is 10. The minor
            // threshold of about 1.85 gives 2.
            for (float step : NICE_STEPS)
            {
                // Major ticks more than 25 degrees apart
                if (step > (25 / sweepAngle) * range)
                {
                    majorTickStep = step;
                    break;
                }
            }
            for (float step : NICE_STEPS)
            {
                // Minor ticks more than 5 degrees apart
                if (step > (5 / sweepAngle) * range)
                {
                    minorTickStep = step;
                    break;
                }
            }

            // Set offset for the first major tick
            tickOffset = (float) ((Math.ceil(config.getMinimum().floatValue() / majorTickStep)
                            * majorTickStep) - config.getMinimum().floatValue());
        }
        else if (paramName.startsWith("startAngle"))
        {
            startAngle = value;
        }
        else if (paramName.startsWith("barGraphScaleSpan"))
        {
            barGraphScaleSpan = value;

            scale = barGraphScaleSpan / (config.getMaximum().floatValue() - config.getMinimum().floatValue());
        }
        else if (paramName.startsWith("barGraphElementInterval"))
        {
            barGraphElementInterval = value;
        }
        else if (paramName.startsWith("refMinorTickAngle"))
        {
            // Accepted but not used
        }
        else if (paramName.startsWith("refMajorTickAngle"))
        {
            majorTickAngleRef = value;
        }
        else if (paramName.startsWith("refPointerAngle"))
        {
            // One value feeds both the minor tick correction and the pointer base angle.
            pointerAngle = value;
            baseAngle = value;
        }
        else if (paramName.startsWith("refElementAngle"))
        {
            elementAngle = value;
        }
        else if (paramName.startsWith("centrePoint"))
        {
            // Expects "x,y". If the parts are not exactly two or fail to parse, the previous
            // centre stays, except that a bad y leaves a new x already applied.
            String[] points = paramValue.split(",");
            if (points.length == 2)
            {
                try
                {
                    centreX = Float.parseFloat(points[0]);
                    centreY = Float.parseFloat(points[1]);
                }
                catch (NumberFormatException e)
                {
                    // Ignore a malformed centre point
                }
            }
        }
        else if (paramName.startsWith("textsMoveable"))
        {
            // Comma separated ids of the texts that can be moved
            String[] textsMobable = paramValue.split(",");

            // Replaces any earlier list rather than adding to it.
            moveableTexts = new ArrayList<String>(Arrays.asList(textsMobable));

        }
        else
        {
            return false;
        }
        return true;
    }

    public final Gauge getConfig()
    {
        return config;
    }

    public static boolean isVisible()
    {
        return true;
    }

    /**
     * Sets the target that valueHolder.update() reads from.
     */
    public final void setValue(final float valueDouble)
    {
        valueHolder.setTarget(valueDouble);
    }

    public final Variable getDataSource()
    {
        return dataSource;
    }


	/**
	 * Returns true when the formatted value differs from the previous call. The first call always
	 * returns true, because previousText starts out null.
	 */
	public final boolean checkTextChanged() {
		String text = dataSource == null ? "" : primaryFormat.format(dataSource.getValue());
		this.textUnchanged = text.equals(this.previousText);
		this.previousText = text;
		return !this.textUnchanged;
	}
}
