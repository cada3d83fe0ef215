/*
 * Maps a raw integer stored in the session's page data to an engineering value as (raw + offset2)
 * * scale. Writes run the inverse: clamp to the limits and to the type maximum, divide by scale,
 * subtract offset2, round, then store. getValue reads the working pages and getTargetValue reads
 * the backup pages. isUnchanged compares the raw values from both.
 */
package com.elleren.h.model;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ConstantValue;
import com.elleren.expression.ExprFactory;
import com.elleren.expression.NumericValue;

public class RangedVariable extends DataField {

	protected NumericValue scale;
	protected NumericValue offset2;
	/**
	 * Until setLimits runs, a write is clamped on the upper side only by the type maximum.
	 */
	private NumericValue lowerLimit = new ConstantValue(Float.NEGATIVE_INFINITY);
	private NumericValue upperLimit = new ConstantValue(Float.POSITIVE_INFINITY);

	private float minSeen;
	private float maxSeen;

	public RangedVariable(EcuSession engine, String name, String scale, String transform, int offset, String storage, int decimals) {
		super(engine, name, offset, storage, decimals);
		this.scale = ExprFactory.parseValue(scale, engine);
		this.offset2 = ExprFactory.parseValue(transform, engine);
	}

	public final void setLimits(String lowerLimit, String upperLimit) {
		// Limits are parsed against the session, so they may be expressions rather than fixed
		// numbers.
		this.lowerLimit = ExprFactory.parseValue(lowerLimit, ecu);
		this.upperLimit = ExprFactory.parseValue(upperLimit, ecu);
	}

	public final float getLowerLimit() {
		return lowerLimit.floatValue();
	}

	public final float getUpperLimit() {
		return upperLimit.floatValue();
	}

	/**
	 * Example: limits -40 and 150 give 150, which is three characters; with 2 fraction digits the
	 * width is 3 + 2 + 1 = 6.
	 */
	public final int getDisplayWidth() {
        float maxNumber = Math.max(Math.abs(lowerLimit.floatValue()), Math.abs(upperLimit.floatValue()));
        int maxLength = Integer.toString((int)maxNumber).length();
        if (fractionDigits > 0) {
            maxLength += fractionDigits + 1;
        }
        return maxLength;
	}

	/**
	 * The index is ignored because this field holds a single value at one offset.
	 */
	@Override
	public int getOffset(int n) {
		return offset;
	}

	public final String formatCurrent() {
		return formatter.format(getValue());
	}

    public final String formatValue(float value) {
        return formatter.format(value);
    }
	
	@Override
	public final float getMin() {
        return (minSeen + offset2.floatValue()) * scale.floatValue();
	}

	@Override
	public final float getMax() {
        return (maxSeen + offset2.floatValue()) * scale.floatValue();
    }
	
	public final void setValue(int n, float srcValue) {
		writeValue(n, srcValue, ecu.getPageData());
	}

	protected final void writeValue(int n, float srcValue, byte[][] pages) {

		if (srcValue < lowerLimit.floatValue()) {
			srcValue = lowerLimit.floatValue();
		}

		if (srcValue > upperLimit.floatValue()) {
			srcValue = upperLimit.floatValue();
		}

        // Example: scale 0.1, offset2 0 and input 25.37 give round(253.7) = 254. With scale 1 and
        // offset2 -40, input 20 stores 60, which reads back as (60 - 40) * 1 = 20.
        int dstValue = Math.round(((srcValue > getTypeMax() ? getTypeMax() : srcValue) / scale.floatValue()) - offset2.floatValue());

        writeValueAt(n, dstValue, pages);

	}

	@Override
	public final float getValue() {
		return computeValue(ecu.getPageData());
	}

    public final float getTargetValue() {
        return computeValue(ecu.getPageBackup());
    }

    private float computeValue(final byte[][] pages) {
        return (readValue(pages) + offset2.floatValue()) * scale.floatValue();
    }

	@Override
	public float getValueAt(int n, int i) {
		return 0.0f;
	}
	
	/**
	 * Largest raw value of the storage type converted to engineering units; for example, U08 with
	 * scale 0.5 and offset2 0 gives 127.5.
	 */
	private float getTypeMax() {

		long max = 0L;
		switch (dataType) {
		case S32:
			max = 2147483647L;
			break;
		case S16:
			max = 32767L;
			break;
		case S08:
			max = 127L;
			break;
		case U32:
			max = 4294967295L;
			break;
		case U16:
			max = 65535L;
			break;
		case U08:
			max = 255L;
			break;
		}

		return (max + offset2.floatValue()) * scale.floatValue();
	}

	@Override
	public boolean isUnchanged() {
		return (readValue(ecu.getPageBackup()) == readValue(ecu.getPageData()));
	}
}
