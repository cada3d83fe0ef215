/*
 * SurfaceView for a scatter plot of three columns from a log file held in a LogManager.
 * setDataSourceName loads the file, and setSeries picks three columns by key and builds a
 * ScatterSeries for each. Single-finger drags change panX and panY, while pinches go to a
 * ScaleGestureDetector with a ScatterScaleListener. A ScatterRenderThread, started when the
 * surface is created and joined when it is destroyed, shares the package-visible fields such as
 * the series list, the pan offsets and redraw.
 */
package com.elleren.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dtadroid.R;
import com.elleren.datalog.LogManager;

import java.util.ArrayList;
import java.util.Arrays;

public class ScatterGraphSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Holds three entries after setSeries. getSelectedPoint and getSelectedLabel read index 2, so
     * calling them before setSeries throws IndexOutOfBoundsException.
     */
    ArrayList<ScatterSeries> series;
    Paint fillPaint;
    int viewWidth;
    int viewHeight;
    LogManager dataSource;
    /**
     * Starts false and is set once a log file has been loaded.
     */
    boolean dirty;
    float scale = 1.0f;
    /**
     * Starts true and is set again by setSeries and by each pan.
     */
    boolean redraw = true;
    double samples[][] = new double[250][64];
    // Column indices of the series plus a leading 0, in ascending order
    int[] sortedColumns;
	float zoomX, zoomY;
	float panX,panY;

    // Touch events
    private float lastTouchX;
    private float lastTouchY;
    /**
     * A value of -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    private ScaleGestureDetector scaleDetector;

    private Context mContext;
    private ScatterRenderThread renderThread;

    private Paint labelPaint;
    Paint textPaint;
    Paint backgroundPaint;
    public ScatterGraphSurfaceView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Each constructor ends in initPaints, so every instance has its paints, its data source
        // and its detectors.
        initPaints();
    }

    public ScatterGraphSurfaceView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initPaints();
    }

    public ScatterGraphSurfaceView(final Context context) {
        super(context);
        mContext = context;
        initPaints();
    }

    
    private void initPaints() {
        // Each view creates its own empty LogManager before any file is loaded.
        dataSource = new LogManager();
        dirty=false;
        series = new ArrayList<ScatterSeries>();

        // Paint for the graph
        fillPaint = new Paint();
        // Half-transparent white.
        fillPaint.setColor(0x80FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(1);
        fillPaint.setAntiAlias(true);

        // Create paint for the axis labels
        labelPaint = new Paint();
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextSize(12.0f);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setAntiAlias(true);

        // Paint for text near the cursor
        textPaint = new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12.0f);
        textPaint.setAntiAlias(true);
        // setAlpha after setColor lowers the alpha to 150 of 255 while keeping the white.
        textPaint.setAlpha(150);
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(false);
        backgroundPaint.setFilterBitmap(false);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(getResources().getColor(R.color.logviewer_background));
        // The background is a repeated bitmap tile. Once a shader is set, the paint's colour
        // contributes only its alpha.
        BitmapShader bs = new BitmapShader(BitmapFactory.decodeResource(getResources(),R.drawable.cf_tile_1b), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backgroundPaint.setShader(bs);

        // Register for events
        getHolder().addCallback(this);

        // Handle scale events
        scaleDetector = new ScaleGestureDetector(mContext, new ScatterScaleListener(this, (byte) 0));
    }
    
    public final void setDataSourceName(String filename) {
        // The file name goes to LogManager unchanged, and dirty is set after the load returns.
        dataSource.loadLogFile(filename);
        dirty = true;
    }

    public final LogManager getDataSource() { return dataSource; }

    public final void setSeries(String key, String key2, String key3) {
        series.clear();
        int col;
        col = dataSource.indexOf(key);
        series.add(new ScatterSeries(this, col, dataSource.getShortName(col)));
        col = dataSource.indexOf(key2);
        series.add(new ScatterSeries(this, col, dataSource.getShortName(col)));
        col = dataSource.indexOf(key3);
        series.add(new ScatterSeries(this, col, dataSource.getShortName(col)));
        // sortedColumns holds 0 plus the three columns in ascending order: columns 7, 3 and 5 give
        // [0, 3, 5, 7]. Duplicates are kept.
        sortedColumns = new int[series.size() + 1];
        sortedColumns[0] = 0;
        for(int i = 0; i < series.size(); i++) sortedColumns[i + 1] = series.get(i).column;
        Arrays.sort(sortedColumns);
        // The series are updated only after sortedColumns has been built.
        for (ScatterSeries e : series) e.update();
        redraw = true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size is kept in package-visible fields.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made on each surface creation, because a finished Thread cannot be
        // started again.
        renderThread = new ScatterRenderThread(this, holder);
        renderThread.setName("GraphSurfaceView_thread");
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Shut down the update/render thread
        boolean retry = true;
        // join is retried until it succeeds, so this callback blocks until the render thread's run
        // returns.
        renderThread.setRunning(false);
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // Keep trying to stop
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(ev);

        // The masked action is used for the switch, so multi-touch pointer events reach the
        // POINTER_UP case.
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            final float x = ev.getX();
            final float y = ev.getY();

            lastTouchX = x;
            lastTouchY = y;
            activePointerId = ev.getPointerId(0);
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            final int pointerIndex = ev.findPointerIndex(activePointerId);
            final float x = ev.getX(pointerIndex);
            final float y = ev.getY(pointerIndex);

            // Only move if the ScaleGestureDetector isn't processing a gesture.
            if (!scaleDetector.isInProgress()) {
                // The pan moves by the finger's travel since the last event. A move from (100,
                // 200) to (110, 195) adds 10 to panX and -5 to panY.
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;
                panX += dx;
                panY += dy;

                redraw = true;
            }

            // The last position is updated even during a pinch, so panning resumes without a jump.
            lastTouchX = x;
            lastTouchY = y;
            break;
        }

        case MotionEvent.ACTION_UP: {
            activePointerId = -1;
            break;
        }

        case MotionEvent.ACTION_CANCEL: {
            activePointerId = -1;
            break;
        }

        case MotionEvent.ACTION_POINTER_UP: {
            // Index of the lifted pointer, taken from the action's pointer-index bits.
            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = ev.getPointerId(pointerIndex);
            if (pointerId == activePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                // Tracking moves to the other pointer (index 1 if pointer 0 lifted, else 0), and
                // its position becomes the new baseline so the pan does not jump.
                lastTouchX = ev.getX(newPointerIndex);
                lastTouchY = ev.getY(newPointerIndex);
                activePointerId = ev.getPointerId(newPointerIndex);
            }
            break;
        }
        }

        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

	public final float[] getSelectedPoint() {
		ScatterSeries s = series.get(2);// assume 3rd series is selectedPoint.
		return new float[] { s.x, s.y };
	}

	
	public final String getSelectedLabel(){
		ScatterSeries s = series.get(2);// assume 3rd series is selectedPoint.
		return s.name;
	}
}
