/*
 * Supplies one list row per curve bin: an x label followed by one text per y series, each
 * formatted from the curve's fields at that bin. Row colours follow the editor's curveDisabled
 * flag and selectedRow, so calling notifyDataSetChanged after either changes redraws them.
 */
package com.elleren.tuningui.curve;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.h.model.Table2DField;

/**
 * Presents the values that make up a curve.
 */
public final class ValueBinsAdapter extends BaseAdapter {

    final CurveEditorFragment editor;
    private final LayoutInflater inflater;

    public ValueBinsAdapter(final CurveEditorFragment editor) {
        this.editor = editor;
        inflater = (LayoutInflater) ElleRenApplication.getAppContext().getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        // Limited by the shorter of the x axis and the first y series; for example, 16 x bins and
        // 12 y values give 12 rows.
        return Math.min(editor.curve.getXAxis().getWidth(), editor.curve.getYAxis(0).getWidth());
    }

    @Override
    public Object getItem(final int position) {
        return null; // not required
    }

    @Override
    public long getItemId(final int position) {
        return 0; // not required
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.valuebins_bit, null);

        // One LayoutParams instance is shared by the x label and every value text in the row.
        final LinearLayout.LayoutParams params = editor.createBinLayoutParams();

        final TextView xText = (TextView) layout.findViewById(R.id.valuebin_x);
        xText.setLayoutParams(params);

        // if disabled show a dimmed labels
        if (editor.curveDisabled) {
            xText.setTextColor(editor.getResources().getColor(R.color.curveeditor_valuebins_header_text));
        }

        for (int i = 0; i < editor.curve.getYAxes().size(); i++) {
            final TextView text = (TextView) inflater.inflate(R.layout.valuebin, null);
            // Ids start at 13579 plus the series count; with three series, they are 13582, 13583
            // and 13584.
            text.setId(13579 + editor.curve.getYAxes().size() + i);

            final Table2DField field = editor.curve.getYAxis(i);
            text.setText(field.formatValue(position, 0));

            text.setLayoutParams(params);

            // if disabled show a dimmed labels
            if (editor.curveDisabled) {
                text.setTextColor(editor.getResources().getColor(R.color.curveeditor_valuebins_header_text));
            } else {
                // highlight selected row
                if (editor.selectedRow == position) {
                    text.setTextColor(editor.getResources().getColor(R.color.curveeditor_valuebins_selected_text));
                }
            }

            layout.addView(text);
        }

        xText.setText(editor.curve.getXAxis().formatValue(position, 0));

        // highlight selected row
        if (editor.selectedRow == position) {
            layout.setBackgroundColor(editor.getResources().getColor(R.color.curveeditor_valuebins_selected_background));
            xText.setTextColor(editor.getResources().getColor(R.color.curveeditor_valuebins_selected_text));
        }

        // if disabled show a dimmed list
        if (editor.curveDisabled) {
            // Applied last, so the disabled overlay replaces the selected-row background.
            layout.setBackgroundColor(editor.getResources().getColor(R.color.curveeditor_disabled_overlay_background));
        }

        return layout;
    }
}
