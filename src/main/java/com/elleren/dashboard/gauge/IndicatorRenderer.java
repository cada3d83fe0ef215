package com.elleren.dashboard.gauge;

import android.graphics.Paint;

import com.elleren.dashboard.component.SvgComponent;
import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.h.model.Variable;
import com.elleren.gauge.GaugeStatus;
import com.elleren.gauge.StatusGauge;
import com.trevorpage.tpsvg.k;

public final class IndicatorRenderer {
	private final SvgComponent component;
	private final StatusGauge indicatorSettings;
	private Variable dataSource;
	private int inactiveColor;
	private int activeColor;
	private int warningColor;
	private int dangerColor;
	private String[] words;
	private int wordIndex;

	public IndicatorRenderer(final SvgComponent component, final StatusGauge settings) {
		this.component = component;
		this.indicatorSettings = settings;
		this.dataSource = OutputVariableRegistry.INSTANCE.getOutputVariable(this.indicatorSettings.getUnits());
		// The component is registered for changes only when the channel resolves.
		if (this.dataSource != null) {
			dataSource.addObserver(component);
		}
	}

	/**
	 * A function text shows the description when the value is non-zero and the category when it is
	 * zero.
	 */
	public final boolean applyText(final String animationName, final k textSegment) {
		int textCount = textSegment.d;

		// Every call starts from an empty text, so an animation name that no branch matches ends
		// up blank.
		textSegment.f.setLength(0);
		if (animationName.equals("_animfunctext")) {

			if (this.dataSource != null) {
				if (this.dataSource.getValue() != 0) {
					textSegment.f.append(this.indicatorSettings.getDescription());
				} else {
					textSegment.f.append(this.indicatorSettings.getCategory());
				}
			}
		}
		if (animationName.startsWith("_animfunctextline1")) {
			// Without a data source, words keeps whatever an earlier call left, and on a fresh
			// renderer it is null, so nothing is appended.
			if (this.dataSource != null) {
				if (this.dataSource.getValue() != 0) {
					this.words = this.indicatorSettings.getDescription().split(" ");
				} else {
					this.words = this.indicatorSettings.getCategory().split(" ");
				}
			}

			this.wordIndex = 0;
			if (this.words != null) {
				if (this.words.length > 0) {
					// The first word is always appended. Each further word is appended only while
					// the budget, which starts at the segment's d and loses each appended word's
					// length (spaces not counted), still covers it. For example, a budget of 10
					// with "Oil pressure low" gives "Oil " and stops, since 7 is less than 8.
					do {
						final String pattern = this.words[this.wordIndex] + " ";
						textSegment.f.append(pattern);
						textCount -= this.words[this.wordIndex].length();
						this.wordIndex++;
					} while (this.wordIndex != this.words.length
							&& textCount >= this.words[this.wordIndex].length());
				}
			}
		} else if (animationName.startsWith("_animfunctextline2")) {
			if (this.words == null) {
				return false;
			}

			if (this.words != null) {
				if (this.words.length > 0 && this.wordIndex < this.words.length) {
					do {
						final String pattern = this.words[this.wordIndex] + " ";
						textSegment.f.append(pattern);
						textCount -= this.words[this.wordIndex].length();
						this.wordIndex++;
					} while (this.wordIndex != this.words.length
							&& textCount >= this.words[this.wordIndex].length());
				}
			}
			// Clearing words means a second line-2 call without a new line-1 call returns false at
			// the null check.
			this.words = null;
		}

		return false;

	}

	public final StatusGauge getIndicatorSettings() {
		return this.indicatorSettings;
	}

	public final boolean applyColor(final String colorName, final String value) {
		int parsedColor = -1;

		try {
			// Parsed as a long so eight-digit ARGB values above Integer.MAX_VALUE fit; the cast
			// keeps the low 32 bits, so "FFFF0000" gives -65536. A malformed value gives -1, which
			// is opaque white.
			parsedColor = (int) Long.parseLong(value, 16);
		} catch (final NumberFormatException e) {
			// A malformed colour counts as -1
		}

		// Names match by prefix, and an unrecognised name returns false with no colour changed.
		if (colorName.startsWith("indicatorInactiveColor")) {

			this.inactiveColor = parsedColor;
		} else if (colorName.startsWith("indicatorActiveColor")) {
			this.activeColor = parsedColor;

		} else if (colorName.startsWith("indicatorWarningColor")) {
			this.warningColor = parsedColor;
		} else if (colorName.startsWith("indicatorDangerColor")) {
			this.dangerColor = parsedColor;
		} else {
			return false;
		}
		return true;
	}

	public final boolean applyIndicatorPaint(final String animationName, final Paint paint) {
		if (animationName.startsWith("_animindicatorelement") && this.dataSource != null) {

			float inputValue = this.dataSource.getValue();
			// A value of 0 uses getStatus and any non-zero value uses getDefaultStatus. Colours
			// never set stay 0, which is fully transparent.
			GaugeStatus status = inputValue == 0 ? this.indicatorSettings.getStatus()
					: this.indicatorSettings.getDefaultStatus();

			switch (status) {
			case INACTIVE:
				paint.setColor(this.inactiveColor);
				break;
			case ACTIVE:
				paint.setColor(this.activeColor);
				break;
			case WARNING:
				paint.setColor(this.warningColor);
				break;
			case DANGER:
				paint.setColor(this.dangerColor);
				break;
			// Any other status leaves the paint's colour as it was.
			default:
				break;
			}
		}
		return false;
	}
}
