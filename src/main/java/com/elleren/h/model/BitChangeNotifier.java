/*
 * Scaled variable that compares the new raw value with the old one after each read. It pushes the
 * raw value only to registered BitVariables whose mask covers a changed bit. A read that changes
 * no bits notifies no one.
 */
package com.elleren.h.model;

import java.util.ArrayList;

public final class BitChangeNotifier extends ScaledVariable {

    protected int previousBits;
    protected int changedBits;

    protected ArrayList<BitVariable> bitListeners = new ArrayList<BitVariable>();

    public BitChangeNotifier(ScaledVariable f) {
        super(f);
    }


    public final void addBitListener(BitVariable bitVariable) {
        bitListeners.add(bitVariable);
    }

    @Override
    public final void readFrom(byte[] readBuffer) {
        // Saved before super.readFrom overwrites rawValue.
        previousBits = rawValue;
        super.readFrom(readBuffer);
        // Example: previous 0b0101 and new 0b0110 give changed 0b0011, so a listener with mask
        // 0b0100 is not updated.
        changedBits = (rawValue ^ previousBits);
        if (changedBits != 0) {
            // only notify listeners whose bits changed
            for (BitVariable t : bitListeners) {
                if ((t.mask & changedBits) != 0) {
                    t.setRawValue(rawValue);
                }
            }
        }
    }

}
