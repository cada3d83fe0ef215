/*
 * Describes a grid of float cell values addressed by row and column, with a selected cell range, a
 * focus index, integer value bounds, cell and axis text, and lookups from a float array to an
 * index.
 */
package com.elleren.tuningui.view;

public interface TableModel {
    int getRowCount();

    int getColumnCount();

    int getStep();

    float getValue(int row, int column);

    int getSelectedColumn();

    int getFocusIndex();

    int getSelectedRow();

    int findNearest(float[] dataTarget);

    int findIndex(float[] dataTarget);

    void selectRange(int startColumn, int startRow, int endColumn, int endRow);

    void onCellLongPress(int column, int row);

    String getCellText(int column, int row);

    String getAxisLabel(int axis);

    int getMinValue();

    int getMaxValue();

    int getCellCount();

    String getLabel(int position);
}
