package com.elleren.tuningui.view;

/**
 * Data of a 2D table or map shown in the tuning UI.
 */
public interface TableData {

    /**
     * Cells are read by column x and row y; setCell instead takes an index and a float x.
     */
    float getCell(int x, int y);

    String getName();

    void setCell(int index, float x, float value);

    int getSize();

    String getTitle(int axis);

    String getColumnLabel(int x);

    String getRowLabel(int y);

    float getScale(int axis);

    int getColumnSize(int axis);

    int getColumnCount();

    int getRowCount();


    public void selectRow(int rowIndex);

    public int getActiveRow();

}
