/*
 * Horizontal LinearLayout that inflates the controlbar layout once in its constructor and adds it
 * as a child, keeping the inflated content and its actionbar_actions container in fields.
 */
package com.elleren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dtadroid.R;

/**
 * Horizontal bar whose content is inflated from the controlbar layout.
 */

public class ControlBar extends LinearLayout {

	private LinearLayout actions;
	private LayoutInflater inflater;
	private LinearLayout content;

	public ControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(HORIZONTAL);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout_ attributes on the XML root are not applied and
		// addView gives it default LinearLayout params.
		content = (LinearLayout) inflater.inflate(R.layout.controlbar, null);

		this.addView(content);

		actions = (LinearLayout) content.findViewById(R.id.actionbar_actions);

	}

}
