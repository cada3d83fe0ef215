/*
 * Positions one piece of text. Only the two offsets are saved; origin, size and alignment are
 * transient and must be supplied again through setOrigin and setDimensions after loading. The edge
 * getters combine origin, offset, size and alignment into the text's pixel bounds.
 */
package com.elleren.dashboard.persistence;

public class TextAttributes {

    public float offsetX;
    public float offsetY;

    private transient float originX, originY, width, height;
    private transient boolean isCenterAligned, isRightAligned;


    public  TextAttributes(float originX, float originY, float offsetX, float offsetY, int width, int height, boolean isCenterAligned, boolean isRigthAligned) {
        this.originX = originX;
        this.originY = originY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.isCenterAligned = isCenterAligned;
        this.isRightAligned = isRigthAligned;
    }

        public void setPosition(float offsetX, float offsetY) {
           this.offsetX = offsetX;
           this.offsetY = offsetY;
        }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * The array must have at least two elements.
     */
    public void getOffset(float[] offsetOut) {
           offsetOut[0] = offsetX;
           offsetOut[1] = offsetY;
    }


    // The pixel edges of the text in the dashboard.
    public float getLeft(ComponentModelBase model) {
        // With originX 100, offsetX 5 and width 40, centre alignment gives 85, right alignment 65
        // and left alignment 105. For the same cases getRight gives 125, 105 and 145.
        return isCenterAligned ? originX + offsetX - (width / 2) :
                isRightAligned ? originX + offsetX - width : originX + offsetX;
    }

    public float getRight(ComponentModelBase model) {
        return isCenterAligned ? originX + offsetX + (width/ 2) :
                isRightAligned ? originX + offsetX : originX + offsetX + width;
    }

    public float getTop(ComponentModelBase model) {
        // The top sits one height above origin plus offset, which getBottom treats as the lower
        // edge.
        return originY + offsetY - height;
    }

    public float getBottom(ComponentModelBase model) {
        int rotation = model.rotation;
        // At rotation 90, centre- or right-aligned text extends downward by its width: originY 50,
        // offsetY 0 and width 40 give 90 instead of 50.
        return (rotation == 90) && (isCenterAligned || isRightAligned) ? originY + offsetY + width :
                originY + offsetY;
    }

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public void setDimensions(int width, int height) {
        this.height = height;
        this.width = width;
    }
}
