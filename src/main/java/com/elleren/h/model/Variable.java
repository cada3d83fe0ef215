/*
 * Base of the value model: a named value with a 2D accessor, an integer index used for ordering, a
 * list of TrackedFields that depend on it, and observers notified by notifyObservers. Observers
 * are held by weak reference, so registering does not keep them alive, and cleared references are
 * dropped on each addObserver. The class also holds static parsers for bit-range strings and data
 * type names.
 */
package com.elleren.h.model;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Variable extends Entity {
    /**
     * Accepts "[low:high]" or "[low:high+offset]" anywhere in the string.
     */
    private static final Pattern BIT_RANGE_PATTERN = Pattern.compile("\\[(\\d+):(\\d+)\\]|\\[(\\d+):(\\d+)\\+(\\d+)]");
    /**
     * Duplicates are avoided by addDependent, and a changed TrackedField returns this list from
     * refresh.
     */
    protected final List<TrackedField> dependents = new ArrayList<TrackedField>();
    /**
     * Created on the first addObserver, and null before that.
     */
    protected ArrayList<WeakReference<ValueObserver>> observers = null;
    public final String name;
    public int intValue;

    public Variable(String name) {
        this.name = name;
    }

    public abstract float getValueAt(int x, int y);

    public float getMin() {
        return 0;
    }

    public float getMax() {
        return 0;
    }

    public abstract float getValue();

    public final int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public final String getName() {
        return name;
    }


    public int getStorageSize() {
        return 0;
    }

    public void addDependent(TrackedField tf) {
        // contains uses equals, so adding the same field twice keeps only one entry.
        if (!dependents.contains(tf)) {
            dependents.add(tf);
        }
    }

    public final synchronized void addObserver(ValueObserver vo) {

        if (observers==null){
            observers = new ArrayList<WeakReference<ValueObserver>>();
        }

        // Adding the same observer twice gives two entries, so it is called twice per notify.
        observers.add(new WeakReference<ValueObserver>(vo));
        // drop observers that have been garbage collected
        Iterator<WeakReference<ValueObserver>> it=observers.iterator();
        while (it.hasNext()){
            if (it.next().get()==null){
                it.remove();
            }
        }

    }

    public final synchronized void removeObserver(ValueObserver vo){
        if (observers!=null){
           Iterator it = observers.iterator();
            while (it.hasNext()){
                WeakReference<ValueObserver> vp=(WeakReference<ValueObserver>)it.next();
                // Compared by identity, and every entry referring to vo is removed.
                if (vp.get()==vo){
                    it.remove();
                }
            }
        }
    }

    public final synchronized void notifyObservers(){
        if (observers!=null) {
            for (WeakReference<ValueObserver> vp : observers) {
                if (vp.get() != null)
                    vp.get().onValueChanged();
            }
        }
    }

    /**
     * Examples: "[2:4]" gives low 2, high 4, offset 0, mask 28. "[0:7+1]" gives low 0, high 7,
     * offset 1, mask 255. With no match, every field including mask stays 0.
     */
    public static BitRange parseBitRange(String value) {
        Matcher m = BIT_RANGE_PATTERN.matcher(value);
        BitRange res = new BitRange();
        if (m.find()) {
            if (m.start(1) != -1) {
                res.lowBit = Integer.parseInt(m.group(1));
                res.highBit = Integer.parseInt(m.group(2));
                res.offset = 0;
            } else {
                res.lowBit = Integer.parseInt(m.group(3));
                res.highBit = Integer.parseInt(m.group(4));
                res.offset = Integer.parseInt(m.group(5));
            }
            res.mask = ((2 << res.highBit) - (1 << res.lowBit));
        }
        return res;
    }

    /**
     * Comparison ignores case, and U8/S8 are the same types as U08/S08. Any other string gives
     * U08.
     */
    protected static DataType parseDataType(String typeString) {
        DataType dataType = DataType.U08;
        if (typeString.equalsIgnoreCase("U8")) {
            dataType = DataType.U08;
        } else if (typeString.equalsIgnoreCase("U08")) {
            dataType = DataType.U08;
        } else if (typeString.equalsIgnoreCase("U16")) {
            dataType = DataType.U16;
        } else if (typeString.equalsIgnoreCase("U32")) {
            dataType = DataType.U32;
        } else if (typeString.equalsIgnoreCase("S8")) {
            dataType = DataType.S08;
        } else if (typeString.equalsIgnoreCase("S08")) {
            dataType = DataType.S08;
        } else if (typeString.equalsIgnoreCase("S16")) {
            dataType = DataType.S16;
        } else if (typeString.equalsIgnoreCase("S32")) {
            dataType = DataType.S32;
        }
        return dataType;
    }
}
