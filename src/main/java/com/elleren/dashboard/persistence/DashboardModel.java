/*
 * Stores the page-level settings of a dashboard: its authored size, background, snap grid interval
 * and lighting percentages. It also keeps the ordered list of component models placed on it.
 * Components are appended and handed out through the live list, so callers see and change the
 * model's own storage.
 */
package com.elleren.dashboard.persistence;

import java.util.ArrayList;
import java.util.List;

public class DashboardModel {

    public enum BackgroundType {
        COLOUR, TILE_PATTERN
    }

    /**
     * Size the layout was authored at; isPortrait compares these two values.
     */
    private int authorWidth;
    private int authorHeight;
    // Alpha is ignored - background is always 100% opaque.
    private int backgroundColour;
    private BackgroundType backgroundType;
    private int snapGridIntervalDip;
    private int lightSpotPercent = 50;
    private int lightGradientPercent = 75;
    private String backgroundResource;
    private final ArrayList<ComponentModelBase> components = new ArrayList<>();
    private final int version = Version.DASHBOARD_HIERARCHY_VERSION;

    public DashboardModel versionUpgrade() {
        return this;
    }


    public int getAuthorWidth() {
        return authorWidth;
    }

    public void setAuthorWidth(int authorWidth) {
        this.authorWidth = authorWidth;
    }

    public int getAuthorHeight() {
        return authorHeight;
    }

    public void setAuthorHeight(int authorHeight) {
        this.authorHeight = authorHeight;
    }

    /**
     * A square layout counts as landscape, because only a strictly greater height returns true.
     */
    public boolean isPortrait() {
        return authorHeight > authorWidth;
    }

    public int getBackgroundColour() {
        // Forces the top byte, which is the alpha of a packed ARGB int, to 255: a stored
        // 0x00336699 comes back as 0xFF336699.
        return (backgroundColour | (255 << 24));
    }

    public void setBackgroundColour(int backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public BackgroundType getBackgroundType() {
        // A model loaded without this field gets COLOUR, and that value is written back so later
        // calls see it.
        if(backgroundType == null) {
            backgroundType = BackgroundType.COLOUR;
        }
        return backgroundType;
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        this.backgroundType = backgroundType;
    }

    public int getSnapGridIntervalDip() {
        return snapGridIntervalDip;
    }

    public void setSnapGridIntervalDip(int snapGridIntervalDip) {
        this.snapGridIntervalDip = snapGridIntervalDip;
    }

    public int getLightSpotPercent() {
        return lightSpotPercent;
    }

    public void setLightSpotPercent(int lightSpotPercent) {
        this.lightSpotPercent = lightSpotPercent;
    }

    public int getLightGradientPercent() {
        return lightGradientPercent;
    }

    public void setLightGradientPercent(int lightGradientPercent) {
        this.lightGradientPercent = lightGradientPercent;
    }

    public String getBackgroundResource() {
        return backgroundResource;
    }

    public void setBackgroundResource(String backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    /**
     * Appends in call order; the list accepts duplicates and null.
     */
    public void addComponent(ComponentModelBase model) {
        components.add(model);

    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<ComponentModelBase> getComponents() {

        return components;
    }


}
