/*
 * In-memory counterpart of BitEnumField. The option index lives in bits bitOffset..highBit of a
 * private int rawValue instead of page data, and the mask, option list and selection logic are the
 * same. rawValue starts at 0, so before any selection the value is firstValue. selectOption
 * notifies no observers.
 */
package com.elleren.h.model;

import com.elleren.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;

public final class VirtualEnumField extends VirtualField {

    private int bitOffset;
    private int highBit;
    private int firstValue;
    private String[] options;
    private int rawValue;

    public VirtualEnumField(String name) {
        super(name);
    }

    public final void setOptions(String[] options) {
        this.options = options;
    }

    public final void setFromString(String bitRange) {
        ParseUtils.parseRangeInto(bitRange, this);
    }

    public final void setBitOffset(int lowBit) {
        this.bitOffset = lowBit;
    }

    public final void setHighBit(int highBit) {
        this.highBit = highBit;
    }

    public final int getFirstValue() {
        return firstValue;
    }

    public final void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    private int getBitMask() {
        return ((2 << highBit) - (1 << bitOffset));
    }

    public final void selectOption(String name) {
        // The number of values the range can hold. For example, bits 2..3 give 4.
        int i, numBits = (int) Math.round(Math.pow(2, (highBit + 1) - bitOffset));
        for (i = 0; i < numBits; i++) {
            if (options != null && options.length > i) {
                if (options[i].equalsIgnoreCase(name)) {
                    // Example: rawValue 0b00011, bits 2..3, option 2. The mask 12 clears nothing
                    // here, and 2<<2 = 8 is added, giving 0b01011 = 11.
                    rawValue = (rawValue & (~(getBitMask()))) | (i << bitOffset);
                    break;
                }
            } else {
                if (Integer.toString(firstValue + i).equals(name)) {
                    rawValue = (rawValue & (~(getBitMask()))) | (i << bitOffset);
                    break;
                }
            }
        }
    }

    public final List<String> getOptions() {
        int numBits = (int) Math.round(Math.pow(2, (highBit + 1) - bitOffset));
        List<String> res = new ArrayList<String>();
        for (int i = 0; i < numBits; i++) {
            if (options != null && options.length > i) {
                if (!(options[i].equalsIgnoreCase("INVALID"))) {
                    res.add(options[i]);
                } else {
                    res.add("INVALID");
                }
            } else {
                res.add(Integer.toString(firstValue + i));
            }
        }
        return res;
    }

    public final String getOptionLabel(int optionIndex) {
        // Indexes below the value count give a label or firstValue + index, and larger ones give
        // the index itself.
        List<String> opts = getOptions();
        return (opts.size() > optionIndex ? opts.get(optionIndex) : Integer.toString(optionIndex));
    }


    @Override
    public final float getValue() {
        // The field's bits of rawValue plus firstValue, as BitEnumField gives: option 1 at
        // bitOffset 2 with firstValue 0 reads as 1.
        return ((rawValue & getBitMask()) >>> bitOffset) + firstValue;
    }
}
