/*
 * Reads a raw integer from a byte buffer at position, with width and signedness taken from
 * dataType, and exposes it as (raw + bias) * scale. After each read it asks the owning session to
 * queue dependents and notifies observers. It also widens a min/max kept in raw units, which
 * getMin and getMax convert with the current scale and bias.
 */
package com.elleren.h.model;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ExprFactory;
import com.elleren.expression.NumericValue;
import com.elleren.expression.TextValue;

/**
 * Variable decoded from a raw data buffer and converted with scale and bias expressions.
 */
public class ScaledVariable extends OffsetVariable {

	protected TextValue valueSource;
	protected int rawValue;
	protected NumericValue scale;
	protected NumericValue bias;
	protected final EcuSession owner;

	public DataType dataType;
	

	protected float maxSeen;
	protected float minSeen;

	public ScaledVariable(EcuSession owner, String name, String type, int offset, String value, String scale, String bias, int elements) {
		super(name);
		this.owner = owner;
        this.dataType = parseDataType(type);
		this.position = offset;
		this.valueSource = ExprFactory.parseText(value, owner);
		this.intValue = elements;
		resetRange();
		this.scale = ExprFactory.parseValue(scale, owner);
		this.bias = ExprFactory.parseValue(bias, owner);
	}

    /**
     * The copy shares the source's parsed expressions and position but starts with an empty seen
     * range.
     */
    public ScaledVariable(ScaledVariable that) {
        super(that.name);
        owner = that.owner;
        position = that.position;
        valueSource = that.valueSource;
        intValue = that.intValue;
        dataType = that.dataType;
        scale = that.scale;
        bias = that.bias;
        resetRange();
    }

    public final float getScale() {
        return scale.floatValue();
    }

    public final float getBias() {
        return bias.floatValue();
    }

    public void readFrom(byte[] dataBuffer) {

		switch (dataType) {
		case S32: // not handled
			break;
		case U32: // not handled
			break;
		case S16:
			// When polling is enabled the high byte comes first; otherwise the two bytes are read
			// in the opposite order.
			if (owner.isPollingEnabled()) {
				synchronized (this) {
					// The high byte is left unmasked so its sign extends: bytes 0xFF, 0x38 give
					// -256 | 0x38 = -200, which is -20.0 with scale 0.1 and bias 0.
					rawValue = ((dataBuffer[position + 0]) << 8) | (dataBuffer[position + 1] & 0xff);
				}
			} else {
				synchronized (this) {
					rawValue = ((dataBuffer[position + 1]) << 8) | (dataBuffer[position + 0] & 0xff);
				}
			}
			break;
		case U16:
			if (owner.isPollingEnabled()) {
				synchronized (this) {
					// Both bytes are masked, so the same bytes 0xFF, 0x38 give 0xFF38 = 65336.
					rawValue = ((dataBuffer[position + 0] & 0xff) << 8) | (dataBuffer[position + 1] & 0xff);
				}
			} else {
				synchronized (this) {
					rawValue = ((dataBuffer[position + 1] & 0xff) << 8) | (dataBuffer[position + 0] & 0xff);
				}
			}
			break;
		case S08:
			synchronized (this) {
				// Widening a byte sign-extends it, so 0x80 reads as -128 here, while the U08
				// branch masks it to 128.
				rawValue = (dataBuffer[position]);
			}

			break;
		case U08:
			synchronized (this) {
				rawValue = (dataBuffer[position] & 0xff);
			}

			break;
		default:
			break;
		}

		// Dependents are queued before observers are notified, and both happen after the raw value
		// is stored.
		owner.enqueueVariables(dependents);
		notifyObservers();

        float f = rawValue;
        if (f > maxSeen) {
            maxSeen = f;
		}
		if (f < minSeen) {
            minSeen = f;
		}
	}

    @Override
    public final synchronized float getValue() {
		return (rawValue + bias.floatValue()) * scale.floatValue();
	}

    @Override
    public final synchronized float getValueAt(int i, int j) {
		return getValue();
	}

    public final int getPosition() {
        return position;
    }

    @Override
    public final float getMin()  {
        return (minSeen + bias.floatValue()) * scale.floatValue();
	}

	@Override
	public final float getMax() {
        return (maxSeen + bias.floatValue()) * scale.floatValue();
    }

	/**
	 * Max starts at the lowest float and min at the highest, so the first sample replaces both.
	 */
	private void resetRange() {
        maxSeen = -Float.MAX_VALUE;
        minSeen = Float.MAX_VALUE;
	}

	@Override
	public final int getStorageSize() {
        return dataType.getSize();
	}

	/**
	 * Example: U16 with bias 0 and scale 0.01 gives 655.35.
	 */
	public final float getTypeMax() {
		long i = 0L;
		switch (dataType) {
		case S32:
			i = 2147483647L;
			break;
		case S16:
			i = 32767L;
			break;
		case S08:
			i = 127L;
			break;
		case U32:
			i = 4294967295L;
			break;
		case U16:
			i = 65535L;
			break;
		case U08:
			i = 255L;
			break;
		}

		return (i + bias.floatValue()) * scale.floatValue();
	}

    /**
     * U08 and U16 keep a raw minimum of 0, while the signed 8- and 16-bit types use their negative
     * limit.
     */
    public final float getTypeMin() {
        int i = 0;
        switch (dataType) {
            case S16:
                i = -32768;
                break;
            case S08:
                i = -128;
                break;
        }

        return (i + bias.floatValue()) * scale.floatValue();
    }
}
