/*
 * Looks up the table named in the intent within the ECU definition. It ends at once if the table
 * is missing or fails validation, and otherwise shows the table in a custom view. The activity
 * observes the session, so new values trigger a redraw, and it stops observing in onDestroy. The
 * view maps each cell onto the range -1 to 1, rotates it by yaw, tilts it by a fixed pitch and
 * draws the grid edges coloured by normalised height.
 */
package com.elleren.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Table2DField;
import com.elleren.h.model.ValueObserver;
import com.elleren.logger.graph.TableDefinition;

/**
 * Shows a table as a 3D wire surface: x and y bins on the ground, z values as height. A
 * horizontal drag turns the surface. Started by the tuning screen with the extras
 * "ecu_definition_namespace", "dialog" (the table's 3D map name) and "page".
 */
public class Table3DActivity extends Activity implements ValueObserver {

    private EcuSession ecu;
    private SurfaceView3D surface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ecu = ElleRenApplication.getProject().getECUDefinitionProvider()
                .findDefinition(getIntent().getStringExtra("ecu_definition_namespace"));
        TableDefinition table = ecu == null ? null : ecu.findGaugeByLabel(getIntent().getStringExtra("dialog"));
        // Any validation message means the table cannot be drawn, so the activity closes.
        if (table == null || !table.validate().isEmpty()) {
            finish();
            // Returning here leaves surface null, which onDestroy uses to skip removing a listener
            // that was never added.
            return;
        }
        setTitle(table.getId());
        surface = new SurfaceView3D(this, table);
        setContentView(surface);
        // redraw when page data arrives from the ECU
        ecu.addUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (surface != null) {
            ecu.removeUpdateListener(this);
        }
    }

    @Override
    public void onValueChanged() {
        // postInvalidate may be called from any thread, unlike invalidate.
        surface.postInvalidate();
    }

    /**
     * Draws the grid of z values in an oblique projection turned by yaw about the vertical axis.
     */
    static final class SurfaceView3D extends View {
        /**
         * Fixed tilt in radians. Its sine scales ground depth and its cosine scales height.
         */
        private static final float PITCH = 0.6f;
        private final Table2DField zBins;
        private final int cols;
        private final int rows;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float yaw = 0.6f;
        private float lastX;

        SurfaceView3D(Context context, TableDefinition table) {
            super(context);
            zBins = table.getZBins();
            cols = table.getXBins().getWidth();
            rows = table.getYBins().getWidth();
            paint.setStrokeWidth(2f);
            setBackgroundColor(Color.BLACK);
        }

        /** Screen point of cell (col, row) with height z, from 0 to 1. */
        private float[] project(int col, int row, float z) {
            // Maps a grid index onto -1..1. With 16 columns, col 0 gives -1, col 15 gives 1 and
            // col 5 about -0.33; a single column sits at 0.
            float x = cols > 1 ? 2f * col / (cols - 1) - 1f : 0f;
            float y = rows > 1 ? 2f * row / (rows - 1) - 1f : 0f;
            // Rotates (x, y) by yaw. px becomes the horizontal screen offset, and depth feeds the
            // vertical one.
            float px = (float) (Math.cos(yaw) * x - Math.sin(yaw) * y);
            float depth = (float) (Math.sin(yaw) * x + Math.cos(yaw) * y);
            // z is centred on 0.5 and scaled by 1.4. Screen y grows downwards, so the minus sign
            // makes higher values rise.
            float py = depth * (float) Math.sin(PITCH) - (z - 0.5f) * 1.4f * (float) Math.cos(PITCH);
            // In an 800 by 1280 view, one unit is 250 pixels. That leaves room for rotated
            // corners, which reach about 1.41 units out.
            float scale = Math.min(getWidth(), getHeight()) / 3.2f;
            return new float[] {getWidth() / 2f + px * scale, getHeight() / 2f + py * scale};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    min = Math.min(min, zBins.getValueAt(col, row));
                    max = Math.max(max, zBins.getValueAt(col, row));
                }
            }
            // A flat table gives a range of 1, so z is 0 everywhere instead of dividing by zero.
            float range = max > min ? max - min : 1f;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    float z = (zBins.getValueAt(col, row) - min) / range;
                    // For example, z = 0 draws rgb(0, 64, 255) and z = 1 draws rgb(255, 64, 0).
                    float[] p = project(col, row, z);
                    // low values blue, high values red
                    paint.setColor(Color.rgb((int) (255 * z), 64, (int) (255 * (1 - z))));
                    // Each point links only to its right-hand and next-row neighbours, so every
                    // grid edge is drawn once.
                    if (col + 1 < cols) {
                        float[] q = project(col + 1, row, (zBins.getValueAt(col + 1, row) - min) / range);
                        canvas.drawLine(p[0], p[1], q[0], q[1], paint);
                    }
                    if (row + 1 < rows) {
                        float[] q = project(col, row + 1, (zBins.getValueAt(col, row + 1) - min) / range);
                        canvas.drawLine(p[0], p[1], q[0], q[1], paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A 200-pixel drag turns the surface by one radian.
                yaw += (event.getX() - lastX) / 200f;
                invalidate();
            }
            // Recorded on every event, including the first touch, so a drag starts from where the
            // finger landed.
            lastX = event.getX();
            // Consuming every event keeps the move events coming.
            return true;
        }
    }
}
