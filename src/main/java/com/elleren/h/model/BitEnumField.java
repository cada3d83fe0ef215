/*
 * Enumerated setting stored in bits bitOffset..highBit (inclusive) of one value in the ECU's page
 * data. Reading masks the stored value, shifts it down and adds firstValue. selectOption writes
 * the index of the matching label into those bits and keeps every other bit. isUnchanged compares
 * the decoded value in the page data with the one in the page backup. The bit bounds come from
 * setFromString through ParseUtils.
 */
package com.elleren.h.model;

import com.elleren.ecu.EcuSession;
import com.elleren.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;

public final class BitEnumField extends DataField {
    private int bitOffset;
    private int highBit;
    private int firstValue;
    private String[] options;

    public BitEnumField(EcuSession ecuSession, String shortName, int page, String dataType, int offset) {
        super(ecuSession, shortName, page, dataType, offset);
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
        // Sets every bit from bitOffset to highBit. Example: bitOffset 2, highBit 4 gives
        // (2<<4)-(1<<2) = 32-4 = 28 = 0b11100.
        return (2 << highBit) - (1 << bitOffset);
    }

    public final void selectOption(String name) {
        byte[][] readBuffer = ecu.getPageData();
        // Counts the values the range can hold, not bits. For bits 2..4 this is 2^3 = 8.
        int numBits = (int) Math.round(Math.pow(2, (highBit + 1) - bitOffset));
        for (int i = 0; i < numBits; i++) {
            if (options != null && options.length > i) {
                if (options[i].equalsIgnoreCase(name)) {
                    // Read-modify-write of element 0: the field's bits are cleared, then index i
                    // is placed at bitOffset. writeValueAt then notifies observers. If no option
                    // matches, nothing is written.
                    super.writeValueAt(0, (super.readValueAt(0, readBuffer) & (~(getBitMask()))) | (i << bitOffset), readBuffer);
                    break;
                }
            } else {
                // Past the end of the label array, an option is matched by its number text
                // firstValue + i.
                if (Integer.toString(firstValue + i).equals(name)) {
                    super.writeValueAt(0, (super.readValueAt(0, readBuffer) & (~(getBitMask()))) | (i << bitOffset), readBuffer);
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
                // Labels equal to INVALID in any case are listed as upper-case "INVALID".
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
        // Past the labels this returns the index itself, not firstValue + index as getOptions
        // does.
        return (options != null && options.length > optionIndex ? options[optionIndex] : Integer.toString(optionIndex));
    }

    @Override
    public final float getValue() {
        byte[][] readBuffer = ecu.getPageData();
        // Example: stored 0b10110 with mask 28 gives 0b10100, shifted right by 2 gives 5, and
        // firstValue is added to that.
        return ((super.readValueAt(0, readBuffer) & getBitMask()) >> bitOffset) + firstValue;
    }

    @Override
    public final long getLongValue() {
        byte[][] readBuffer = ecu.getPageData();
        return (decodeValue(readBuffer));
    }

    private long decodeValue(byte b[][]) {
        return ((super.readValueAt(0, b) & getBitMask()) >> bitOffset) + firstValue;
    }

    @Override
    public final float getValueAt(int x, int y) {
        return 0;
    }

    @Override
    public final int getOffset(int index) {
        // Every index maps to the field's single offset.
        return super.getOffset(0);
    }

    @Override
    public final boolean isUnchanged() {
        // The cast to float makes the comparison mix a float and a long.
        return (float) getLongValue() == decodeValue(ecu.getPageBackup());
    }

}
