/*
 * Base for variables whose values live in the ECU's page data, found by page, byte offset and data
 * type. The constructor turns the 1-based page number into a 0-based index and parses the type
 * string. readValueAt and writeValueAt decode and encode 1-, 2- or 4-byte values at offset +
 * index*size, and ecu.isPollingEnabled() chooses the byte order. Every write notifies observers.
 * The label text comes from a TextValue bound to the ECU session, and a DecimalFormat follows
 * fractionDigits. Subclasses supply getValue and isUnchanged.
 */
package com.elleren.h.model;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ConstantText;
import com.elleren.expression.ExprFactory;
import com.elleren.expression.TextValue;

import java.text.DecimalFormat;

public abstract class DataField extends Variable {

    protected final EcuSession ecu;
    protected DataType dataType;
    protected final int offset;
    private boolean locked;
    private TextValue labelBinding;
    private boolean visible;
    private boolean enabled;
    protected int fractionDigits;
    private final int page;
    protected DecimalFormat formatter;

    public DataField(EcuSession ecu, String name, int page, String dataType, int offset) {
        super(name);
        // Label is empty constant text until setLabelBinding replaces it.
        labelBinding = new ConstantText("");
        visible = true;
        enabled = true;
        this.ecu = ecu;
        // Stored 0-based, because it indexes the first dimension of the page arrays directly.
        this.page = page - 1;
        // parseDataType maps unknown type strings to U08.
        this.dataType = parseDataType(dataType);
        this.offset = offset;
        formatter = new DecimalFormat();
        fractionDigits = 0;
    }

    public final void setLabelBinding(String format) {
        // The format is parsed against this field's ECU session, so the label can refer to that
        // session's values.
        labelBinding = ExprFactory.parseText(format, ecu);
    }

    /**
     * Fixes both minimum and maximum digits. For example, 2 makes 3.1 format as "3.10".
     */
    public final void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
    }

    public final int getFractionDigits() {
        return fractionDigits;
    }

    @Override
    public final void setIntValue(int idx) {
        // intValue is the key that FieldOrderComparator sorts by.
        this.intValue = idx;
    }

    public final String getLabel() {
        return labelBinding.text();
    }

    public final int getPage() {
        return page;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getByteSize() {
        return dataType.getSize();
    }

    /**
     * The base class ignores index. Table2DField overrides this to step by element size.
     */
    public int getOffset(int index) {
        return offset;
    }

    public final void lock() {
        this.locked = true;
    }

    public final boolean isLocked() {
        return locked;
    }

    public long getLongValue() {
        // Rounds half up, so a value of 2.5 gives 3.
        return Math.round(getValue());
    }

    protected final long readValue(byte[][] p) {
        return readValueAt(0, p);
    }

    /**
     * The element starts at offset + index*size within the page. Each case builds the value inside
     * a lock on this field, and any type not listed leaves 0.
     */
    protected final long readValueAt(int index, byte[][] p) {
        int tableOffset = index * dataType.getSize();
        long value = 0L;
        switch (dataType) {
            case S08:
                synchronized (this) {
                    // Byte-to-long widening sign-extends, so 0xFF reads as -1.
                    value = p[page][offset + tableOffset];
                }
                break;
            case S16:
                // With polling the high byte comes first. Bytes 0x12,0x34 give 0x1234 = 4660, and
                // without polling they give 0x3412. The high byte is not masked, so 0xFF,0x38
                // gives -200.
                if (ecu.isPollingEnabled()) {
                    synchronized (this) {
                        value =
                                ((p[page][offset + 0 + tableOffset] << 8) |
                                        (p[page][offset + 1 + tableOffset] & 0xFF));
                    }
                } else {
                    synchronized (this) {
                        value =
                                ((p[page][1 + offset + tableOffset] << 8) |
                                        (p[page][offset + tableOffset] & 0xFF));
                    }
                }
                break;
            case U08:
                synchronized (this) {
                    // Masking gives 0..255, so 0xFF reads as 255.
                    value = ((p[page][offset + tableOffset] & 0xFF));
                }
                break;
            case U16:
                // Both bytes are masked, so 0xFF,0x38 gives 65336 rather than -200.
                if (ecu.isPollingEnabled()) {
                    synchronized (this) {
                        value =
                                ((p[page][offset + 0 + tableOffset] & 0xFF) << 8) |
                                        ((p[page][offset + 1 + tableOffset] & 0xFF));
                    }
                } else {
                    synchronized (this) {
                        value =
                                ((p[page][offset + 1 + tableOffset] & 0xFF) << 8) |
                                        ((p[page][offset + tableOffset] & 0xFF));
                    }
                }
                break;
            case S32:
                // Polling order is big-endian, with byte 0 at bits 24-31, byte 1 at 16-23, byte 2
                // at 8-15 and byte 3 at 0-7. Without polling the order is reversed. The int result
                // sign-extends, so 0xFF,0,0,0 gives -16777216.
                if (ecu.isPollingEnabled()) {
                    synchronized (this) {
                        value =
                                (p[page][offset + 0 + tableOffset] << 24) |
                                        ((p[page][2 + offset + tableOffset] & 0xFF) << 8) |
                                        ((p[page][1 + offset + tableOffset] & 0xFF) << 16) |
                                        ((p[page][3 + offset + tableOffset] & 0xFF) << 0);
                    }
                } else {
                    synchronized (this) {
                        value =
                                (p[page][offset + 3 + tableOffset] << 24) |
                                        ((p[page][2 + offset + tableOffset] & 0xFF) << 16) |
                                        ((p[page][1 + offset + tableOffset] & 0xFF) << 8) |
                                        ((p[page][offset + 0 + tableOffset] & 0xFF) << 0);
                    }
                }
                break;
            case U32:
                if (ecu.isPollingEnabled()) {
                    synchronized (this) {
                        // The 0xFFL mask makes the top byte a long, so 0xFF,0,0,0 gives 4278190080
                        // instead of a negative number.
                        value =
                                ((p[page][offset + 0 + tableOffset] & 0xFFL) << 24) |
                                        ((p[page][2 + offset + tableOffset] & 0xFF) << 8) |
                                        ((p[page][1 + offset + tableOffset] & 0xFF) << 16) |
                                        ((p[page][3 + offset + tableOffset] & 0xFF) << 0);
                    }
                } else {
                    synchronized (this) {
                        value =
                                ((p[page][offset + 3 + tableOffset] & 0xFFL) << 24) |
                                        ((p[page][2 + offset + tableOffset] & 0xFF) << 16) |
                                        ((p[page][1 + offset + tableOffset] & 0xFF) << 8) |
                                        ((p[page][offset + 0 + tableOffset] & 0xFF) << 0);
                    }
                }
                break;
        }
        return value;
    }

    /**
     * Uses the same byte layouts as readValueAt, so a value reads back unchanged once cut to the
     * type's size. For example, 70000 written as U16 is stored as 70000 & 0xFFFF = 4464.
     */
    protected final void writeValueAt(int index, long value, byte[][] p) {
        int tableOffset = index * dataType.getSize();
        switch (dataType) {
            case U08:
            case S08:
                p[page][offset + tableOffset] = (byte) value;
                break;
            case S16:
            case U16:
                if (ecu.isPollingEnabled()) {
                    // Polling layout: the high byte goes at offset and the low byte at offset+1,
                    // so 0x1234 is stored as 0x12, 0x34.
                    p[page][1 + offset + tableOffset] = (byte) (value & 0xFF);
                    p[page][offset + tableOffset] = (byte) ((value >> 8) & 0xFF);
                } else {
                    p[page][offset + tableOffset] = (byte) (value & 0xFF);
                    p[page][offset + 1 + tableOffset] = (byte) ((value >> 8) & 0xFF);
                }
                break;
            case S32:
            case U32:
                if (ecu.isPollingEnabled()) {
                    p[page][0 + offset + tableOffset] = (byte) ((value >> 24) & 0xFF);
                    p[page][2 + offset + tableOffset] = (byte) ((value >> 8) & 0xFF);
                    p[page][1 + offset + tableOffset] = (byte) ((value >> 16) & 0xFF);
                    p[page][3 + offset + tableOffset] = (byte) ((value >> 0) & 0xFF);
                } else {
                    p[page][3 + offset + tableOffset] = (byte) ((value >> 24) & 0xFF);
                    p[page][2 + offset + tableOffset] = (byte) ((value >> 16) & 0xFF);
                    p[page][1 + offset + tableOffset] = (byte) ((value >> 8) & 0xFF);
                    p[page][offset + 0 + tableOffset] = (byte) ((value >> 0) & 0xFF);
                }
                break;
        }
        // Runs after every write, whether or not the bytes changed.
        notifyObservers();
    }

    /**
     * The shown subclasses compare the page data against ecu.getPageBackup().
     */
    public abstract boolean isUnchanged();

    @Override
    public final int getStorageSize() {
        return this.dataType.getSize();
    }

    public final EcuSession getEcu() {
        return ecu;
    }
}
