/*
 * Array setting of width × height elements, laid out row by row in page data starting at offset,
 * with element (x,y) at index width*y + x. getValueAt scales raw values with RangedVariable's
 * offset2 and scale. The dimensions come from setFromString through ParseUtils or from the
 * setters. isUnchanged compares every raw element between the page data and the page backup.
 * dirty, page2, sizeMutable and savedToMsq are only stored by the code shown.
 */
package com.elleren.h.model;

import com.elleren.ecu.EcuSession;
import com.elleren.util.ParseUtils;

public final class Table2DField extends RangedVariable {

    private boolean dirty;

    private int width;
    private int height;
    private int page2;
    private boolean sizeMutable = true;
    private boolean savedToMsq = true;

    public Table2DField(EcuSession ecu, String name, String label, String units, int page, String dataType, int offset) {
        super(ecu, name, label, units, page, dataType, offset);
    }

    public final void setFromString(String size) {
        ParseUtils.parseArrayDims(size, this);
    }

    @Override
    public final float getValueAt(int x, int y) {
        // The result is (raw + offset2) * scale. 0 is returned for an element past the table end.
        float value = 0;
        byte[][] readBuffer = ecu.getPageData();
        // Only the flat index is bounds-checked. With width 4 and height 3, (1,2) is index 9 and
        // read, but (5,0) is index 5 and reads cell (1,1).
        if (getIndex(x, y) < width * height) {
            value = (readValueAt(getIndex(x, y), readBuffer) + offset2.floatValue()) * scale.floatValue();
        }
        return value;
    }

    public final void setValue(int x, int y, float newValue) {
        byte[][] readBuffer = ecu.getPageData();
        int index = width * y + x;
        // The index is passed to writeValue with no range check here.
        writeValue(index, newValue, readBuffer);
    }

    public final int getIndex(int x, int y) {
        return width * y + x;
    }

    @Override
    public final int getOffset(int index) {
        // A negative index is treated as element 0. Otherwise, for example, U16 at offset 100 with
        // index 3 gives 106.
        if (index < 0) {
            index = 0;
        }
        return offset + (dataType.getSize() * index);
    }

    public final void setPage(int page) {
        this.page2 = page;
    }

    /**
     * False for arrays flagged noSizeMutation in the definition.
     */
    public final void setSizeMutable(boolean sizeMutable) {
        this.sizeMutable = sizeMutable;
    }

    /**
     * False for arrays flagged noMsqSave in the definition.
     */
    public final void setSavedToMsq(boolean savedToMsq) {
        this.savedToMsq = savedToMsq;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public final int getTypeMax() {
        // Returns the table height.
        return height;
    }

    public final void setHeight(int height2) {
        this.height = height2;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getWidth() {
        return width;
    }

    @Override
    public final int getByteSize() {
        // Example: U16 with width 4 and height 3 gives 2*4*3 = 24 bytes.
        return dataType.getSize() * width * height;
    }

    public final String formatValue(int x, int y) {
        return formatter.format(getValueAt(x, y));
    }

    @Override
    public final boolean isUnchanged() {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (readValueAt(getIndex(x, y), ecu.getPageBackup()) != readValueAt(getIndex(x, y), ecu.getPageData())) {
                    return false;
                }
            }
        }
        return true;
    }
}
