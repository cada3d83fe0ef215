/*
 * setValue stores the double, walks the weakly held dependents, notifies observers and then widens
 * the seen range. The getters narrow the stored double to float.
 */
package com.elleren.h.model;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Variable holding a directly set value; refreshes its dependent fields on every change.
 */
public final class ObservableVariable extends Variable {

	private double value;
	protected float minSeen;
	protected float maxSeen;

	/**
	 * Weak references keep this list from being the only thing holding a field reachable.
	 */
	protected List<WeakReference<TrackedField>> listeners = new ArrayList<WeakReference<TrackedField>>();

	public ObservableVariable(String name) {
		super(name);
	}

	public final void setValue(float value) {
		setValue((double) value);
	}

    public final void setValue(double value) {

		this.value = value;
		Iterator<WeakReference<TrackedField>> iter = listeners.iterator();
		while (iter.hasNext()) {
			TrackedField field = iter.next().get();
			if (field == null) {
				// Removing through the iterator drops collected fields without breaking the loop.
				iter.remove();
			} else {
				field.refresh();
			}
		}

		notifyObservers();

		// Both bounds start at the field default of 0, so the recorded range always includes 0.
		// Because this is else-if, one call moves at most one bound: 5 raises maxSeen to 5, and a
		// later -2 lowers minSeen to -2.
		if ((float) this.value > maxSeen) {
			maxSeen = (float) this.value;
		} else if ((float) this.value < minSeen) {
			minSeen = (float) this.value;
		}
	}

    /**
     * Full-precision value; getValue and getValueAt return it cast to float.
     */
    public final double getDoubleValue() {
        return value;
    }

	@Override
	public final float getValue() {
		return (float) value;
	}

	@Override
	public final float getValueAt(int i, int j) {
		return (float) value;
	}

	@Override
	public final float getMin()  {
		return minSeen;
	}

	@Override
	public final float getMax() {
		return maxSeen;
	}

    @Override
    public final void addDependent(TrackedField listener) {
        if (!listeners.contains(listener)) {
            listeners.add(new WeakReference<TrackedField>(listener));
        }
    }
}
