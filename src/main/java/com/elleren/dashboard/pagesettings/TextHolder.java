/*
 * Holds a single TextView reference in a public field.
 */
package com.elleren.dashboard.pagesettings;

import android.widget.TextView;

public final class TextHolder
{
	public TextView textView;
}
