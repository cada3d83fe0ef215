/*
 * Holds the saved placement and rendering settings of one dashboard component, and leaves it to
 * each subclass to build the live component from them. Position and size are stored unscaled.
 * scaleForDisplay changes only what the x, y, width and height getters report, while
 * scaleActualDimensions rewrites the stored numbers. Each subclass copy constructor chains to the
 * copy constructor here, which copies every shared field and shifts the copy down and to the
 * right.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.h.lookup.GaugeRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentModelBase {

    /**
     * Format number of the saved hierarchy, taken from the shared constant whenever an instance is
     * built.
     */
    private final int version = Version.DASHBOARD_HIERARCHY_VERSION;

    /**
     * Returns the same object unchanged; it is the hook for bringing a loaded model up to the
     * current format.
     */
    public ComponentModelBase versionUpgrade() {
        return this;
    }

    public enum AspectRatioConstraint {
        NONE, SQUARE, PRESERVE, HORIZONTAL_RECT, VERTICAL_RECT
    }

    private AspectRatioConstraint aspectRatioConstraint;
    private int rows;
    private int columns;
    /**
     * Package-visible so TextAttributes.getBottom can read it directly; getBottom treats 90 as a
     * special case.
     */
    int rotation;

    private String designResourceURI;
    private float xPos;
    private float yPos;
    private float width;
    private float height;
    private List<String> sourceVariableNames;
    private RendererType rendererType;

    /**
     * Created once with the object; callers edit the entries through getTextAttributes rather than
     * replacing the map.
     */
    private final Map<String, TextAttributes> textAttributesMap = new HashMap<>();

    // Display only - not persisted
    private transient float displayScale = 1;

    public enum RendererType {
        SVG
    }

    public ComponentModelBase() {
    }

    /**
     * Offsets the copy by 10 stored units on each axis so it does not sit exactly over the source.
     * The variable-name list is copied into a new ArrayList, which throws NullPointerException if
     * the source list is null. The text map is filled with the same TextAttributes objects, so
     * moving a label on one model moves it on the other.
     */
    public ComponentModelBase(ComponentModelBase cloneFrom) {
        this.designResourceURI = cloneFrom.designResourceURI;
        this.xPos = cloneFrom.xPos + 10;
        this.yPos = cloneFrom.yPos + 10;
        this.width = cloneFrom.width;
        this.height = cloneFrom.height;
        this.sourceVariableNames = new ArrayList<>(cloneFrom.sourceVariableNames);
        this.rendererType = cloneFrom.rendererType;
        this.rotation = cloneFrom.rotation;
        this.aspectRatioConstraint = cloneFrom.aspectRatioConstraint;
        this.rows = cloneFrom.rows;
        this.columns = cloneFrom.columns;
        this.displayScale = cloneFrom.displayScale;
        this.textAttributesMap.putAll(cloneFrom.textAttributesMap);
    }

    public AspectRatioConstraint getAspectRatioConstraint() {
        return aspectRatioConstraint;
    }

    public void setAspectRatioConstraint(AspectRatioConstraint aspectRatioConstraint) {
        this.aspectRatioConstraint = aspectRatioConstraint;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getDesignResourceURI() {
        return designResourceURI;
    }

    public void setDesignResourceURI(String designResourceURI) {
        this.designResourceURI = designResourceURI;
    }

    /**
     * Setters take unscaled values: with displayScale 1.5 and a stored xPos of 40 this returns 60,
     * and passing that 60 back to setxPos would store 60.
     */
    public float getxPos() {
        return xPos *displayScale;
    }

    public void setxPos(float xPos) {
        this.xPos = xPos;
    }

    public float getyPos() {
        return yPos * displayScale;
    }

    public void setyPos(float yPos) {
        this.yPos = yPos;
    }

    public float getWidth() {
        return width * displayScale;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height * displayScale;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public List<String> getSourceVariableNames() {
        return sourceVariableNames;
    }

    public void setSourceVariableNames(List<String> sourceVariableNames) {
        this.sourceVariableNames = sourceVariableNames;
    }

    public RendererType getRendererType() {
        return rendererType;
    }

    public void setRendererType(RendererType rendererType) {
        this.rendererType = rendererType;
    }

    public abstract DashboardComponent getComponent(GaugeRegistry gaugeRegistry) throws DashboardException;

    public Map<String, TextAttributes> getTextAttributes() {
        return textAttributesMap;
    }

    /**
     * Affects only the four position and size getters; the stored values stay as loaded.
     */
    public void scaleForDisplay(float displayScale) {
        this.displayScale = displayScale;
    }

    /**
     * Multiplies the stored values themselves, so a width of 100 with scaleBy 0.5 becomes 50. Text
     * offsets, rows and columns are left untouched.
     */
    public void scaleActualDimensions(float scaleBy) {
        this.width *= scaleBy;
        this.height *= scaleBy;

        this.xPos *= scaleBy;
        this.yPos *= scaleBy;

    }

}
