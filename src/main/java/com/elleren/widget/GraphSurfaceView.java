/*
 * Plots channels from a loaded log as scrolling line traces on a SurfaceView, drawing into a
 * circular back-buffer bitmap twice the view's width. drawForward and drawBackward read samples
 * from the LogManager in pages of up to 32 rows. They turn times into x positions at
 * pixelsPerSecond and values into y positions inside each trace's horizontal band, and record in
 * the columns table which sample row and x sits in each 10-pixel column. drawBuffer then copies
 * the window between scrollOffset and scrollEnd to the screen. Touch, scroll and zoom calls only
 * record requests in fields and notify lock; the GraphRenderThread started in surfaceCreated is
 * handed this view. openLogFile builds the traces and rowIndices that drawing reads use, and
 * initBuffer must set up the buffer and columns before any draw method runs.
 */
package com.elleren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.GraphSeries;
import com.elleren.GraphSeriesDatabase;
import com.elleren.ElleRenApplication;
import com.elleren.datalog.LogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Implements SurfaceHolder.Callback to start and stop the render thread with the surface, and
 * ScatterDataListener to learn which data source should hear about the row under the cursor. Most
 * state is package-private and shared with the render thread and with the helper classes that take
 * this view in their constructors.
 */
public class GraphSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ScatterDataListener {
    // dimensions
    int plotHeight;
    /**
     * Number of rows held in seekBuffer. Zero makes drawCursorLabels read the page under the
     * cursor again, which is what updateExtents relies on.
     */
    int sampleCount = 0;

    /**
     * Series being plotted, rebuilt by reloadTraces. Only the first entry records dropout markers,
     * so each data gap is marked once per pass however many series there are.
     */
    final ArrayList<Series> traces = new ArrayList<Series>();

    /**
     * Rebuilt on every drawCursorLabels call. Entry 0 is a placeholder with a null series and
     * value 0; the grouping loop stops before it and uses it only as the neighbour of entry 1.
     */
    final ArrayList<SeriesSample> cursorLabels = new ArrayList<SeriesSample>();
    private GraphRenderThread renderThread;
    /**
     * Source of the samples: each read first selects a starting row with setPage, then readValues
     * fills a [channel][row] buffer for up to 32 rows and returns how many rows it read.
     */
    LogManager reader;
    /**
     * Set true while a pinch is in progress and false after it; volatile so a write on the UI
     * thread is seen by other threads.
     */
    volatile boolean renderRequested = false;
    // number of vertical divisions in use
    int rateDivisor = 1;
    /**
     * Screen x of the cursor line; 200 after initBuffer, then wherever the user drags it.
     */
    int cursorX;
    /**
     * One entry per 10-pixel column of the back buffer: direction holds the sample row drawn in
     * that column and x its buffer position. Indices are taken modulo bufferWidth / 10, so a
     * 480-pixel view gives a 960-pixel buffer, 96 columns in use and 106 allocated.
     */
    volatile ScrollState[] columns;
    boolean pendingRedraw = false;
    /**
     * Set when the cursor is dragged; tells drawCursorLabels to work out the time under the cursor
     * and search pages until it finds it.
     */
    boolean seekRequested = false;
    /**
     * Time in seconds under the cursor, found from the nearest column's sample x and
     * pixelsPerSecond.
     */
    float seekTime = 0;
    // first sample row of the data read for the cursor
    int seekRow;
    /**
     * Channel indices passed to readValues: slot 0 is the time column, the rest come from the
     * traces, sorted ascending by reloadTraces.
     */
    int[] rowIndices;
    /**
     * Monitor that every request path notifies after setting its field, and that surfaceDestroyed
     * notifies so a waiting thread can see it must stop.
     */
    final Object lock = new Object();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean scaling = false; 
    private float lastTouchX = 0;
    private int touchMode; // 0 = cursor selection. 1 = scrolling
    /**
     * Pixels the finger moved left since the previous move event, negative for a move to the
     * right; passed to setScrollPosition in scroll mode.
     */
    private int touchDelta;
    /**
     * Half-width of the band around the cursor line in which a touch grabs the cursor instead of
     * scrolling.
     */
    private final int touchArea = (int) this.getResources().getDimension(R.dimen.log_viewer_cursorline_touch_area_expand);
    // labels
    private float labelX = -1; // position of the last drawn tick
    private int labelY;        // pixels from top of screen
    private float labelValue = 0; // time of the last drawn tick
    /**
     * Matches the literal 10 used for column arithmetic throughout the drawing code.
     */
    private final int columnSpan = 10; // pixels wide for each column
    private final int markerWidth = 100;
    private final int topMargin = 40;
    /**
     * Buffer x shown at the left edge of the view; scrollEnd is the buffer x at the right edge.
     * Both wrap at bufferWidth, so scrollOffset > scrollEnd means the window straddles the end of
     * the buffer.
     */
    int scrollOffset;
    int scrollEnd;
    /**
     * While true, setScrollPosition and setZoom drop their requests. initBuffer sets it, as does
     * restoring a saved row above zero.
     */
    boolean frozen;
    /**
     * Scroll request in pixels from setScrollPosition; finishFrame clears it once taken up.
     */
    int pendingScroll;
    // number of pixels to move the view by when drawing
    int scrollAmount;
    int tickInterval = 5; // number of seconds between tick marks
    // Zoom state is tracked using pixels per second.
    float pixelsPerSecond = 20;
    float zoomBase = pixelsPerSecond;
    /**
     * Indexed [channel][row]: 32 rows per page and channel numbers below 250. Drawing reads the
     * time from channel 0.
     */
    private final double[][] sampleBuffer = new double[250][32];
    /**
     * Separate buffer for cursor lookups; between calls it keeps the page last read for the
     * cursor, which drawCursorLabels reuses while sampleCount is non-zero.
     */
    final double[][] seekBuffer = new double[250][32];
    /**
     * redrawForZoom sets it to the row at the view centre; setScrollPosition clears it.
     */
    int cursorRow = -1; // the row to use for the selected cursor (-1 == use the actual cursor)
    /**
     * Read under this view's monitor in surfaceCreated, the same monitor drawBuffer holds.
     */
    private int surfaceWidth = 0;
    int surfaceHeight = 0;
    /**
     * Twice the view width, giving one screen of buffer beyond the visible window.
     */
    int bufferWidth;    
    /**
     * setZoom stores zoom / 1.7 truncated, e.g. 10 becomes 5.
     */
    int pendingZoom = 0; // zoom requested by the user
    /**
     * Data source set by onSeriesChanged; told the absolute row under the cursor each time
     * drawCursorLabels finds one.
     */
    ObservableDataSource cursorListener;
    /**
     * X position and width of each gap found in the current draw pass; drawTimeTicks writes a
     * rotated caption at each.
     */
    private final ArrayList<PlotPoint> dropouts = new ArrayList<PlotPoint>();
    boolean dataLoaded;
    // backbuffer management
    int textHeight;
    /**
     * False from surfaceCreated until initBuffer runs.
     */
    boolean bufferReady = false;    
    /**
     * Held weakly; drawBuffer makes a new bitmap of the same size when this one has been
     * collected.
     */
    WeakReference<Bitmap> backBufferRef;
    /**
     * Single canvas reused for all back-buffer drawing, repointed whenever the bitmap is replaced.
     */
    Canvas bufferCanvas;
    /**
     * Decoded in initialize and turned into a repeating shader on backgroundPaint in initBuffer,
     * so later erases fill with the tile.
     */
    Bitmap tileBitmap;
    
    /**
     * Sample row saved by onSaveInstanceState; resetToRestorePosition draws from it and sets it
     * back to 0.
     */
    int restorePosition;

    // sample rows bounding the content drawn to the back buffer
    int anchorRow;
    int anchorRowBack;
    // sample row currently being drawn
    int drawRow;
    // pixel positions of the content
    float frontX;
    float backX;

	/**
	 * All three constructors share initialize, so paints and detectors are ready whichever one is
	 * called.
	 */
	public GraphSurfaceView(Context context) {
        super(context);
        initialize(context);
    }

    public GraphSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GraphSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    /**
     * Saves the sample row drawn at the left edge of the view, read from the columns table, so a
     * restore can redraw from the same row. It relies on initBuffer having created columns.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("graphInstanceState", super.onSaveInstanceState());
        bundle.putInt("restorePosition", this.columns[scrollOffset / columnSpan].direction);
        return bundle;
    }

    /**
     * Reloads the traces first if the application flagged it, clearing the flag so surfaceCreated
     * does not reload them again. A restored row above 0 freezes the view.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(ElleRenApplication.isInitialised()) {
            ElleRenApplication.setInitialised(false);
            this.reloadTraces();
        }
        // Unwraps the bundle written by onSaveInstanceState; any other state goes straight to the
        // superclass.
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;

            restorePosition = bundle.getInt("restorePosition");
            
            if(restorePosition > 0) {
                frozen = true;
            }
            super.onRestoreInstanceState(bundle.getParcelable("graphInstanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Creates the gesture detectors, the log reader and every paint, and draws the two 15x15 arrow
     * bitmaps used for cursor labels, before registering for surface callbacks.
     */
    private void initialize(Context context)
    {
    	this.gestureDetector = new GestureDetector(ElleRenApplication.getAppContext(), new FlingListener(this, (byte) 0));
    	this.reader = new LogManager();
    	dataLoaded = false;

        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, (byte) 0));
        
    	// Canvas without a bitmap yet; initBuffer points it at the back buffer.
    	this.bufferCanvas = new Canvas();
    	// Grey fill used for the dropout marker strips.
    	this.edgePaint.setStyle(Paint.Style.FILL);
    	this.edgePaint.setAntiAlias(false);
        this.edgePaint.setFilterBitmap(false);
        this.edgePaint.setDither(false);
        this.edgePaint.setColor(0xFF888888);

        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setAntiAlias(false);
        this.backgroundPaint.setFilterBitmap(false);
        this.backgroundPaint.setDither(true);
        this.backgroundPaint.setColor(this.getResources().getColor(R.color.logviewer_background));
        
        this.tileBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cf_tile_1b);
        
        // This paint also fills the arrow bitmaps drawn below.
        labelPaint.setColor(0x80FFFFFF); //semitransparent white
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setStrokeWidth(1);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(10);

        this.labelTextPaint.setColor(0xFFFFFFFF); //solid white
        this.labelTextPaint.setStyle(Paint.Style.FILL);
        this.labelTextPaint.setStrokeWidth(1);
        this.labelTextPaint.setAntiAlias(true);
        this.labelTextPaint.setTextSize(this.getResources().getDimension(R.dimen.log_viewer_timetick_text_size));
        
        this.bitmapPaint.setFilterBitmap(false);
        this.tickPaint.setColor(this.getResources().getColor(R.color.logviewer_tickline));
        this.tickPaint.setStyle(Paint.Style.STROKE);
        this.tickPaint.setStrokeWidth(1);
        this.tickPaint.setAntiAlias(true);
        this.tickPaint.setTextSize(this.getResources().getDimension(R.dimen.log_viewer_timetick_text_size));        

    	this.cursorPaint.setColor(this.getResources().getColor(R.color.logviewer_cursorline));
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(1);
        // Equal dash and gap lengths for the cursor line.
        float factor = this.getResources().getDimension(R.dimen.cursor_line_dash_interval);
        DashPathEffect dashPath = new DashPathEffect(new float[]{factor, factor}, 0);
        this.cursorPaint.setPathEffect(dashPath);
        
        this.timestampPaint.setColor(this.getResources().getColor(R.color.logviewer_timestamp));
        this.timestampPaint.setStyle(Paint.Style.FILL);
        this.timestampPaint.setStrokeWidth(1);
        this.timestampPaint.setAntiAlias(true);
        this.timestampPaint.setTextSize(this.getResources().getDimension(R.dimen.log_viewer_timetick_text_size));
        // Strip height used for timestamps and as the top offset of every band.
        this.textHeight = (int) Math.round(this.timestampPaint.getTextSize() * 1.25);

        captionPaint.setColor(0xFFFFFFFF); //solid white
        captionPaint.setStyle(Paint.Style.FILL);
        captionPaint.setStrokeWidth(1);
        captionPaint.setAntiAlias(true);
        captionPaint.setTextSize(14);
        
        this.selectionPaint.setColor(0x4000586F);
        this.selectionPaint.setStyle(Paint.Style.FILL);        
        
        // Colour is set per series just before each path is drawn.
        this.tracePaint.setStyle(Paint.Style.STROKE);
        this.tracePaint.setStrokeWidth(3);
        this.tracePaint.setAntiAlias(true);

        // build our arrow style bitmap objects 
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;        
        Canvas bitmapCanvas = new Canvas();
        this.upArrowBitmap = Bitmap.createBitmap(15, 15, bitmapConfig);
        this.downArrowBitmap = Bitmap.createBitmap(15, 15, bitmapConfig);        
        
        // Triangle with its apex at the top centre and its base along the bottom edge.
        Path path = new Path();
        path.moveTo(0, 15);
        path.lineTo(7, 0);
        path.lineTo(15, 15);
        path.close();
        bitmapCanvas.setBitmap(this.downArrowBitmap);
        bitmapCanvas.drawPath(path, labelPaint);        
        
        // The second bitmap is the first turned 180 degrees, apex at the bottom.
        bitmapCanvas.setBitmap(this.upArrowBitmap);
        Matrix matrix = new Matrix();
        matrix.setRotate(180, 7, 7);
        bitmapCanvas.drawBitmap(this.downArrowBitmap, matrix, null);        

    	// Registering the callback makes surfaceCreated and surfaceDestroyed start and stop the
    	// render thread.
    	this.getHolder().setFormat(PixelFormat.RGBA_8888);
        this.getHolder().addCallback(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Sets up the circular back buffer and the column table for the current view size.
     */
    void initBuffer() {
        // One visible screen plus one screen of room. frontX starts at the right edge of the
        // window, so the first forward pass draws just out of view and scrolling brings it in.
        this.bufferWidth = getWidth() * 2;
        this.frontX = getWidth();
        this.backX = 0;
        this.scrollEnd = Math.round(this.frontX);
        this.scrollOffset = 0;
        this.bufferReady = true;
        this.anchorRow = 0;
        this.anchorRowBack = 0;
        this.drawRow = 0;
        this.cursorX = 200;
        // Starts frozen, so scroll and zoom requests are dropped.
        this.frozen = true;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        this.backBufferRef = new WeakReference<Bitmap>(Bitmap.createBitmap(this.bufferWidth, getHeight(), conf));
        this.bufferCanvas.setBitmap(this.backBufferRef.get());
        // On the first call the shader is not yet set, so this clear uses the flat background
        // colour.
        this.bufferCanvas.drawRect(0, 0, this.bufferWidth, getHeight(), this.backgroundPaint);
        // Ten spare entries beyond the bufferWidth / 10 that the modulo arithmetic uses; e.g.
        // width 480 gives (960 + 100) / 10 = 106.
        this.columns = new ScrollState[(this.bufferWidth + 100) / 10];
        for (int i = 0; i < this.columns.length; i++) {
            // Every column starts as a fresh ScrollState, so lookups made before any drawing find
            // an entry instead of null.
            this.columns[i] = new ScrollState(this);
        }
        BitmapShader shader = new BitmapShader(this.tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.backgroundPaint.setShader(shader);
        this.getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Same reload check as onRestoreInstanceState; whichever runs first clears the flag.
        if(ElleRenApplication.isInitialised()) {
            ElleRenApplication.setInitialised(false);
            this.reloadTraces();
        }
        // initBuffer sets this back to true once the buffer matches the new surface.
        this.bufferReady = false;

        // initialise
        synchronized(this) {
            surfaceWidth = getWidth();
    	}
        surfaceHeight = getHeight();
        // Bands sit below the timestamp strip, whose height also sets the label baseline.
        plotHeight = surfaceHeight - textHeight - 1;
        labelY = textHeight;        
        new Handler();
        // The thread gets this view and the holder, and is started only after the sizes above are
        // set.
        this.renderThread = new GraphRenderThread(this, holder);
        this.renderThread.setName("GraphSurfaceView_thread");
        renderThread.setRunning(true);
        renderThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        // Clears the running flag, then notifies lock so a thread waiting for a request wakes and
        // sees it.
        this.renderThread.setRunning(false);
        synchronized (this.lock) {
        	this.lock.notify();
        }
        // join is retried until it completes without interruption, so this returns only after the
        // thread has ended.
        while (retry) {
            try {
            	this.renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
            	// we will try again and again...
            }
        }
    }

    /**
     * Clears the back buffer and restarts drawing from the row at the current scroll position.
     */
    void resetToScrollPosition() {
        // The row at the current left edge must be read before scrollOffset is reset to 0.
        this.anchorRow = this.columns[this.scrollOffset / 10].direction;
        // -1 here means the next forward pass keeps labelX and starts from anchorRow.
        this.anchorRowBack = -1;
        this.scrollOffset = 0;
        // Empty buffer: backX just behind frontX, the window over the first screen, and the next
        // forward pass drawing one screen from frontX.
        this.backX = getWidth() - 1;
        this.frontX = getWidth();
        this.scrollEnd = Math.round(this.frontX);
        this.scrollAmount = getWidth();
        this.bufferCanvas.drawRect(0, 0, this.bufferWidth, getHeight(), this.backgroundPaint);
        // Every column is cleared so nothing from the old content is found.
        for (ScrollState column : this.columns) {
            column.x = 0;
            column.direction = 0;
        }
    }

    /**
     * Clears the back buffer and restarts drawing from the restored row.
     */
    void resetToRestorePosition() {
        // Consumes the restored row, so later resets do not jump to it again; otherwise the same
        // as resetToScrollPosition.
        this.anchorRow = this.restorePosition;
        this.restorePosition = 0;
        this.anchorRowBack = -1;
        this.scrollOffset = 0;
        this.backX = getWidth() - 1;
        this.frontX = getWidth();
        this.scrollEnd = Math.round(this.frontX);
        this.scrollAmount = getWidth();
        this.bufferCanvas.drawRect(0, 0, this.bufferWidth, getHeight(), this.backgroundPaint);
        for (ScrollState column : this.columns) {
            column.x = 0;
            column.direction = 0;
        }
    }

    /**
     * Redraws the back buffer around the row in the centre of the view after a zoom change
     * and picks a tick interval to suit the zoom level.
     */
    void redrawForZoom() {
        // Column at the view centre, wrapped into the buffer; e.g. view 480, buffer 960,
        // scrollOffset 800 gives (800 + 240) % 960 / 10 = column 8.
        this.cursorRow = this.columns[(this.scrollOffset + getWidth() / 2) % this.bufferWidth / 10].direction;
        this.bufferCanvas.drawRect(0, 0, this.bufferWidth, getHeight(), this.backgroundPaint);
        float centreX = this.columns[(this.scrollOffset + getWidth() / 2) % this.bufferWidth / 10].x;
        // draw the left half backwards from the centre
        this.scrollAmount = -(getWidth() / 2);
        this.anchorRowBack = this.cursorRow + 1;
        this.backX = centreX;
        // frontX is put half a buffer away from the centre, so the backward pass has half a buffer
        // before its erase check reaches frontX.
        this.frontX = (this.bufferWidth / 2 + centreX) % this.bufferWidth;
        this.drawBackward(false);
        // then the right half forwards from the centre
        this.anchorRow = this.cursorRow;
        this.scrollAmount = getWidth() / 2;
        this.frontX = centreX;
        this.drawForward(false);
        // Both passes ran with advance false, so the window has not moved.
        this.scrollAmount = 0;
        // Tick spacing by scale: 60 px/s or more gives 1 s, 12 to 60 gives 5 s, 8 to 12 gives 10 s
        // and below 8 gives 20 s; at 10 px/s ticks fall every 10 s, 100 pixels apart.
        this.tickInterval = 1;
        if (this.pixelsPerSecond < 60) {
            this.tickInterval = 5;
        }
        if (this.pixelsPerSecond < 12) {
            this.tickInterval = 10;
        }
        if (this.pixelsPerSecond < 8) {
            this.tickInterval = 20;
        }
    }

    /**
     * Forward pass that also moves the window on by up to scrollAmount.
     */
    void scrollForward() {
        this.drawForward(true);
    }

    /**
     * Called before the view scrolls: the row under the cursor changes, so drawCursorLabels reads
     * it again.
     */
    void updateExtents() {
        this.sampleCount = 0;
    }

    /**
     * The render thread has taken up the scroll requested by setScrollPosition.
     */
    void finishFrame() {
        this.pendingScroll = 0;
    }

    /**
     * Draws the data following the front of the back buffer, erasing the back
     * of the buffer where the new content would overlap it.
     * @param advance whether to move the visible window along with the new content
     */
    private void drawForward(boolean advance) {
        // Markers and dropouts are per pass, so only gaps found in this pass get drawn and
        // captioned.
        this.markerPath.rewind();
        this.dropouts.clear();
        // After a backward pass the remembered label belongs to the other end of the content, so
        // it is dropped.
        if (this.anchorRowBack != -1) {
            this.labelX = -1;
            this.anchorRowBack = -1;
        }
        // With a known row, start there at frontX. Otherwise resume from the column just left of
        // frontX, taking both its row and its x, and wrap to the last column when frontX is below
        // 10; redrawing that sample joins the new path to the old one.
        if (this.anchorRow != -1) {
            this.drawRow = this.anchorRow;
        } else {
            int column = (int) (this.frontX / 10.0F) - 1;
            if (column < 0) {
                column = this.bufferWidth / 10 - 1;
            }
            this.drawRow = this.columns[column].direction;
            this.frontX = this.columns[column].x;
        }
        // X where the current page begins; it seeds prevX so gap detection works across page
        // boundaries.
        float chunkX = this.frontX;
        float startTime = 0;
        // -9999 means no column has been filled yet in this pass.
        int lastColumn = -9999;
        float prevX = 0;
        float gapOffset = 0;
        double baseTime = 0;
        float x = 0;
        float duration = 0;
        float totalGap = 0;
        boolean started = false;
        while (true) {
            // Reads the next page of up to 32 rows from drawRow; 0 rows means the end of the data.
            this.reader.setPage(this.drawRow);
            int count = this.reader.readValues(this.rowIndices, this.sampleBuffer, 32);
            if (count == 0) {
                break;
            }
            seriesLoop:
            for (Series series : this.traces) {
                // First page only: each path restarts at frontX at the height of row 0. Height is
                // textHeight plus the band's bottom edge minus the scaled value; e.g. textHeight
                // 20, band 100, division 1, range 0..50 and value 25 give 20 + 200 - 25 * 2 = 170.
                if (!started) {
                    series.path.rewind();
                    series.path.moveTo(this.frontX,
                            (float) (this.textHeight + (series.division + 1) * (this.plotHeight / this.rateDivisor)
                            - (this.sampleBuffer[series.valueIndex][0] - series.minValue)
                            * (this.plotHeight / this.rateDivisor / (series.maxValue - series.minValue))));
                    // Times in this pass are measured from the first sample, which sits at frontX.
                    baseTime = this.sampleBuffer[0][0];
                }
                int row = 0;
                prevX = chunkX;
                gapOffset = totalGap;
                int column = lastColumn;
                while (row < count) {
                    float sampleX = (float) (this.pixelsPerSecond * (this.sampleBuffer[0][row] - baseTime) + this.frontX);
                    // More than two seconds' worth of pixels since the previous sample counts as a
                    // dropout. The gap is squashed to 3 pixels by adding the excess to gapOffset;
                    // e.g. at 20 px/s, prevX 100 and sampleX 300 exceed 40, gapOffset grows by 197
                    // and the sample lands at 103.
                    if (sampleX > this.pixelsPerSecond * 2.0F + prevX) {
                        // a gap in the data: squash it and mark the dropout
                        gapOffset = gapOffset + (sampleX - prevX) - 3.0F;
                        if (series == this.traces.get(0)) {
                            this.markerPath.addRect(sampleX - gapOffset, 0, sampleX - gapOffset + 3.0F,
                                    this.backBufferRef.get().getHeight(), Path.Direction.CW);
                            // The recorded width is the full gap plus the 3-pixel marker.
                            this.dropouts.add(new PlotPoint(this, sampleX - gapOffset, sampleX - prevX + 3.0F));
                        }
                    }
                    x = sampleX - gapOffset;
                    series.path.lineTo(x,
                            (float) (this.textHeight + (series.division + 1) * (this.plotHeight / this.rateDivisor)
                            - (this.sampleBuffer[series.valueIndex][row] - series.minValue)
                            * (this.plotHeight / this.rateDivisor / (series.maxValue - series.minValue))));
                    // Fills every 10-pixel column from the previous one up to this sample's, so a
                    // trace that jumps several columns leaves none without a row; the first
                    // sample, or one in the next column, fills only its own column. Indices and x
                    // wrap at the buffer width.
                    lastColumn = (int) (x / 10.0F);
                    if (column == -9999 || column == lastColumn - 1) {
                        column = lastColumn;
                    }
                    for (; column <= lastColumn; column++) {
                        this.columns[column % (this.bufferWidth / 10)].direction = this.drawRow + row;
                        this.columns[column % (this.bufferWidth / 10)].x = x % this.bufferWidth;
                    }
                    // Stops once the content is more than 1.5 * scrollAmount past frontX; e.g.
                    // scrollAmount 480 stops after 720 pixels. Cutting count to this row makes the
                    // remaining series stop at the same sample and drawRow advance by the same
                    // amount.
                    if (x - this.frontX > this.scrollAmount * 1.5F) {
                        count = row + 1;
                        prevX = sampleX;
                        continue seriesLoop;
                    }
                    row++;
                    column = lastColumn;
                    prevX = sampleX;
                }
                lastColumn = column;
            }
            // drawRow now points just past the rows consumed from this page.
            this.drawRow += count;
            if (!started) {
                started = true;
                startTime = (float) this.sampleBuffer[0][0];
            }
            // Time span from the first sample of the pass to the last of this page.
            duration = (float) this.sampleBuffer[0][count - 1] - startTime;
            // Stops when the content has reached scrollAmount or the page came back short, which
            // means the end of the data; otherwise the next page is read from where this one
            // ended.
            if (!(x - this.frontX < this.scrollAmount) || count != 32) {
                totalGap = gapOffset;
                break;
            }
            totalGap = gapOffset;
            chunkX = prevX;
        }
        int startColumnX = (int) this.frontX;
        // Pixels covered, after taking out the squashed gaps.
        int width = (int) Math.ceil(this.pixelsPerSecond * duration) - (int) totalGap;
        // Erases when the new span from frontX would reach backX, directly or after wrapping past
        // the buffer end. The erased width is rounded up to 100 pixels, e.g. 130 becomes 200, and
        // split into two rectangles when it crosses the end; backX moves forward by that much.
        if (this.backX >= this.frontX && this.frontX + width >= this.backX
                || this.backX < this.frontX && this.frontX + width >= this.bufferWidth
                && wrapAddFloat(this.frontX, width) >= this.backX) {
            int eraseWidth = roundUp100(width);
            Log.d("elleren:GraphSurfaceView", "eraseFront " + eraseWidth);
            if (this.backX + eraseWidth >= this.bufferWidth) {
                this.bufferCanvas.drawRect(this.backX, 0, this.bufferWidth - 1, this.surfaceHeight - 1, this.backgroundPaint);
                this.bufferCanvas.drawRect(0, 0, eraseWidth - (this.bufferWidth - this.backX), this.surfaceHeight - 1,
                        this.backgroundPaint);
            } else {
                this.bufferCanvas.drawRect(this.backX, 0, this.backX + eraseWidth, this.surfaceHeight - 1,
                        this.backgroundPaint);
            }
            this.backX = wrapAddFloat(this.backX, eraseWidth);
        }
        for (Series series : this.traces) {
            this.tracePaint.setColor(series.colour);
            this.bufferCanvas.drawPath(series.path, this.tracePaint);
        }
        // Paths keep unwrapped x values, so a span running past bufferWidth is drawn a second time
        // shifted one buffer width left. The offset stays in the path until the next pass rewinds
        // it.
        if (this.frontX + width > this.bufferWidth) {
            // the traces ran off the end of the buffer, draw them again wrapped to the start
            for (Series series : this.traces) {
                this.tracePaint.setColor(series.colour);
                series.path.offset(-this.bufferWidth, 0);
                this.bufferCanvas.drawPath(series.path, this.tracePaint);
            }
        }
        // Markers are drawn at their own x and one buffer width left, then shifted back.
        this.bufferCanvas.drawPath(this.markerPath, this.edgePaint);
        this.markerPath.offset(-this.bufferWidth, 0);
        this.bufferCanvas.drawPath(this.markerPath, this.edgePaint);
        this.markerPath.offset(this.bufferWidth, 0);
        // Ticks start from frontX as it was before this pass.
        drawTimeTicks(startColumnX, startTime, duration);
        // The last sample's x becomes the new front, wrapped into the buffer.
        this.frontX = x;
        if (this.frontX >= this.bufferWidth) {
            this.frontX -= this.bufferWidth;
        }
        // With advance set, the window moves by the drawn width or by scrollAmount, whichever is
        // smaller; e.g. 300 drawn against 480 moves it 300.
        int drawnWidth = (int) (this.pixelsPerSecond * duration) - (int) totalGap;
        if (advance) {
            if (drawnWidth < this.scrollAmount) {
                this.scrollOffset = wrapAdd(this.scrollOffset, drawnWidth);
                this.scrollEnd = wrapAdd(this.scrollEnd, drawnWidth);
            } else {
                this.scrollOffset = wrapAdd(this.scrollOffset, this.scrollAmount);
                this.scrollEnd = wrapAdd(this.scrollEnd, this.scrollAmount);
            }
        }
        // The next forward pass restarts on the last row drawn, whose x is now frontX, so
        // consecutive paths join.
        this.anchorRow = this.drawRow - 1;
    }

    /**
     * Draws the data preceding the back of the back buffer, erasing the front
     * of the buffer where the new content would overlap it.
     * @param advance whether to move the visible window along with the new content
     */
    final void drawBackward(boolean advance) {
        // After a forward pass the remembered label and the forward anchor no longer apply.
        if (this.anchorRow != -1) {
            this.labelX = -1;
            this.anchorRow = -1;
        }
        this.markerPath.rewind();
        this.dropouts.clear();
        // A known anchor gives the page of 32 rows ending just before it. Otherwise the column
        // right of backX is used, wrapping to column 0 at the end, so the page ends on the row
        // drawn there and the new path starts at its x.
        if (this.anchorRowBack != -1) {
            this.drawRow = this.anchorRowBack - 32;
        } else {
            int column = (int) (this.backX / 10.0F) + 1;
            if (column >= this.bufferWidth / 10) {
                column = 0;
            }
            this.drawRow = this.columns[column].direction - 32 + 1;
            this.backX = this.columns[column].x;
        }
        float chunkX = this.backX;
        // Fewer than 32 rows before the anchor leave drawRow negative: nothing is drawn and
        // scrollAmount is set to 0; e.g. anchorRowBack 20 gives -12.
        if (this.drawRow >= 0) {
            float endTime = 0;
            int lastColumn = -9999;
            float prevX = 0;
            float gapOffset = 0;
            double baseTime = 0;
            float x = 0;
            float duration = 0;
            float totalGap = 0;
            boolean started = false;
            int count;
            while (true) {
                this.reader.setPage(this.drawRow);
                count = this.reader.readValues(this.rowIndices, this.sampleBuffer, 32);
                if (count == 0) {
                    gapOffset = totalGap;
                    break;
                }
                for (Series series : this.traces) {
                    if (!started) {
                        series.path.rewind();
                        // First page: paths start at backX at the height of the page's last row,
                        // whose time is the base for this pass.
                        series.path.moveTo(this.backX,
                                (float) (this.textHeight + (series.division + 1) * (this.plotHeight / this.rateDivisor)
                                - (this.sampleBuffer[series.valueIndex][count - 1] - series.minValue)
                                * (this.plotHeight / this.rateDivisor / (series.maxValue - series.minValue))));
                        baseTime = this.sampleBuffer[0][count - 1];
                    }
                    // Rows are walked from last to first, each placed pixelsPerSecond * (baseTime
                    // - t) left of backX.
                    int row = count - 1;
                    prevX = chunkX;
                    gapOffset = totalGap;
                    while (row >= 0) {
                        float sampleX = (float) (this.backX - this.pixelsPerSecond * (baseTime - this.sampleBuffer[0][row]));
                        // Gaps are squashed as in drawForward, mirrored: the excess is added to
                        // move earlier samples right.
                        if (sampleX < prevX - this.pixelsPerSecond * 2.0F) {
                            // a gap in the data: squash it and mark the dropout
                            gapOffset = gapOffset + (prevX - sampleX) - 3.0F;
                            if (series == this.traces.get(0)) {
                                this.markerPath.addRect(sampleX + gapOffset, 0, sampleX + gapOffset + 3.0F,
                                        this.backBufferRef.get().getHeight(), Path.Direction.CW);
                                this.dropouts.add(new PlotPoint(this, sampleX + gapOffset, prevX - sampleX + 3.0F));
                            }
                        }
                        x = sampleX + gapOffset;
                        series.path.lineTo(x,
                                (float) (this.textHeight + (series.division + 1) * (this.plotHeight / this.rateDivisor)
                                - (this.sampleBuffer[series.valueIndex][row] - series.minValue)
                                * (this.plotHeight / this.rateDivisor / (series.maxValue - series.minValue))));
                        // floor keeps a negative x in the right column: x -5 gives column -1,
                        // which wraps to (-1 + 96) % 96 = 95. Filling runs down from the previous
                        // column when the trace jumped more than one column, otherwise only this
                        // column, and a negative x is stored wrapped by adding bufferWidth.
                        int column = (int) Math.floor(x / 10.0F);
                        for (int fill = lastColumn != -9999 && lastColumn != column + 1 ? lastColumn : column;
                                fill >= column; fill--) {
                            int columnCount = this.bufferWidth / 10;
                            int index = (fill + columnCount) % columnCount;
                            this.columns[index].direction = this.drawRow + row;
                            this.columns[index].x = x < 0 ? this.bufferWidth + x : x;
                        }
                        row--;
                        lastColumn = column;
                        prevX = sampleX;
                    }
                }
                if (!started) {
                    started = true;
                    endTime = (float) this.sampleBuffer[0][count - 1];
                }
                duration = endTime - (float) this.sampleBuffer[0][0];
                // Stops at the start of the data when another page would begin below row 0; count
                // 0 keeps drawRow on this page's first row after the sum below.
                if (this.drawRow - 32 < 0) {
                    count = 0;
                    break;
                }
                // Steps to the previous page, continuing only if it is full and the content has
                // not yet reached scrollAmount to the left, scrollAmount being negative here.
                this.drawRow -= count;
                if (!(x - this.backX > this.scrollAmount) || count != 32) {
                    break;
                }
                totalGap = gapOffset;
                chunkX = prevX;
            }
            // Leaves drawRow on the first row of the last page drawn, whichever way the loop
            // ended.
            this.drawRow = count + this.drawRow;
            int width = (int) Math.ceil(this.pixelsPerSecond * duration) - (int) gapOffset;
            // Erases when the new span left of backX would reach frontX, directly or after
            // wrapping below 0. The erase runs back from frontX, rounded up to 100 pixels, in two
            // rectangles when it crosses 0, and frontX moves back by that amount.
            if (this.frontX <= this.backX && this.backX - width <= this.frontX
                    || this.frontX > this.backX && this.backX - width < 0
                    && wrapSubtractFloat(this.backX, -width) <= this.frontX) {
                int eraseWidth = roundUp100(width);
                Log.d("elleren:GraphSurfaceView", "eraseBack " + eraseWidth);
                if (this.frontX - eraseWidth < 0) {
                    this.bufferCanvas.drawRect(0, 0, this.frontX, this.surfaceHeight - 1, this.backgroundPaint);
                    this.bufferCanvas.drawRect(this.bufferWidth - eraseWidth + this.frontX, 0, this.bufferWidth - 1,
                            this.surfaceHeight - 1, this.backgroundPaint);
                } else {
                    this.bufferCanvas.drawRect(this.frontX - eraseWidth, 0, this.frontX, this.surfaceHeight - 1,
                            this.backgroundPaint);
                }
                this.frontX = wrapSubtractFloat(this.frontX, -eraseWidth);
            }
            for (Series series : this.traces) {
                this.tracePaint.setColor(series.colour);
                this.bufferCanvas.drawPath(series.path, this.tracePaint);
            }
            // Paths ran below x 0, so they are drawn again one buffer width right.
            if (this.backX - width < 0) {
                // the traces ran off the start of the buffer, draw them again wrapped to the end
                for (Series series : this.traces) {
                    this.tracePaint.setColor(series.colour);
                    series.path.offset(this.bufferWidth, 0);
                    this.bufferCanvas.drawPath(series.path, this.tracePaint);
                }
            }
            this.bufferCanvas.drawPath(this.markerPath, this.edgePaint);
            this.markerPath.offset(this.bufferWidth, 0);
            this.bufferCanvas.drawPath(this.markerPath, this.edgePaint);
            this.markerPath.offset(-this.bufferWidth, 0);
            // The earliest sample's x becomes the new back, wrapped into the buffer.
            this.backX = x;
            if (this.backX < 0) {
                this.backX = this.bufferWidth + this.backX;
            }
            // Ticks are drawn forward from the new back, starting at the time of its sample.
            drawTimeTicks(this.backX, endTime - duration, duration);
            // With advance set, the window moves back by the drawn width or by the magnitude of
            // scrollAmount, whichever is smaller; wrapSubtract adds its argument, so both are
            // passed negative.
            if (advance) {
                if (width < -this.scrollAmount) {
                    this.scrollOffset = wrapSubtract(this.scrollOffset, -width);
                    this.scrollEnd = wrapSubtract(this.scrollEnd, -width);
                } else {
                    this.scrollOffset = wrapSubtract(this.scrollOffset, this.scrollAmount);
                    this.scrollEnd = wrapSubtract(this.scrollEnd, this.scrollAmount);
                }
            }
            // The next backward page ends on this pass's first row, so the paths join.
            this.drawRow++;
            this.anchorRowBack = this.drawRow;
            return;
        }
        this.scrollAmount = 0;
    }

    /**
     * Rebuilds traces from the stored series list, keeping a series only if its name is a channel
     * in the current log and its division is between 1 and the preferred number of divisions.
     * Divisions are stored zero-based in Series.
     */
    private void reloadTraces() {
    	GraphSeriesDatabase gdb = new GraphSeriesDatabase(ElleRenApplication.getAppContext());
        int divisions = AppPreferences.getGraphDivisions();
        this.traces.clear();
        final LogManager lm = this.reader;
        for(GraphSeries gs : gdb.getSeries()) {
        	int index = lm.indexOf(gs.name);
        	if(index >= 0 && gs.division > 0 && gs.division <= divisions) {
        		this.traces.add(new Series(this, index, gs.name, gs.colour, gs.division - 1, this.reader.getShortName(index)));
        		if (gs.division > this.rateDivisor) {
        			this.rateDivisor = gs.division;
        		}
        	}
        }
        
        // reload the row indices array
        this.rowIndices = new int[this.traces.size() + 1]; // add one for the time column
        for (int i = 0; i < this.traces.size(); i++) {
            Series se = this.traces.get(i);
            this.rowIndices[i + 1] = se.valueIndex;
        }
        this.rowIndices[0] = 0; // time
        
        // keep the column indices in ascending order
        Arrays.sort(rowIndices);        
    }

    /**
     * Take a number and round it up to the next multiple of 100
     * @param number
     * @return
     */
    private static int roundUp100(int number) {
        // E.g. 130 gives 229 / 100 * 100 = 200; exact multiples and 0 stay as they are.
        return ((number + 99) / 100) * 100;
    }
    
    /**
     * Add to a position on the circular buffer. 
     * Wrapping around to zero if we're beyond the end
     * @param position curent position within buffer
     * @param change amount to change the buffer position by
     * @return sample offset, wrapping around if necessary
     */
    int wrapAdd(int position, int change) {
        // Wraps only once, so the position must lie within the buffer and the change must be below
        // bufferWidth; e.g. 900 + 100 in a 960 buffer gives 40.
        return (position + change >= this.bufferWidth) ? position + change - this.bufferWidth : position + change;
    }
    
    /**
     * Float version of wrapAdd for pixel positions.
     */
    private float wrapAddFloat(float position, int change) {
        return (change + position >= this.bufferWidth) ? change + position - this.bufferWidth : change + position;
    }
    
    /**
     * Add to a position on the circular buffer. 
     * Wrapping around if we're below zero
     * @param position curent position within buffer
     * @param change amount to change the buffer position by
     * @return sample offset, wrapping around if necessary
     */
    int wrapSubtract(int position, int change) {
        // Adds change, which callers pass negative; e.g. 30 with -100 in a 960 buffer gives 890.
        return (position + change < 0) ? this.bufferWidth + (position + change) : position + change;
    }
    
    private float wrapSubtractFloat(float position, int change) {
        return (change + position < 0) ? this.bufferWidth + (change + position) : change + position;
    }

    /**
     * Draws the time ticks and labels for the given span of the back buffer,
     * plus the markers for any data dropouts.
     * @param startX buffer position of the start of the span
     * @param startTime time at the start of the span, in seconds
     * @param duration length of the span, in seconds
     */
    private void drawTimeTicks(float startX, float startTime, float duration) {
        // First multiple of tickInterval strictly after startTime: 12.3 s with 5 s ticks gives 15,
        // and exactly 10 s also gives 15.
        int tick = ((int) (startTime / this.tickInterval) + 1) * this.tickInterval;
        // Clears a 100-pixel strip behind the last label, at its x and one buffer width left, and
        // draws its text again in both places.
        if (this.labelX >= 0) {
            // redraw the last label, as it may have been partly erased
            this.bufferCanvas.drawRect(this.labelX, 0, this.labelX + 100.0F, this.textHeight, this.backgroundPaint);
            this.bufferCanvas.drawRect(this.labelX - this.backBufferRef.get().getWidth(), 0,
                    this.labelX + 100.0F - this.backBufferRef.get().getWidth(), this.textHeight, this.backgroundPaint);
            // Minutes and zero-padded seconds: 65 s becomes 1:05.
            String text = (int) this.labelValue / 60 + ":" + ((int) this.labelValue % 60 < 10 ? "0" : "")
                    + (int) this.labelValue % 60;
            this.bufferCanvas.drawText(text, this.labelX, this.labelY, this.timestampPaint);
            this.bufferCanvas.drawText(text, this.labelX - this.backBufferRef.get().getWidth(), this.labelY,
                    this.timestampPaint);
        }
        for (; tick <= startTime + duration; tick = this.tickInterval + tick) {
            // Ticks past the buffer end are wrapped to the start. Each label and line is also
            // drawn one buffer width left, so content straddling the end shows on both sides.
            float tickX = (tick - startTime) * this.pixelsPerSecond + startX;
            if (tickX > this.bufferWidth) {
                tickX -= this.bufferWidth;
            }
            String text = tick / 60 + ":" + (tick % 60 < 10 ? "0" : "") + tick % 60;
            this.bufferCanvas.drawText(text, tickX, this.labelY, this.timestampPaint);
            this.bufferCanvas.drawText(text, tickX - this.backBufferRef.get().getWidth(), this.labelY, this.timestampPaint);
            // Tick lines start at y 40, below the labels.
            this.bufferCanvas.drawLine(tickX, 40.0F, tickX, this.surfaceHeight - 1, this.tickPaint);
            this.bufferCanvas.drawLine(tickX - this.backBufferRef.get().getWidth(), 40.0F,
                    tickX - this.backBufferRef.get().getWidth(), this.surfaceHeight - 1, this.tickPaint);
            // Remembered so the next pass can repair this label.
            this.labelValue = tick;
            this.labelX = tickX;
        }
        // Each dropout caption is written vertically by rotating the canvas 90 degrees about (x,
        // 20) and back.
        for (PlotPoint dropout : this.dropouts) {
            this.bufferCanvas.rotate(90.0F, dropout.x, 20.0F);
            this.bufferCanvas.drawText(ElleRenApplication.getAppContext().getString(R.string.graph_marker_comms_dropout),
                    dropout.x - 15.0F, 30.0F, this.tickPaint);
            this.bufferCanvas.rotate(-90.0F, dropout.x, 20.0F);
        }
    }

    /**
     * Dashed line at cursorX from y 40 to the bottom, drawn straight to the given canvas rather
     * than to the back buffer.
     */
    void drawCursorLine(Canvas canvas) {
        canvas.drawLine(this.cursorX, 40.0F, this.cursorX, this.surfaceHeight, this.cursorPaint);
    }

    /**
     * Finds the sample under the cursor and draws the values of all traces
     * beside the cursor line, grouped so that the labels don't overlap.
     */
    void drawCursorLabels(Canvas canvas) {
        this.cursorLabels.clear();
        this.cursorLabels.add(new SeriesSample(this, null, 0.0F));
        // Buffer column under the cursor, found by adding cursorX to the window's left edge.
        int column = wrapAdd(this.scrollOffset, this.cursorX) / 10;
        int row = this.columns[column].direction;
        int[] timeColumn = {0};
        boolean reloaded;
        boolean movedBack;
        // Without a seek request, the page already in seekBuffer is reused.
        if (!this.seekRequested && this.sampleCount != 0) {
            reloaded = false;
            movedBack = false;
        } else {
            // Reads only the time column of the cursor's page, then places the cursor's time by
            // its offset from that column's sample x; e.g. column x 400, cursor at buffer x 430,
            // 20 px/s and first time 60 give 61.5 s.
            this.reader.setPage(row);
            this.seekRow = row;
            this.sampleCount = this.reader.readValues(timeColumn, this.seekBuffer, 32);
            float firstTime = (float) this.seekBuffer[0][0];
            this.seekTime = (wrapAdd(this.scrollOffset, this.cursorX) - this.columns[column].x) / this.pixelsPerSecond
                    + firstTime;
            reloaded = true;
            movedBack = false;
        }
        // A page starting after seekTime steps back 32 rows; one ending before it steps forward
        // 32, unless a step back has already happened, which stops the search bouncing between two
        // pages. A page that contains the time is scanned for the first row at or after seekTime,
        // or else its last row.
        while (this.sampleCount > 0) {
            if (this.seekRequested && this.seekBuffer[0][0] > this.seekTime) {
                row -= 32;
                movedBack = true;
            } else {
                if (!this.seekRequested || !(this.seekBuffer[0][this.sampleCount - 1] < this.seekTime) || movedBack) {
                    this.seekRequested = false;
                    for (int index = 0; index < this.sampleCount; index++) {
                        if (!(this.seekBuffer[0][index] >= this.seekTime) && index != this.sampleCount - 1) {
                            continue;
                        }
                        if (reloaded) {
                            // seekBuffer so far holds only times; reading again with rowIndices
                            // fills in every series for the page the reader still points at.
                            this.reader.readValues(this.rowIndices, this.seekBuffer, 32);
                        }
                        for (Series series : this.traces) {
                            // The value under the cursor is kept in lineWidth for drawLabelGroup,
                            // and the label's y uses the same mapping as the traces.
                            series.lineWidth = (float) this.seekBuffer[series.valueIndex][index];
                            this.cursorLabels.add(new SeriesSample(this, series,
                                    this.textHeight + (series.division + 1) * (this.plotHeight / this.rateDivisor)
                                    - (series.lineWidth - series.minValue)
                                    * (this.plotHeight / this.rateDivisor / (series.maxValue - series.minValue))));
                        }
                        if (this.cursorListener != null) {
                            this.cursorListener.notifyIndexChanged(this.seekRow + index);
                        }
                        // The first break leaves the row scan, the second the page search.
                        break;
                    }
                    break;
                }
                row += 32;
            }
            // Loads the times of the page stepped to; an empty page gives sampleCount 0, which
            // ends the search with no labels.
            this.reader.setPage(row);
            this.seekRow = row;
            this.sampleCount = this.reader.readValues(timeColumn, this.seekBuffer, 32);
            reloaded = true;
        }
        Collections.sort(this.cursorLabels, new ByValueComparator(this));
        // Labels are grouped walking from the end of the sorted list, with lastY the last group's
        // baseline, starting at the bottom of the surface.
        float lastY = this.surfaceHeight;
        ArrayList<SeriesGroup> groups = new ArrayList<SeriesGroup>();
        for (int i = this.cursorLabels.size() - 1; i > 0; i--) {
            // 35 pixels is one label row. Room before lastY opens a group hanging below the point,
            // sized by that room, e.g. lastY 400 and value 300 fit 100 / 35 = 2 labels; otherwise
            // room up to the previous label opens a group stacked above the point.
            if (lastY - this.cursorLabels.get(i).value > 35.0F) {
                // room below: labels hang under the arrow
                SeriesGroup group = new SeriesGroup(this, (byte) 0);
                group.seriesList.add(this.cursorLabels.get(i).series);
                group.baseline = this.cursorLabels.get(i).value;
                group.pinned = false;
                group.capacity = (int) ((lastY - group.baseline) / 35.0F);
                groups.add(group);
                lastY = this.cursorLabels.get(i).value;
            } else if (this.cursorLabels.get(i).value - this.cursorLabels.get(i - 1).value > 35.0F) {
                // room above: labels stack over the arrow
                SeriesGroup group = new SeriesGroup(this, (byte) 0);
                group.seriesList.add(this.cursorLabels.get(i).series);
                group.baseline = this.cursorLabels.get(i).value;
                group.pinned = true;
                group.capacity = (int) ((this.cursorLabels.get(i).value - this.cursorLabels.get(i - 1).value) / 35.0F);
                groups.add(group);
                lastY = this.cursorLabels.get(i).value;
            } else if (groups.size() > 0) {
                // With no room either way, the label joins the last group only if that group hangs
                // below and has spare capacity; otherwise it is not shown.
                SeriesGroup group = groups.get(groups.size() - 1);
                if (!group.pinned && group.capacity > group.seriesList.size()) {
                    group.seriesList.add(this.cursorLabels.get(i).series);
                }
            }
        }
        for (SeriesGroup group : groups) {
            drawLabelGroup(canvas, group);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Determine the width and height
        int width = GraphSurfaceView.measureSize(widthMode, widthSize);
        int height = GraphSurfaceView.measureSize(heightMode, heightSize);
 
        setMeasuredDimension(width, height);
    }

    private static int measureSize(int mode, int size) {
        // Takes the offered size for EXACTLY or AT_MOST, and 300 pixels when unspecified.
        int result = 300;
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            result = size;
        }
        return result;
    }

    /**
     * Set the position.
     *
     * @param position number of pixels to scroll by
     */
    public final void setScrollPosition(int position) {
        // Ignored while frozen. Otherwise the request replaces any pending one, cursorRow is
        // cleared so the actual cursor is used, and lock is notified.
        if (!frozen) {
            this.pendingScroll = position;
            this.cursorRow = -1;
            synchronized (this.lock) {
            	this.lock.notify();
            }
        }
    }

    /**
     * Set the zoom level
     * @param zoom the new zoom amount
     */
    public final void setZoom(int zoom) {
        if (!frozen) {
            // Stored as zoom / 1.7 truncated, e.g. 10 gives 5; ignored while frozen.
            this.pendingZoom = (int)(zoom / 1.7f);
            synchronized (this.lock) {
            	this.lock.notify();
            }
        }
    }
    
    /**
     * Records whether a pinch is in progress and notifies lock.
     */
    private void requestRender(boolean scaling) {
        this.renderRequested = scaling;
    	synchronized (this.lock) {
        	this.lock.notify();
        }
    }

    /**
     * Copies the visible part of the circular back buffer to the given canvas.
     */
    synchronized void drawBuffer(Canvas canvas) {
        // A collected bitmap is replaced with a new one of the same size and the canvas repointed.
        if (this.backBufferRef == null || this.backBufferRef.get() == null) {
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = Bitmap.createBitmap(this.bufferWidth, this.getHeight(), conf);
            this.backBufferRef = new WeakReference<Bitmap>(bitmap);
            this.bufferCanvas.setBitmap(this.backBufferRef.get());
        }

        // When the window wraps, the part from scrollOffset to the buffer end goes at the left and
        // the start of the buffer up to scrollEnd follows it; e.g. buffer 960, view 480,
        // scrollOffset 800 and scrollEnd 320 copy 800..959 to 0..159 and 0..320 to 160..479.
        if (scrollOffset > scrollEnd) {
            // wrap-around: draw the end of the back buffer, then its start
            canvas.drawRect(bufferWidth - 1 - scrollOffset, 0, bufferWidth - scrollOffset, this.getHeight(), backgroundPaint);
            canvas.drawBitmap(this.backBufferRef.get(),
            				  new Rect(scrollOffset, 0, this.bufferWidth-1, this.getHeight()-1), 
            				  new Rect(0, 0, this.bufferWidth - 1 - scrollOffset, this.getHeight()-1),
							  this.bitmapPaint);
            canvas.drawBitmap(this.backBufferRef.get(),
            				  new Rect(0, 0, scrollEnd, this.getHeight()-1), 
            				  new Rect(this.bufferWidth - scrollOffset, 0, this.getWidth()-1, this.getHeight()-1),
							  this.bitmapPaint);
            
        } else { // no wraparound, just draw the backbuffer as is
            // Otherwise the window is copied in one piece.
            canvas.drawBitmap(this.backBufferRef.get(),
							  new Rect(scrollOffset, 0, scrollEnd, this.getHeight()-1), 
							  new Rect(0, 0, this.getWidth()-1, this.getHeight()-1),
							  this.bitmapPaint);
        }
        // Background-coloured lines along the right and bottom edges.
        canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight(), backgroundPaint);
        canvas.drawLine(0, this.getHeight()-0.5f, getWidth(), getHeight()-0.5f, backgroundPaint);
    }

	@Override
	public final void onValueChanged(int index) {
	}

	@Override
	public final void onSeriesChanged(ObservableDataSource source) {
		this.cursorListener = source;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture the detector consumes ends handling here.
        if (this.gestureDetector.onTouchEvent(event)) {
        	Log.d("elleren:GraphSurfaceView", "touchevent: Graph gestureDetector.onTouchEvent has returned true");
            return true;
        }

        float y = event.getY();
        float x = event.getX();
        
        // The scale detector gets raw screen coordinates; the location is restored so the code
        // below works in view coordinates.
        event.setLocation(event.getRawX(), event.getRawY());
        this.scaleDetector.onTouchEvent(event);
        event.setLocation(x, y);
 
        // During a pinch every event just asks for a render with the pinch flag set.
        if (this.scaleDetector.isInProgress()) {
            this.scaling = true;
            this.requestRender(true);
            return true;
        }
        
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	this.scaling = false;
	            this.lastTouchX = event.getX();
	            // A touch within touchArea of the cursor line drags the cursor (mode 0); anywhere
	            // else scrolls (mode 1).
	            if (this.lastTouchX > this.cursorX - this.touchArea && this.lastTouchX < this.cursorX + this.touchArea) {
	                this.touchMode = 0;
	            } else {
	                this.touchMode = 1;
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	        	this.scaling = false;
	            this.requestRender(false);
	            break;
	        case MotionEvent.ACTION_MOVE:
	            // Moves after a pinch only ask for a render until the next down or up event.
	            if (this.scaling) {
	                this.requestRender(false);
	                break;
	            }
	            // Moves outside the view's width are not handled.
	            if (event.getX() < 1 || event.getX() > this.getWidth()) {
	                return false;
	            }
	            if (event.getPointerCount() > 1) {
	                break;
	            }
	            // Acts only when the whole-pixel x changed; the delta is old minus new, so
	            // dragging left gives a positive scroll.
	            if ((int) event.getX() != (int) this.lastTouchX) {
	            	this.touchDelta = (int) this.lastTouchX - (int) event.getX();
	                this.lastTouchX = event.getX();
	                if (this.touchMode == 1) {
	                    this.setScrollPosition(this.touchDelta);
	                } else if (this.touchMode == 0) {
						// Cursor drag: moves the line and requests a seek so drawCursorLabels
						// finds the sample under it.
						this.cursorX = (int) event.getX();
						this.seekRequested = true;
						synchronized (this.lock) {
							this.lock.notify();
					    }
					}
	            }
	            break;
	    }
		return true;
    }
    
    private void drawLabelGroup(Canvas canvas, SeriesGroup group) {
    	// A group that is not pinned hangs below its point: the arrow sits at the baseline and
    	// rows 20 pixels apart start 15 pixels below it, the first text baseline at baseline + 30.
    	// A pinned group stacks upward from 15 pixels above the baseline, its first text baseline
    	// at baseline - 20.
    	if (!group.pinned) {
	        // draw the down-arrow bitmap to the front buffer    
	        this.labelBounds.set(this.cursorX - 25, group.baseline + 15, this.cursorX + 25, group.baseline + 15 + group.seriesList.size() * 20);
			canvas.drawBitmap(this.downArrowBitmap, this.cursorX - this.upArrowBitmap.getWidth() / 2, group.baseline, null);
	        int i = 0;
	        for(Series series : group.seriesList) {
	        	// Entries without a series are skipped.
	        	if(series == null) {
	        		continue;
	        	}
	        	// series.filled passes the raw value to the format string; otherwise the value is
	        	// rounded to a whole number first.
	        	if(series.filled) {
	        		String text = series.label + " " + String.format(series.flags, series.lineWidth);
	        		i++;
	        		canvas.drawText(text, this.cursorX - 25 + 5, group.baseline + 15 + (i * 20) - 5, this.labelTextPaint);
	        	} else {
	    	        String text = series.label + " " + String.format(series.flags, Math.round(series.lineWidth));
	        		i++;
	        		canvas.drawText(text, this.cursorX - 25 + 5, group.baseline + 15 + (i * 20) - 5, this.labelTextPaint);
	        	}
	        }
    	} else {
	        // draw the up-arrow bitmap to the front buffer    
			this.labelBounds.set(this.cursorX - 25, group.baseline - (15 + group.seriesList.size() * 20), this.cursorX + 25, group.baseline - 15);
			canvas.drawBitmap(this.upArrowBitmap, this.cursorX - this.downArrowBitmap.getWidth() / 2, group.baseline - 15, null);
	        int i = 0;
	        for(Series series : group.seriesList) {
	        	if(series == null) {
	        		continue;
	        	}
	        	if(series.filled) {
	        		String text = series.label + " " + String.format(series.flags, series.lineWidth);
	        		canvas.drawText(text, this.cursorX - 25 + 5, group.baseline - (15 + (i * 20)) - 5, this.labelTextPaint);
	        		i++;
	        	} else {
	    	        String text = series.label + " " + String.format(series.flags, Math.round(series.lineWidth));
	        		canvas.drawText(text, this.cursorX - 25 + 5, group.baseline - (15 + (i * 20)) - 5, this.labelTextPaint);
	        		i++;
	        	}
	        }
    	}
    }

    /**
     * Arrow bitmaps for cursor labels, drawn in initialize.
     */
    private Bitmap upArrowBitmap;
    private Bitmap downArrowBitmap;
    private final Paint labelPaint = new Paint();
    final Paint backgroundPaint = new Paint();
    private final Paint edgePaint = new Paint();
    /**
     * Dropout strips of the current pass, built by drawForward and drawBackward.
     */
    private final Path markerPath = new Path();
    private final Paint labelTextPaint = new Paint();
    private final Paint bitmapPaint= new Paint();
    private final Paint tickPaint = new Paint();
    final Paint cursorPaint = new Paint();
    private final Paint timestampPaint = new Paint();
    private final Paint captionPaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Paint tracePaint = new Paint();
    private final RectF labelBounds = new RectF();

	/**
	 * Loads the file into the reader, publishes its channel names to the series database and
	 * rebuilds traces and rowIndices, which drawing needs before any page is read.
	 */
	public final void openLogFile(String filename) {
        this.reader.loadLogFile(filename);
        this.dataLoaded = true;
    	new GraphSeriesDatabase(ElleRenApplication.getAppContext());
    	GraphSeriesDatabase.setSeriesNames(this.reader.getChannelNames());
    	this.reloadTraces();
	}
}
