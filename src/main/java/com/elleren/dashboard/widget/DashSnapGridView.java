/*
 * Draws the editing overlay for a dashboard. The overlay has a grid of cross bitmaps, tinted
 * crosses at the four handle corners, a rounded selection box and a resize icon. It also draws
 * dashed guides a fixed distance in from each side and a prompt bar along the bottom. Each feature
 * is driven by fields that onDraw reads, and -1 in handleLeft, selLeft, iconX or iconY keeps that
 * part from being drawn. The edge bands only reflect the real size after onSizeChanged, because
 * the rectangles built during construction use the size at that moment.
 */
package com.elleren.dashboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;

public class DashSnapGridView extends View {

    private int gridOffsetX = 0;
    private int gridOffsetY = 0;
    /**
     * Distance in pixels between grid crosses on both axes.
     */
    private int gridSpacing = 20;
    private Paint gridPaint;
    private Paint outlinePaint;
    private Paint selectionFillPaint;
    private Paint gridDotPaint;
    private Paint promptBarPaint;
    private Paint promptTextPaint;
    private Paint handleTintPaint;

    private Paint dimPaint;
    /**
     * onDraw clears both flags whenever no selection reaches into an edge band.
     */
    private boolean resizing, moving;
    private Bitmap resizeIcon;
    private Bitmap gridCrossBitmap;
    private Rect clipRect;
    private int iconX = -1;
    private int iconY = -1;
    private int viewWidth;
    /**
     * Vertical strips edgeWidth wide along the left and right sides; the dashed guides are drawn
     * at their inner edges.
     */
    private Rect leftEdgeRect;
    private Rect rightEdgeRect;
    private boolean edgeGuidesVisible;
    private int snapMinGap = 30;
    private Paint dashedPaint;

    private int selLeft = -1;
    private int selTop;
    private int selRight;
    private int selBottom;

    private int handleLeft = -1;
    private int handleTop;
    private int handleBottom;
    private int handleRight;

    private boolean pressed = false;
    private boolean gridDisabled;
    private AlphaAnimation fadeAnimation;
    private Transformation animationTransform;
    private int edgeWidth = 10;

    private final String clipWarningText = "May clip in opposite orientation";
    /**
     * These field initialisers run after the View super constructor and before the constructor
     * body. Resources are therefore available here, and the sizes are set before initPaints reads
     * them.
     */
    private final String tapPromptText = getResources().getString(R.string.tap_where_to_add);
    private final float outlineStrokeWidth = getResources().getDimension(R.dimen.outline_band_stroke_width);
    private final float outlineCornerRadius = getResources().getDimension(R.dimen.outline_band_corner_radius);
    private final float keepoutTextSize = getResources().getDimension(R.dimen.keepout_area_text_size);

    private final float promptBarHeight = getResources().getDimension(R.dimen.dash_overlay_prompt_bar_height);
    private final float promptTextStroke = getResources().getDimension(R.dimen.dash_overlay_text_stroke);
    private boolean promptVisible;
    private float zoom = 1;


    public DashSnapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DashSnapGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {

        // Translucent grid
        this.gridPaint = new Paint();

        promptBarPaint = new Paint();
        promptBarPaint.setStyle(Style.FILL);
        promptBarPaint.setColor(0x10FFFFFF);
        promptBarPaint.setAntiAlias(true);

        promptTextPaint = new Paint();
        promptTextPaint.setStyle(Style.FILL);
        promptTextPaint.setColor(0xBFFFFFFF);
        promptTextPaint.setStrokeWidth(promptTextStroke);
        promptTextPaint.setAntiAlias(true);
        promptTextPaint.setTextSize(keepoutTextSize);
        promptTextPaint.setTextAlign(Paint.Align.CENTER);

        gridPaint.setStyle(Style.STROKE);
        gridPaint.setColor(0xBFFF0000);
        gridPaint.setStrokeWidth(0.5f);
        gridPaint.setAntiAlias(true);

        // The cross bitmap is drawn through a LightingColorFilter, which multiplies its colour
        // channels, at alpha 160 so the corner crosses stand out from the grid.
        handleTintPaint = new Paint(0xFF00FF00);
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFF929A, 1);
        handleTintPaint.setColorFilter(lightingColorFilter);
        handleTintPaint.setAlpha(160);

        clipRect = new Rect();
        // Translucent black
        this.gridDotPaint = new Paint();
        this.outlinePaint = new Paint();
        this.outlinePaint.setStyle(Style.STROKE);
        this.outlinePaint.setColor(0x403299BB);
        this.outlinePaint.setStrokeWidth(this.outlineStrokeWidth);
        this.outlinePaint.setAntiAlias(true);

        this.selectionFillPaint = new Paint();
        selectionFillPaint.setStyle(Style.FILL);
        selectionFillPaint.setColor(0x20E9E9E9);
        selectionFillPaint.setAntiAlias(true);

        this.dashedPaint = new Paint();
        this.dashedPaint.setColor(getResources().getColor(R.color.keepout_dashed_line));
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setStrokeWidth(1);
        // Dashes of 10 pixels on and 10 off.
        DashPathEffect dashPath = new DashPathEffect(new float[] { 10, 10 }, 0);
        this.dashedPaint.setPathEffect(dashPath);

        this.resizeIcon = BitmapFactory.decodeResource(ElleRenApplication.getAppContext().getResources(), R.drawable.resize_icon_40px);
        this.gridCrossBitmap = BitmapFactory.decodeResource(ElleRenApplication.getAppContext().getResources(), R.drawable.grid_cross_2);
        leftEdgeRect = new Rect(0,0, edgeWidth, getHeight());
        rightEdgeRect = new Rect(getWidth()- edgeWidth, 0, getWidth(), getHeight());

        this.dimPaint = new Paint();
        dimPaint.setStyle(Style.FILL);
        dimPaint.setColor(0x50FF0F00);
        dimPaint.setAntiAlias(true);

        gridDisabled = false;
        fadeAnimation = new AlphaAnimation(0.11f, 0.4f);

        animationTransform = new Transformation();
        animationTransform.setAlpha(0);

        promptVisible = false;
        // setLayerType exists only from API 11, so older platforms skip the call; on newer ones
        // the view renders in software.
        if (Build.VERSION.SDK_INT >= 11) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for the near-edge test in onDraw.
        viewWidth = w;
        leftEdgeRect = new Rect(0,0, edgeWidth, getHeight());
        rightEdgeRect = new Rect(viewWidth- edgeWidth, 0, viewWidth, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        gridDotPaint.setAlpha(80);
        canvas.getClipBounds(this.clipRect);
        // An all-zero clip rectangle is read as no clip, so every cross is considered.
        boolean getClipped = this.clipRect.bottom != 0 || this.clipRect.top != 0 || this.clipRect.left != 0 || this.clipRect.right != 0;
        // Half the cross height, used to centre each bitmap on its grid point.
        int lenCross = this.gridCrossBitmap.getHeight()/2;

        if(!gridDisabled) {
            int viewWidth = this.getWidth();
            int viewHeight = this.getHeight();
            // Offscreen and clipped sections ignored

            for (int x = gridSpacing; x < viewWidth; x += this.gridSpacing) {
                // Columns start at gridSpacing so none sits on the left edge, while rows start at
                // 0.
                for (int y = 0; y < viewHeight; y += gridSpacing) {
                    if (!getClipped || ((x >= this.clipRect.left) && (x <= clipRect.right) &&
                            (y >= this.clipRect.top) && (y <= clipRect.bottom))) {
                        // Rows must satisfy y >= 2 * lenCross: with lenCross 10 and spacing 20,
                        // the row at 0 is dropped and the row at 20 is drawn.
                        if (y - lenCross >= lenCross) { // Skip crosses that would be cut off at the top
                            canvas.drawBitmap(gridCrossBitmap, x - lenCross, y - lenCross, gridDotPaint);
                        }
                    }
                }
            }
        }

        // One tinted cross is centred on each corner of the handle box.
        if(this.handleLeft != -1) {
            canvas.drawBitmap(this.gridCrossBitmap, this.handleLeft - lenCross,
                    this.handleTop - lenCross, handleTintPaint);
            canvas.drawBitmap(this.gridCrossBitmap, this.handleLeft - lenCross,
                    this.handleBottom - lenCross, handleTintPaint);

            canvas.drawBitmap(this.gridCrossBitmap, this.handleRight - lenCross,
                    this.handleTop - lenCross, handleTintPaint);
            canvas.drawBitmap(this.gridCrossBitmap, this.handleRight - lenCross,
                    this.handleBottom - lenCross, handleTintPaint);


        }
        boolean nearEdge = false;
        if (selLeft != -1) {
            // The outline and the translucent fill use the same rectangle.
            canvas.drawRoundRect(new RectF(selLeft, selTop, selRight, selBottom),
                    outlineCornerRadius, outlineCornerRadius, outlinePaint);
            canvas.drawRoundRect(new RectF(selLeft, selTop, selRight, selBottom),
                    outlineCornerRadius, outlineCornerRadius, selectionFillPaint);
            // With viewWidth 500 and edgeWidth 10, a selection whose right side is at 495 counts
            // as near the edge.
            nearEdge = selLeft < edgeWidth || selRight > viewWidth - edgeWidth;
        }
        // With no selection, or one clear of both bands, the drag flags reset and both edge strips
        // are queued for redraw.
        if (!nearEdge) {
            this.resizing = false;
            this.moving = false;
            this.invalidate(leftEdgeRect);
            this.invalidate(rightEdgeRect);
        }
        if(iconX != -1 && iconY != -1) {
            // Drawn at its natural size, with iconX and iconY as the top-left corner.
            canvas.drawBitmap(this.resizeIcon, iconX, iconY, null);
        }
        if(edgeGuidesVisible) {
            canvas.drawLine(edgeWidth, 0, edgeWidth, getHeight(), dashedPaint);
            canvas.drawLine(getWidth()-edgeWidth, 0, getWidth()-edgeWidth, getHeight(), dashedPaint);
        }
        if (promptVisible) {
            promptTextPaint.setAlpha(255);
            canvas.drawRect(0, getHeight() - promptBarHeight, getWidth(), getHeight(), promptBarPaint);
            // The CENTER alignment centres the text horizontally. The baseline sits half the spare
            // bar height above the bottom, so a height of 800, a bar of 60 and a text size of 20
            // give 780.
            canvas.drawText(tapPromptText, getWidth() / 2, getHeight() - ((promptBarHeight - keepoutTextSize) / 2), promptTextPaint);
        }
    }

    public void invalidate() {
        super.invalidate();
    }

    public void setVisibility(int visibility) {
       super.setVisibility(visibility);
       // Hiding the view drops the prompt, so it stays off when the view is shown again.
       if( visibility ==  View.GONE || visibility == View.INVISIBLE) {
           promptVisible = false;
        }
    }

}
