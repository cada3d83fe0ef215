/*
 * Variable holding a bit field taken from a raw integer. setRawValue masks and shifts the input
 * and stores the result under the object's lock. It then notifies observers and asks the owning
 * session to queue the dependents.
 */
package com.elleren.h.model;

import com.elleren.ecu.EcuSession;

public final class BitVariable extends OffsetVariable {
	protected int value;
	protected int shift;
	protected int offset;
	protected int mask;
	protected int length;
	
	private EcuSession owner;

	@Override
	public final float getValue() {
		return value;
	}

	@Override
	public final float getValueAt(int o, int i) {
		return value;
	}

    protected final void setRawValue(int rawValue) {
    	synchronized (this) {
        	// Example: mask 0x30, shift 4 and raw 0xB7 give 0x30 >> 4 = 3; the shift is
        	// arithmetic, so a mask that includes bit 31 yields a negative value.
        	value = (rawValue & mask) >> shift;
        }
        // Observers and dependents are notified outside the lock, after the new value is stored.
        notifyObservers();
        owner.enqueueVariables(dependents);
	}

    public BitVariable(EcuSession owner, String name, String s) {
        super(name);
        
        BitRange parseBitRange = parseBitRange(s);
        shift = parseBitRange.lowBit;
        offset = parseBitRange.highBit;
        mask = parseBitRange.mask;
        length = parseBitRange.offset;
        
        this.owner = owner;
	}
}
