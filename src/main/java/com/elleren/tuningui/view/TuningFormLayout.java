/*
 * Collects form rows, records each row's measured height, and later deals the rows into at most
 * two equal-weight vertical columns under a height limit. Rows enter through addView, which
 * measures and records them, and mergeFrom can append another layout's recorded rows.
 * layoutEntries then runs once: it clears the children, fills the first column until the next row
 * would not fit, moves on to the second, and wraps everything in a vertical ScrollView when rows
 * overflow or only one column fits. setSize must run before rows are added, since it sets the
 * width used to measure them and the column limit.
 */
package com.elleren.tuningui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dtadroid.R;

import java.util.ArrayList;

/**
 * Lays out form rows in up to two columns and wraps them in a scroll view when they don't fit.
 */
public class TuningFormLayout extends LinearLayout {

    private static final String TAG = TuningFormLayout.class.getName();

    private int width;
    private int height;

    /**
     * Columns the width allows, set by setSize; layoutEntries never creates more than two, but
     * addView divides the width by this count.
     */
    private int maxColumns = 2;

    private int columnCount;

    private ViewGroup currentColumn;
    /**
     * Set by the first layoutEntries call, after which every later call does nothing.
     */
    private boolean laidOut = false;
    private Context context;

    /**
     * Height available for rows, without the vertical padding
     */
    private int usableHeight;
    /**
     * Rows in the order added, each with the height measured in addView; the list only grows.
     */
    private ArrayList<FormEntry> entries;

    private int lastLayoutHeight = 0;

    /**
     * Set when rows do not fit in two columns, or by setSize when only one column fits; it makes
     * layoutEntries wrap the columns in a ScrollView.
     */
    private boolean overflowed;


    public TuningFormLayout(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        usableHeight = this.height - (getPaddingBottom() + getPaddingTop());
        entries = new ArrayList<FormEntry>();
        this.context = context;

        setOrientation(HORIZONTAL);
    }

    @SuppressLint("NewApi")
    public TuningFormLayout(Context context, AttributeSet attrs) {
        // Layouts inflated from XML start with width and height 0 until setSize is called; with
        // height 0, layoutEntries places no rows.
        super(context, attrs);
        entries = new ArrayList<FormEntry>();
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    @SuppressLint("NewApi")
    public TuningFormLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        entries = new ArrayList<FormEntry>();
        this.context = context;
        setOrientation(HORIZONTAL);
    }


    /**
     * @param width  Max width of the layout
     * @param height Max height of the layout
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        usableHeight = this.height - (getPaddingBottom() + getPaddingTop());

		/* At least 1 column */
        maxColumns = this.width / (int) getContext().getResources().getDimension(R.dimen.tuning_form_minimum_column_width);
        if (maxColumns == 0) {
            maxColumns = 1;
        }

        if (maxColumns == 1) {
            // Marking overflow up front makes layoutEntries skip the empty second column and wrap
            // the single column in a ScrollView.
            overflowed = true;
            // A single column has no height limit, all rows go into it
            usableHeight = Integer.MAX_VALUE;
            this.height = Integer.MAX_VALUE;
        }
    }

    @Override
    public void addView(View child) {

        ArrayList<FormEntry> views = entries;

        // Each row is measured at most half a column wide with no height limit: width 800 and 2
        // columns give at most 200 pixels, and the measured height is what layoutEntries packs.
        int rowWidth = width / maxColumns;
        child.measure(MeasureSpec.makeMeasureSpec(rowWidth / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int paddedHeight = child.getMeasuredHeight();

        Log.d(TAG, "height: " + paddedHeight);

        views.add(new FormEntry(this, child, paddedHeight));

        super.addView(child);
    }

    private void addColumn() {

        LinearLayout column = new LinearLayout(context);
        column.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0.5f));
        column.setOrientation(LinearLayout.VERTICAL);

        // super.addView bypasses the measuring override, so columns are not recorded as entries.
        super.addView(column);
        currentColumn = column;
        columnCount++;
    }

    /**
     * Split existing views into columns and add them into the layout
     */
    public final void layoutEntries() {
        if (!laidOut) {
            if (height > 0 && height != lastLayoutHeight) {

                lastLayoutHeight = height;
                int layoutHeight = getPaddingBottom() + getPaddingTop();
                int currentColumnHeight = 0;

                removeAllViews();
                addColumn();

                for (FormEntry entry : entries) {
                    // A row that would pass the limit opens the second column; once two exist,
                    // rows keep stacking in the second and overflow is flagged. With a 480 limit
                    // and rows 200 high, rows 1 and 2 fill 400, row 3 opens column 2, row 4 brings
                    // it to 400, and row 5 sets overflow and goes there too.
                    if (currentColumnHeight + entry.height > height - layoutHeight) {
                        if (columnCount < 2) {
                            addColumn();
                            currentColumnHeight = 0;
                        } else {
                            overflowed = true;
                        }
                    }

                    // Entries merged from another layout can still be attached there, and a view
                    // that has a parent cannot be added to another.
                    ViewGroup entryParent = (ViewGroup) entry.view.getParent();
                    if (entryParent != null) {
                        entryParent.removeView(entry.view);
                    }

                    entry.view.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));

                    currentColumn.addView(entry.view);
                    currentColumnHeight = currentColumnHeight + entry.height;
                }

            }

            // A lone column gets an empty partner of equal weight, so its rows keep half the
            // width, as in a two-column form.
            if (columnCount < 2 && !overflowed) {
                addColumn();
            }

            laidOut = true;

            if (overflowed) {
                wrapInScrollView();
            }
        }
    }

    private void wrapInScrollView() {
        ScrollView scrollView = new ScrollView(getContext());

        LinearLayout columnContainer = new LinearLayout(getContext());
        scrollView.addView(columnContainer);
        columnContainer.setOrientation(HORIZONTAL);
        columnContainer.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The count is read once and child 0 is always taken, because each removal shifts the
        // remaining children down.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(0);
            removeView(child);
            columnContainer.addView(child);
        }
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        scrollView.setVerticalFadingEdgeEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        super.addView(scrollView);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    private int getEntriesHeight() {
        int entriesHeight = 0;
        for (FormEntry entry : entries) {
            entriesHeight = entriesHeight + entry.height;
        }
        return entriesHeight;
    }

    /* Returns false if not all the elements could fit in */
    public final boolean mergeFrom(TuningFormLayout layout) {

        // Room is two columns of usableHeight minus this layout's own rows, computed in long so
        // the Integer.MAX_VALUE set for a single column cannot overflow; a usable height of 480
        // with 600 of own rows leaves 360. Merged entries are shared by reference and stay in the
        // source list, and they are placed only if this layout's layoutEntries has not yet run.
        int sourceHeight = layout.getEntriesHeight();
        long availableHeight = usableHeight * 2L - getEntriesHeight();
        if (sourceHeight <= availableHeight) {
            for (FormEntry entry : layout.entries) {
                entries.add(entry);
            }
            return true;
        } else {
            return false;
        }
    }
}
