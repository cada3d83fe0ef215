/*
 * Gathers a logger device description: a name, title and type fixed at construction, a read
 * command, timeout and ready condition, header, footer and record lengths, and ordered lists of
 * record fields and calculated fields. Setters overwrite their field, the add methods append in
 * call order, and toString renders everything, printing each list element through its own
 * toString.
 */
package com.elleren.ecu;

import java.util.ArrayList;

/**
 * Contains the definition for a logger device:
 * its name, title and type, the data read command, timings,
 * header, footer and record lengths, record fields and calculated fields.
 */
public final class LoggerDefinition {
    /**
     * String fields default to the empty string and ints to 0, so toString shows empty values
     * rather than null for anything not set, unless the constructor itself receives null.
     */
    private String name = "";
    private String title = "";
    private String type = "";
    private String dataReadCommand = "";
    private int dataReadTimeout = 0;
    private String dataReadyCondition = "";
    private int headerLen = 0;
    private int footerLen = 0;
    private int recordLen = 0;
    /**
     * Both lists start empty and accept duplicates; insertion order is kept, and that is the order
     * in which toString prints them.
     */
    private ArrayList<LoggerRecordField> recordFields = new ArrayList<LoggerRecordField>();
    private ArrayList<CalcField> calcFields = new ArrayList<CalcField>();

    public LoggerDefinition(String name, String title, String type) {
        this.name = name;
        this.title = title;
        this.type = type;
    }

    public final void setDataReadCommand(String dataReadCommand) {
        this.dataReadCommand = dataReadCommand;
    }

    public final void setDataReadTimeout(int dataReadTimeout) {
        this.dataReadTimeout = dataReadTimeout;
    }

    public final void setDataReadyCondition(String dataReadyCondition) {
        this.dataReadyCondition = dataReadyCondition;
    }

    public final void setHeaderLen(int headerLen) {
        this.headerLen = headerLen;
    }

    public final void setFooterLen(int footerLen) {
        this.footerLen = footerLen;
    }

    public final void setRecordLen(int recordLen) {
        this.recordLen = recordLen;
    }

    public final void addRecordField(LoggerRecordField record) {
        recordFields.add(record);
    }

    public final void addCalcField(CalcField field) {
        calcFields.add(field);
    }

    @Override
    public final String toString() {
        // The labels use an m prefix, so any text that reads this output must match those labels
        // rather than the field names.
        return "LoggerDefinition [mName=" + name + ", mTitle=" + title + ", mType=" + type
                + ", mDataReadCommand=" + dataReadCommand + ", mDataReadTimeout=" + dataReadTimeout
                + ", mDataReadyCondition=" + dataReadyCondition + ", mHeaderLen=" + headerLen
                + ", mFooterLen=" + footerLen + ", mRecordLen=" + recordLen
                + ", mRecordFields=" + recordFields + ", mCalcFields=" + calcFields + "]";
    }
}
