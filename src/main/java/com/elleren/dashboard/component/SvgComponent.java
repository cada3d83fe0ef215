/*
 * Renders a component from an SVG document that setDesignResource parses from the assets, keeping
 * three flags: faceDirty and pointerDirty, which markDirty sets together, and needsLayout. Sizing,
 * scale and rotation changes set needsLayout, so the next draw or drawDirect reallocates the
 * bitmaps at the current actual size before painting. draw redraws the face cache only for
 * overlapping components, redraws the pointer layer when required, and then composites both at the
 * actual top-left. resize applies the aspect constraint in the design's unrotated orientation.
 * Subclasses supply the asset folder and the model, and may change the cell size and how pointers
 * are drawn.
 */
package com.elleren.dashboard.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.ComponentModelBase.AspectRatioConstraint;
import com.elleren.dashboard.persistence.ComponentModelBase.RendererType;
import com.elleren.h.model.ValueObserver;
import com.trevorpage.tpsvg.a_2;
import com.trevorpage.tpsvg.c;
import com.trevorpage.tpsvg.d;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A dashboard component rendered from an SVG design. The image is drawn using two layers:
 * <ul>
 * <li>The face, which is cached in a {@link Bitmap} when background caching is enabled, and
 * redrawn whenever it is marked dirty.</li>
 * <li>The pointers, which are cached in a second {@link Bitmap} and redrawn whenever they are
 * marked dirty. Without {@link SvgComponent#alwaysCache} they are drawn directly to the target
 * {@link Canvas} while the cache is out of date.</li>
 * </ul>
 * The layers are composited into the target {@link Canvas}.
 */
public abstract class SvgComponent extends DashboardComponent implements ValueObserver, a_2
{
    /**
     * When set, the pointers are always drawn through their cache {@link Bitmap}.
     */
    private static boolean alwaysCache = true;

    /**
     * Null until setDesignResource succeeds. getScaleX, getScaleY, resize and the draw methods all
     * dereference it.
     */
    protected transient d svgDocument;
    /**
     * Holds the face layer. It exists only if the component was overlapping at the last rebuild.
     */
    private transient Bitmap cacheBitmap;
    private transient Canvas cacheCanvas;
    /**
     * Holds the pointer layer. Every rebuild recreates it.
     */
    private transient Bitmap directBitmap;
    private transient Canvas directCanvas;
    private Paint bitmapPaint;
    /**
     * Keeps the default of 135 until a design is loaded, then becomes half of svgDocument.a().
     */
    private float centerX = 135;
    private float centerY = 135;
    /**
     * These flags are volatile so that writes made without the lock, such as needsLayout in
     * onVisibilityChanged, are seen by the synchronized draw.
     */
    private transient volatile boolean pointerDirty;
    private transient volatile boolean faceDirty;
    private transient volatile boolean needsLayout;

    /**
     * The smaller of the horizontal and vertical scale factors applied to the SVG design.
     */
    protected float scale;

    private static boolean showDebugText = false;
    private final Paint outlinePaint;
    private static final String LOG_TAG = SvgComponent.class.getName();

    public SvgComponent()
    {
        markDirty();
        needsLayout = true;

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setColor(0xFF00FF00);

        // createModel runs from this constructor before subclass field initializers, so overrides
        // must not depend on subclass fields.
        model = createModel();
        model.setAspectRatioConstraint(AspectRatioConstraint.PRESERVE);
        model.setRendererType(RendererType.SVG);
        model.setDesignResourceURI("gauge_circular_analogue_3.svg");
    }

    public SvgComponent(ComponentModelBase model)
    {
        super(model);

        // The design is loaded first so the scale computed at the end of this constructor has a
        // document to divide by.
        setDesignResource(model.getDesignResourceURI());
        markDirty();
        needsLayout = true;

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setColor(0xFF00FF00);

        this.model.setRendererType(RendererType.SVG);
        invalidateAll();
        scale = Math.min(getScaleX(), getScaleY());
    }

    @Override
    protected final float getScaleX()
    {
        // For 0 or 180 degrees, the width is divided by svgDocument.a(); for any other rotation,
        // by svgDocument.b(). For example, width 540 with a() of 270 gives 2.
        if (model.getRotation() == 0 || model.getRotation() == 180)
        {
            return model.getWidth() / svgDocument.a();
        }
        else
        {
            return model.getWidth() / svgDocument.b();
        }
    }

    @Override
    protected final float getScaleY()
    {
        if (model.getRotation() == 0 || model.getRotation() == 180)
        {
            return model.getHeight() / svgDocument.b();
        }
        else
        {
            return model.getHeight() / svgDocument.a();
        }
    }

    @Override
    public void setProperty(String propertyName, String propertyValue)
    {
        try
        {
            Float.parseFloat(propertyValue);
        }
        catch (NumberFormatException e)
        {
        }
        // Only constrainAspect is recognised. An unknown value leaves the current constraint
        // unchanged.
        if (propertyName.equals("constrainAspect"))
        {
            if (propertyValue.equals("none"))
            {
                model.setAspectRatioConstraint(AspectRatioConstraint.NONE);
            }
            else if (propertyValue.equals("square"))
            {
                model.setAspectRatioConstraint(AspectRatioConstraint.SQUARE);
            }
            else if (propertyValue.equals("preserve"))
            {
                model.setAspectRatioConstraint(AspectRatioConstraint.PRESERVE);
            }
            else if (propertyValue.equals("horizontalRect"))
            {
                model.setAspectRatioConstraint(AspectRatioConstraint.HORIZONTAL_RECT);
            }
            else if (propertyValue.equals("verticalRect"))
            {
                model.setAspectRatioConstraint(AspectRatioConstraint.VERTICAL_RECT);
            }
        }
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible)
    {
        super.onVisibilityChanged(isVisible);
        markDirty();
        needsLayout = true;
    }

    private void rebuildBitmaps()
    {
        // Sizes are rounded up, so 250.2 becomes 251. Bitmap.createBitmap requires both results to
        // be at least 1.
        int persistentW = (int) Math.ceil(getActualWidth()),
                persistentH = (int) Math.ceil(getActualHeight());

        if (cacheBitmap != null)
        {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        // The face cache is allocated only for overlapping components. Otherwise cacheCanvas is
        // cleared, and draw skips the face.
        if (isOverlapping())
        {
            cacheBitmap = Bitmap.createBitmap(persistentW, persistentH, Bitmap.Config.ARGB_8888);
        }

        // An existing Canvas is retargeted with setBitmap rather than rebuilt.
        if (cacheCanvas == null && cacheBitmap != null)
        {
            cacheCanvas = new Canvas(cacheBitmap);
        }
        else if (cacheBitmap != null)
        {
            cacheCanvas.setBitmap(cacheBitmap);
        }
        else
        {
            cacheCanvas = null;
        }

        if (directBitmap != null)
        {
            directBitmap.recycle();
        }
        // The pointer bitmap is always recreated, even when the size has not changed.
        directBitmap = Bitmap.createBitmap(persistentW, persistentH, Bitmap.Config.ARGB_8888);
        if (directCanvas == null)
        {
            directCanvas = new Canvas(directBitmap);
        }
        else
        {
            directCanvas.setBitmap(directBitmap);
        }
    }

    /**
     * Draw the display.
     */
    @Override
    public synchronized void draw(Canvas canvas)
    {
        // The bitmaps are rebuilt before anything is drawn into them.
        if (needsLayout)
        {
            needsLayout = false;

            rebuildBitmaps();
        }

        // The face is drawn only when overlapping, because cacheCanvas exists only then.
        if (faceDirty && isOverlapping())
        {
            drawFace(cacheCanvas);
            faceDirty = false;
        }

        if (alwaysCache)
        {
            // Components without a custom hit test have their pointers redrawn into the bitmap on
            // every frame. Those with one are redrawn only when dirty.
            if ((!hasCustomHitTest()) || (pointerDirty))
            {
                directBitmap.eraseColor(Color.TRANSPARENT);
                drawPointers(directCanvas);
                pointerDirty = false;
            }
        }
        else
        {
            if (!hasCustomHitTest())
            {
                // Leaving the flag set routes this frame to the direct drawPointers call below
                // instead of the bitmap.
                pointerDirty = true;
            }
            else if (pointerDirty)
            {
                directBitmap.eraseColor(Color.TRANSPARENT);
                drawPointers(directCanvas);
                pointerDirty = false;
            }
        }

        canvas.save();
        canvas.translate(getActualLeft(), getActualTop());

        if (isOverlapping())
        {
            canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            if (showDebugText)
            {
                canvas.drawText("background via cache", 10, 10, outlinePaint);
            }
        }
        
        // With alwaysCache set, pointerDirty was cleared above, so the cached pointer bitmap is
        // composited. The direct path is used when alwaysCache is off and there is no custom hit
        // test.
        if (!pointerDirty)
        {
            canvas.drawBitmap(directBitmap, 0, 0, bitmapPaint);
        }
        else
        {
            drawPointers(canvas);
        }

        canvas.restore();
        if (showDebugText)
        {
            // The outline is drawn after restore, so it uses untranslated component bounds.
            canvas.drawRect(getActualLeft(), getActualTop(), getActualRight(), getActualBottom(), outlinePaint);
        }
    }

    /**
     * Draw the pointers, and any text etc., which are optionally painted directly to the output
     * {@link Canvas} rather than cached to a {@link Bitmap}.
     * 
     * @param canvas Canvas to draw on.
     */
    protected void drawPointers(Canvas canvas)
    {
        canvas.save();
        // The canvas origin is the actual top-left, so this offset puts the design origin at the
        // component's own position inside the layer.
        canvas.translate(getX() - getActualLeft(), getY() - getActualTop());
        svgDocument.a(canvas, "pointergroup",
                getCellWidth(),
                getCellHeight(),
                this,
                false,
                model.getRotation());
        canvas.restore();
    }

    /**
     * Draw the display background, typically a static image.
     * 
     * @param canvas Canvas to draw on.
     */
    private void drawFace(Canvas canvas)
    {
        canvas.save();
        canvas.translate(getX() - getActualLeft(), getY() - getActualTop());
        // Draws only the "facegroup" subtree, sized to one cell, the same way drawPointers draws
        // "pointergroup".
        svgDocument.a(canvas, "facegroup",
                getCellWidth(),
                getCellHeight(),
                this,
                false,
                model.getRotation());
        canvas.restore();
    }

    @Override
    public final void drawDirect(Canvas canvas)
    {
        // Paints only the face, onto a background canvas. It uses the cache when it is allocated
        // and not recycled, otherwise it renders the face directly.
        if (needsLayout)
        {
            needsLayout = false;

            rebuildBitmaps();
        }

        canvas.save();
        canvas.translate(getActualLeft(), getActualTop());

        if (cacheBitmap != null && !cacheBitmap.isRecycled())
        {
            canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
        }
        else
        {
            drawFace(canvas);
        }
        if (showDebugText)
        {
            canvas.drawText("background direct to dash background", 10, 10, outlinePaint);
        }
        canvas.restore();
    }

    @Override
    public synchronized void resize(float width, float height, boolean proportional)
    {
        // Work in the unrotated orientation of the design
        if (model.getRotation() == 90 || model.getRotation() == 270)
        {
            float temp = width;
            width = height;
            height = temp;
        }

        // PRESERVE example: with a() of 400 and b() of 200 the ratio is 2, so a width of 500 gives
        // a height of 250, and the requested height is ignored.
        switch (model.getAspectRatioConstraint())
        {
            // For example, 300 x 200 becomes 200 x 200.
            case SQUARE:
                height = Math.min(width, height);
                width = height;
                break;
            case PRESERVE:
                float imageAspectRatio = (float) (svgDocument.a()) / (float) svgDocument.b();
                height = width / imageAspectRatio;
                break;
            case HORIZONTAL_RECT:
                // Height is reduced only when the design is wider than the requested box. At ratio
                // 2, 300 x 200 (ratio 1.5) becomes 300 x 150, while 500 x 200 (ratio 2.5) is
                // unchanged.
                boolean in = (float) svgDocument.a() / (float) svgDocument.b() > width / height;
                if (in)
                {
                    float imageAspectRatio2 = (float) svgDocument.a() / (float) svgDocument.b();
                    height = width / imageAspectRatio2;
                }
                break;
            // NONE and VERTICAL_RECT keep the requested size.
            default:
                break;
        }

        // Swaps back so the model receives the size in rotated orientation.
        if (model.getRotation() == 90 || model.getRotation() == 270)
        {
            float temp = width;
            width = height;
            height = temp;
        }

        super.resize(width, height, proportional);

        // Scale is recomputed only after super.resize has stored the new width and height in the
        // model.
        scale = Math.min(getScaleX(), getScaleY());

        markDirty();
        needsLayout = true;
    }

    /**
     * Load a new SVG design.
     * 
     * @param designResourceURI Path to an SVG design file, relative to the asset folder returned
     *            by {@link SvgComponent#getResourceFolder()}.
     */
    public synchronized void setDesignResource(String designResourceURI)
    {
        // Text attributes are cleared only when switching to a different design. A first load
        // (null URI) or a reload of the same file keeps them.
        if (model.getDesignResourceURI() != null
                && !model.getDesignResourceURI().equals(designResourceURI))
        {
            model.getTextAttributes().clear();
        }
        model.setDesignResourceURI(designResourceURI);

        // Open and parse the SVG.
        try
        {
            // For example, the folder "svg_indicators" with "indicator_1.svg" opens
            // "svg_indicators/indicator_1.svg".
            InputStream fileStream = ElleRenApplication.getAppContext().getAssets().open(
                    getResourceFolder() + "/" + model.getDesignResourceURI());
            svgDocument = c.a().a(fileStream, model.getDesignResourceURI(), ElleRenApplication.getAppContext());
        }
        catch (FileNotFoundException e)
        {
            // The exception is only printed. svgDocument keeps its previous value, which is null
            // on a first load.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        svgDocument.a(this);

        centerX = svgDocument.a() / 2;
        centerY = svgDocument.b() / 2;

        markDirty();
        needsLayout = true;
        // The component is resized only once it has a size, so a newly built component waits for
        // its first explicit resize.
        if (getWidth() > 0 && getHeight() > 0)
        {
            resize(getWidth(), getHeight(), true);
        }
    }

    public final String getDesignResourceURI()
    {
        return model.getDesignResourceURI();
    }

    protected synchronized final void markDirty()
    {
        // Both layers are marked together. The method is synchronized on the same lock as draw, so
        // it cannot change the flags mid-frame.
        pointerDirty = true;
        faceDirty = true;
    }

    public final float getCenterY()
    {
        return centerY;
    }

    public final float getCenterX()
    {
        return centerX;
    }

    public abstract String getResourceFolder();

    protected abstract ComponentModelBase createModel();


    protected int getCellWidth()
    {
        // By default one cell is the whole component, rounded to whole pixels.
        return Math.round(getWidth());
    }

    protected int getCellHeight()
    {
        return Math.round(getHeight());
    }

    @Override
    public void onValueChanged()
    {
    }

    /**
     * Set the position from scaled and rotated coordinates, undoing the scale and the rotation
     * before passing them on.
     * 
     * @param renderLeft X coordinate in scaled, rotated space.
     * @param renderTop Y coordinate in scaled, rotated space.
     */
    @Override
    public final void setPosition2(float renderLeft, float renderTop)
    {
        // Example: scale 2 and rotation 90 turn (100, 40) into (50, 20), and rotating that by -90
        // gives (20, -50).
        renderLeft /= getScaleX();
        renderTop /= getScaleY();

        Matrix inverseRotation = new Matrix();
        inverseRotation.postRotate(-model.getRotation());
        float[] unrotated = new float[] {renderLeft, renderTop};
        inverseRotation.mapPoints(unrotated);

        super.setPosition2(unrotated[0], unrotated[1]);
    }

    @Override
    protected final void invalidateAll()
    {
        // Besides the superclass invalidation, this also forces both layers and the bitmaps to be
        // rebuilt.
        super.invalidateAll();
        markDirty();
        needsLayout = true;
    }

    @Override
    public final void refreshAll()
    {
        super.refreshAll();
        markDirty();
        // invalidateAll marks the layers dirty again, so markDirty on the line above is repeated.
        invalidateAll();
        needsLayout = true;
    }

    /**
     * Free bitmap resources.
     */
    @Override
    public final void freeResources()
    {
        // The bitmaps are recycled and set to null. needsLayout makes the next draw or drawDirect
        // rebuild them before use.
        Log.d(LOG_TAG, "freeing cache resources");
        if (cacheBitmap != null)
        {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        if (directBitmap != null)
        {
            directBitmap.recycle();
            directBitmap = null;
        }

        markDirty();
        needsLayout = true;
    }
}
