/*
 * Stand-in for the document cache of the tpsvg SVG renderer library (not served by any
 * registry): one parsed document per design name, shared by every user of that design.
 */
package com.trevorpage.tpsvg;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class c {

    private static final c INSTANCE = new c();

    private final Map<String, d> documents = new HashMap<String, d>();

    public static c a() {
        return INSTANCE;
    }

    public synchronized d a(InputStream stream, String name, Context context) {
        d document = documents.get(name);
        if (document == null) {
            document = new d(context, stream);
            documents.put(name, document);
        }
        return document;
    }
}
