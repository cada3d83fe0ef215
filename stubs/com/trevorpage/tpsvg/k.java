/*
 * Stand-in for the text element holder of the tpsvg SVG renderer library (not served by any
 * registry). d is the character count of the text as written in the SVG; f is the text to draw.
 */
package com.trevorpage.tpsvg;

public final class k {

    public final int d;

    public final StringBuilder f;

    final String original;

    k(String text) {
        original = text;
        d = text.length();
        f = new StringBuilder(text);
    }
}
