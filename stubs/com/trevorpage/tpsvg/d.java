/*
 * Stand-in for the SVG parser and renderer of the tpsvg library (not served by any registry; a
 * renderer, not rebuilt). Written from the project's callers, it reads the small SVG subset the
 * shipped designs and icons use with the platform's XML pull parser: svg width/height (or viewBox),
 * g with id and transform, path (M L H V C S Q T A Z), rect, circle, ellipse, line, polygon,
 * polyline, text/tspan, the fill/stroke/opacity/font-size/text-anchor attributes or style, and the
 * private msdroid:KEY elements. It draws plain shapes with android.graphics. Elements whose id
 * starts with "_anim" go through the controller's callbacks; arcs go to addArcSegment.
 */
package com.trevorpage.tpsvg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class d {

    private static final Pattern PATH_TOKEN =
            Pattern.compile("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private float width;
    private float height;
    private final Node root = new Node();
    /** The msdroid:KEY elements as key/value pairs, in document order. */
    private final List<String[]> properties = new ArrayList<String[]>();

    public d(Context context, int rawResId) {
        this(context, context.getResources().openRawResource(rawResId));
    }

    public d(Context context, InputStream stream) {
        try {
            parse(stream);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot parse SVG", e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** Document width, rounded. */
    public int a() {
        return Math.round(width);
    }

    /** Document height, rounded. */
    public int b() {
        return Math.round(height);
    }

    /** Hands every msdroid:KEY element's text to the controller. */
    public void a(a_2 controller) {
        for (String[] property : properties) {
            controller.setProperty(property[0], property[1]);
        }
    }

    public void a(Canvas canvas, String groupId, int w, int h, a_2 controller) {
        a(canvas, groupId, w, h, controller, false, 0);
    }

    /**
     * Draws the subtree of the group groupId (null: the whole document) into a w by h box, scaled
     * uniformly to fit (or to fill) and turned by a quarter-turn rotation about the box.
     */
    public void a(Canvas canvas, String groupId, int w, int h, a_2 controller, boolean fill, int rotation) {
        final boolean quarter = rotation == 90 || rotation == 270;
        final float docW = quarter ? height : width;
        final float docH = quarter ? width : height;
        if (docW <= 0 || docH <= 0) {
            return;
        }
        final float scale = fill ? Math.max(w / docW, h / docH) : Math.min(w / docW, h / docH);
        canvas.save();
        if (rotation == 90) {
            canvas.translate(w, 0);
        } else if (rotation == 180) {
            canvas.translate(w, h);
        } else if (rotation == 270) {
            canvas.translate(0, h);
        }
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        draw(canvas, root, groupId == null, groupId, controller);
        canvas.restore();
    }

    /** Draws the group groupId (null: the whole document) at document scale, e.g. a pattern tile. */
    public void a(Canvas canvas, String groupId, float remainingW, float remainingH, int rotation,
            a_2 controller, boolean patternTile) {
        canvas.save();
        canvas.rotate(rotation);
        draw(canvas, root, groupId == null, groupId, controller);
        canvas.restore();
    }

    // ---------------------------------------------------------------- drawing

    private static void draw(Canvas canvas, Node node, boolean inGroup, String groupId, a_2 controller) {
        final boolean in = inGroup || (node.id != null && node.id.equals(groupId));
        if (node.text != null) {
            if (in) {
                drawText(canvas, node, controller);
            }
            return;
        }
        if (node.path != null) {
            if (in) {
                drawPath(canvas, node, controller);
            }
            return;
        }
        canvas.save();
        if (node.transform != null) {
            canvas.concat(node.transform);
        }
        for (Node child : node.children) {
            draw(canvas, child, in, groupId, controller);
        }
        canvas.restore();
    }

    private static boolean isAnimated(String id, a_2 controller) {
        return controller != null && id != null && id.toLowerCase(Locale.ENGLISH).startsWith("_anim");
    }

    private static void drawPath(Canvas canvas, Node node, a_2 controller) {
        final Path source = (node.hasArc && controller != null && node.id != null)
                ? buildPath(node.pathData, node.id, controller) : node.path;
        // Callbacks get copies, so a colour they set lasts for this draw only.
        final Paint fill = node.fill == null ? null : new Paint(node.fill);
        final Paint stroke = node.stroke == null ? null : new Paint(node.stroke);
        canvas.save();
        if (node.transform != null) {
            canvas.concat(node.transform);
        }
        if (isAnimated(node.id, controller)) {
            // Each copy is transformed from the previous one, so the matrices add up.
            final Path working = new Path(source);
            final Matrix matrix = new Matrix();
            final Paint callbackPaint = fill != null ? fill : (stroke != null ? stroke : new Paint());
            int iteration = 0;
            boolean again;
            do {
                matrix.reset();
                again = controller.applyPathAnimation(node.id, iteration++, working, matrix, callbackPaint);
                working.transform(matrix);
                paintPath(canvas, working, fill, stroke);
            } while (again);
        } else {
            paintPath(canvas, source, fill, stroke);
        }
        canvas.restore();
    }

    private static void paintPath(Canvas canvas, Path path, Paint fill, Paint stroke) {
        if (fill != null) {
            canvas.drawPath(path, fill);
        }
        if (stroke != null) {
            canvas.drawPath(path, stroke);
        }
    }

    private static void drawText(Canvas canvas, Node node, a_2 controller) {
        final k text = node.text;
        final Paint paint = new Paint(node.fill);
        if (isAnimated(node.id, controller)) {
            final float[] origin = {node.x, node.y};
            if (node.transform != null) {
                node.transform.mapPoints(origin);
            }
            // The matrix is reset once: the callbacks may build on it from one copy to the next.
            final Matrix matrix = new Matrix();
            int iteration = 0;
            boolean again;
            do {
                text.f.setLength(0);
                text.f.append(text.original);
                again = controller.applyTextAnimation(node.id, iteration++, matrix, paint, text, origin[0], origin[1]);
                canvas.save();
                canvas.concat(matrix);
                if (node.transform != null) {
                    canvas.concat(node.transform);
                }
                canvas.drawText(text.f.toString(), node.x, node.y, paint);
                canvas.restore();
            } while (again);
        } else {
            canvas.save();
            if (node.transform != null) {
                canvas.concat(node.transform);
            }
            canvas.drawText(text.original, node.x, node.y, paint);
            canvas.restore();
        }
    }

    // ---------------------------------------------------------------- parsing

    private void parse(InputStream stream) throws Exception {
        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        } catch (Exception e) {
            // a parser that keeps namespaces reports the prefix instead
        }
        parser.setInput(stream, null);

        final Deque<Node> nodes = new ArrayDeque<Node>();
        final Deque<Style> styles = new ArrayDeque<Style>();
        nodes.push(root);
        styles.push(new Style());
        String propertyKey = null;
        StringBuilder propertyText = null;
        StringBuilder textContent = null;

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final String name = qualifiedName(parser);
                if (name.startsWith("msdroid:")) {
                    propertyKey = name.substring("msdroid:".length());
                    propertyText = new StringBuilder();
                    continue;
                }
                final Style style = styles.peek().child(parser);
                styles.push(style);
                final Node node = new Node();
                node.id = parser.getAttributeValue(null, "id");
                node.transform = parseTransform(parser.getAttributeValue(null, "transform"));
                readElement(parser, name, node, style);
                // Only <text> starts a text buffer, so a <tspan>'s characters are joined to its
                // parent's text, and the span's own x, y and style are never used. SVG would place
                // and style the span on its own.
                if (name.equals("text")) {
                    textContent = new StringBuilder();
                }
                // Every element becomes a node in the drawn tree, including <defs> and its
                // children, so shapes that an SVG file keeps in <defs> for reuse are painted here,
                // whereas SVG renders them only where they are referenced. <use>, <style> and
                // class attributes are not read, so their nodes draw nothing.
                nodes.peek().children.add(node);
                nodes.push(node);
            } else if (event == XmlPullParser.TEXT) {
                if (propertyText != null) {
                    propertyText.append(parser.getText());
                } else if (textContent != null) {
                    textContent.append(parser.getText());
                }
            } else if (event == XmlPullParser.END_TAG) {
                final String name = qualifiedName(parser);
                if (name.startsWith("msdroid:")) {
                    properties.add(new String[] {propertyKey, propertyText.toString().trim()});
                    propertyKey = null;
                    propertyText = null;
                    continue;
                }
                styles.pop();
                final Node node = nodes.pop();
                if (name.equals("text")) {
                    node.text = new k(textContent.toString().trim());
                    node.fill = paint(node.style, true);
                    textContent = null;
                }
            }
        }
    }

    private static String qualifiedName(XmlPullParser parser) {
        final String prefix = parser.getPrefix();
        return prefix == null ? parser.getName() : prefix + ":" + parser.getName();
    }

    private void readElement(XmlPullParser parser, String name, Node node, Style style) {
        node.style = style;
        Path path = null;
        if (name.equals("svg")) {
            width = number(parser.getAttributeValue(null, "width"), 0);
            height = number(parser.getAttributeValue(null, "height"), 0);
            // The viewBox is read only when width or height is missing, and its min-x and min-y
            // are never used. In SVG, width 100 with viewBox 0 0 50 50 scales the content up
            // twice; here that content fills only the top-left half.
            final String viewBox = parser.getAttributeValue(null, "viewBox");
            if ((width <= 0 || height <= 0) && viewBox != null) {
                final String[] parts = viewBox.trim().split("[\\s,]+");
                width = number(parts[2], 0);
                height = number(parts[3], 0);
            }
        } else if (name.equals("path")) {
            node.pathData = attr(parser, "d", "");
            node.hasArc = node.pathData.indexOf('A') >= 0 || node.pathData.indexOf('a') >= 0;
            path = buildPath(node.pathData, null, null);
        } else if (name.equals("rect")) {
            path = new Path();
            final float x = number(attr(parser, "x", "0"), 0);
            final float y = number(attr(parser, "y", "0"), 0);
            final RectF rect = new RectF(x, y, x + number(attr(parser, "width", "0"), 0),
                    y + number(attr(parser, "height", "0"), 0));
            final float rx = number(parser.getAttributeValue(null, "rx"), 0);
            final float ry = number(parser.getAttributeValue(null, "ry"), rx);
            if (rx > 0 || ry > 0) {
                path.addRoundRect(rect, rx, ry, Path.Direction.CW);
            } else {
                path.addRect(rect, Path.Direction.CW);
            }
        } else if (name.equals("circle")) {
            path = new Path();
            path.addCircle(number(attr(parser, "cx", "0"), 0), number(attr(parser, "cy", "0"), 0),
                    number(attr(parser, "r", "0"), 0), Path.Direction.CW);
        } else if (name.equals("ellipse")) {
            path = new Path();
            final float cx = number(attr(parser, "cx", "0"), 0);
            final float cy = number(attr(parser, "cy", "0"), 0);
            final float rx = number(attr(parser, "rx", "0"), 0);
            final float ry = number(attr(parser, "ry", "0"), 0);
            path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else if (name.equals("line")) {
            path = new Path();
            path.moveTo(number(attr(parser, "x1", "0"), 0), number(attr(parser, "y1", "0"), 0));
            path.lineTo(number(attr(parser, "x2", "0"), 0), number(attr(parser, "y2", "0"), 0));
        } else if (name.equals("polygon") || name.equals("polyline")) {
            path = new Path();
            final List<Float> points = numbers(attr(parser, "points", ""));
            for (int i = 0; i + 1 < points.size(); i += 2) {
                if (i == 0) {
                    path.moveTo(points.get(i), points.get(i + 1));
                } else {
                    path.lineTo(points.get(i), points.get(i + 1));
                }
            }
            if (name.equals("polygon")) {
                path.close();
            }
        } else if (name.equals("text")) {
            node.x = number(attr(parser, "x", "0"), 0);
            node.y = number(attr(parser, "y", "0"), 0);
        }
        if (path != null) {
            node.path = path;
            node.fill = style.hasFill ? paint(style, true) : null;
            node.stroke = style.hasStroke ? paint(style, false) : null;
        }
    }

    private static String attr(XmlPullParser parser, String name, String fallback) {
        final String value = parser.getAttributeValue(null, name);
        return value == null ? fallback : value;
    }

    private static Paint paint(Style style, boolean fill) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        final int colour = fill ? style.fill : style.stroke;
        paint.setColor(colour);
        paint.setAlpha(Math.round(Color.alpha(colour) * style.opacity
                * (fill ? style.fillOpacity : style.strokeOpacity)));
        paint.setStrokeWidth(style.strokeWidth);
        paint.setTextSize(style.fontSize);
        paint.setTextAlign(style.align);
        return paint;
    }

    /**
     * Only the leading number is kept, so units and percentages are dropped rather than converted:
     * 2in reads as 2 and 100% as 100 user units, where SVG converts inches and resolves
     * percentages.
     */
    private static float number(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        final Matcher m = PATH_TOKEN.matcher(value);
        return m.find() ? parseFloat(m.group(), fallback) : fallback;
    }

    private static float parseFloat(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<Float> numbers(String value) {
        final List<Float> result = new ArrayList<Float>();
        final Matcher m = PATH_TOKEN.matcher(value);
        while (m.find()) {
            if (!Character.isLetter(m.group().charAt(0))) {
                result.add(parseFloat(m.group(), 0));
            }
        }
        return result;
    }

    private static int colour(String value) {
        String v = value.trim();
        try {
            if (v.startsWith("#") && v.length() == 4) {
                v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
            } else if (v.startsWith("rgb(")) {
                // rgb() numbers are always taken on the 0 to 255 scale, even with a percent sign:
                // rgb(100%,0%,0%) gives the dark red 100,0,0 here but full red in SVG.
                final List<Float> c = numbers(v);
                return Color.rgb(Math.round(c.get(0)), Math.round(c.get(1)), Math.round(c.get(2)));
            }
            // Color.parseColor knows only a small set of colour names, so SVG names outside it
            // (such as orange), and values like url(#gradient), currentColor or inherit, throw and
            // come out black. In SVG these give the named colour, the gradient, or the colour the
            // element inherits.
            return Color.parseColor(v);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    private static Matrix parseTransform(String value) {
        if (value == null) {
            return null;
        }
        final Matrix matrix = new Matrix();
        // Only translate, scale, rotate and a six-number matrix are applied; skewX and skewY are
        // skipped, so a skewed SVG element is drawn unskewed here.
        final Matcher m = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)").matcher(value);
        while (m.find()) {
            final List<Float> a = numbers(m.group(2));
            final String op = m.group(1);
            if (op.equals("translate") && a.size() > 0) {
                matrix.preTranslate(a.get(0), a.size() > 1 ? a.get(1) : 0);
            } else if (op.equals("scale") && a.size() > 0) {
                matrix.preScale(a.get(0), a.size() > 1 ? a.get(1) : a.get(0));
            } else if (op.equals("rotate") && a.size() > 0) {
                if (a.size() > 2) {
                    matrix.preRotate(a.get(0), a.get(1), a.get(2));
                } else {
                    matrix.preRotate(a.get(0));
                }
            } else if (op.equals("matrix") && a.size() == 6) {
                final Matrix t = new Matrix();
                t.setValues(new float[] {a.get(0), a.get(2), a.get(4), a.get(1), a.get(3), a.get(5), 0, 0, 1});
                matrix.preConcat(t);
            }
        }
        return matrix;
    }

    /**
     * Builds a path from SVG path data. With a controller, each arc is handed to addArcSegment,
     * which adds it; without one, the arc is added here.
     */
    private static Path buildPath(String data, String id, a_2 controller) {
        final Path path = new Path();
        final List<String> tokens = new ArrayList<String>();
        // Numbers must be separated by a sign, a dot, a space or a comma, while SVG allows arc
        // flags to run together: in a0 0 0 0110 10, the token 0110 is read here as a single
        // number, which shifts every later arc argument.
        final Matcher m = PATH_TOKEN.matcher(data);
        while (m.find()) {
            tokens.add(m.group());
        }
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char command = 'M';
        char previous = ' ';
        int i = 0;
        while (i < tokens.size()) {
            if (Character.isLetter(tokens.get(i).charAt(0))) {
                command = tokens.get(i++).charAt(0);
                if (command == 'Z' || command == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                    previous = command;
                    continue;
                }
            }
            if (i >= tokens.size()) {
                break;
            }
            final boolean rel = Character.isLowerCase(command);
            final float ox = rel ? x : 0;
            final float oy = rel ? y : 0;
            final float[] v = new float[7];
            switch (Character.toUpperCase(command)) {
                case 'M':
                    read(tokens, i, v, 2);
                    i += 2;
                    x = ox + v[0];
                    y = oy + v[1];
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    command = rel ? 'l' : 'L';
                    break;
                case 'L':
                    read(tokens, i, v, 2);
                    i += 2;
                    x = ox + v[0];
                    y = oy + v[1];
                    path.lineTo(x, y);
                    break;
                case 'H':
                    read(tokens, i++, v, 1);
                    x = ox + v[0];
                    path.lineTo(x, y);
                    break;
                case 'V':
                    read(tokens, i++, v, 1);
                    y = oy + v[0];
                    path.lineTo(x, y);
                    break;
                case 'C':
                case 'S': {
                    final boolean smooth = Character.toUpperCase(command) == 'S';
                    read(tokens, i, v, smooth ? 4 : 6);
                    i += smooth ? 4 : 6;
                    final boolean reflect = "CcSs".indexOf(previous) >= 0;
                    final float x1 = smooth ? (reflect ? 2 * x - ctrlX : x) : ox + v[0];
                    final float y1 = smooth ? (reflect ? 2 * y - ctrlY : y) : oy + v[1];
                    final int o = smooth ? 0 : 2;
                    ctrlX = ox + v[o];
                    ctrlY = oy + v[o + 1];
                    path.cubicTo(x1, y1, ctrlX, ctrlY, ox + v[o + 2], oy + v[o + 3]);
                    x = ox + v[o + 2];
                    y = oy + v[o + 3];
                    break;
                }
                case 'Q':
                case 'T': {
                    final boolean smooth = Character.toUpperCase(command) == 'T';
                    read(tokens, i, v, smooth ? 2 : 4);
                    i += smooth ? 2 : 4;
                    final boolean reflect = "QqTt".indexOf(previous) >= 0;
                    ctrlX = smooth ? (reflect ? 2 * x - ctrlX : x) : ox + v[0];
                    ctrlY = smooth ? (reflect ? 2 * y - ctrlY : y) : oy + v[1];
                    final int o = smooth ? 0 : 2;
                    path.quadTo(ctrlX, ctrlY, ox + v[o], oy + v[o + 1]);
                    x = ox + v[o];
                    y = oy + v[o + 1];
                    break;
                }
                case 'A':
                    read(tokens, i, v, 7);
                    i += 7;
                    arc(path, x, y, v[0], v[1], v[3] != 0, v[4] != 0, ox + v[5], oy + v[6], id, controller);
                    x = ox + v[5];
                    y = oy + v[6];
                    break;
                default:
                    i++;
                    break;
            }
            previous = command;
        }
        return path;
    }

    private static void read(List<String> tokens, int from, float[] out, int count) {
        for (int n = 0; n < count; n++) {
            out[n] = from + n < tokens.size() ? parseFloat(tokens.get(from + n), 0) : 0;
        }
    }

    /** Converts an SVG end-point arc to an oval with start and sweep angles (the x-axis rotation is not used). */
    private static void arc(Path path, float x1, float y1, float rx, float ry, boolean large, boolean sweep,
            float x2, float y2, String id, a_2 controller) {
        if (x1 == x2 && y1 == y2) {
            return;
        }
        if (rx == 0 || ry == 0) {
            path.lineTo(x2, y2);
            return;
        }
        double rxd = Math.abs(rx), ryd = Math.abs(ry);
        final double xp = (x1 - x2) / 2.0, yp = (y1 - y2) / 2.0;
        final double lambda = xp * xp / (rxd * rxd) + yp * yp / (ryd * ryd);
        if (lambda > 1) {
            rxd *= Math.sqrt(lambda);
            ryd *= Math.sqrt(lambda);
        }
        final double num = rxd * rxd * ryd * ryd - rxd * rxd * yp * yp - ryd * ryd * xp * xp;
        final double den = rxd * rxd * yp * yp + ryd * ryd * xp * xp;
        final double coef = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
        final double cxp = coef * rxd * yp / ryd, cyp = -coef * ryd * xp / rxd;
        final double cx = cxp + (x1 + x2) / 2.0, cy = cyp + (y1 + y2) / 2.0;
        final double start = Math.toDegrees(Math.atan2((yp - cyp) / ryd, (xp - cxp) / rxd));
        final double end = Math.toDegrees(Math.atan2((-yp - cyp) / ryd, (-xp - cxp) / rxd));
        double sweepAngle = end - start;
        if (sweep && sweepAngle < 0) {
            sweepAngle += 360;
        } else if (!sweep && sweepAngle > 0) {
            sweepAngle -= 360;
        }
        final RectF oval = new RectF((float) (cx - rxd), (float) (cy - ryd), (float) (cx + rxd), (float) (cy + ryd));
        if (controller != null && id != null) {
            controller.addArcSegment(id, path, (float) start, (float) sweepAngle, oval);
        } else {
            path.arcTo(oval, (float) start, (float) sweepAngle, false);
        }
    }

    // ---------------------------------------------------------------- model

    private static final class Node {
        String id;
        Matrix transform;
        Style style;
        Path path;
        String pathData;
        boolean hasArc;
        Paint fill;
        Paint stroke;
        k text;
        float x;
        float y;
        final List<Node> children = new ArrayList<Node>();
    }

    /** Presentation attributes, inherited from the enclosing elements. */
    private static final class Style implements Cloneable {
        boolean hasFill = true;
        int fill = Color.BLACK;
        boolean hasStroke;
        int stroke = Color.BLACK;
        float strokeWidth = 1;
        float opacity = 1;
        float fillOpacity = 1;
        float strokeOpacity = 1;
        float fontSize = 16;
        Paint.Align align = Paint.Align.LEFT;

        Style child(XmlPullParser parser) {
            final Style style;
            try {
                style = (Style) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            style.opacity = 1;
            // Only these presentation attributes are read. stroke-dasharray, fill-rule,
            // font-family, font-weight, display and visibility are ignored, so dashed lines draw
            // solid, evenodd shapes fill with the non-zero rule, text uses the default typeface,
            // and elements hidden in SVG are shown.
            final String[] names = {"fill", "stroke", "stroke-width", "opacity", "fill-opacity",
                "stroke-opacity", "font-size", "text-anchor"};
            for (String name : names) {
                final String value = parser.getAttributeValue(null, name);
                if (value != null) {
                    style.set(name, value);
                }
            }
            final String css = parser.getAttributeValue(null, "style");
            if (css != null) {
                for (String declaration : css.split(";")) {
                    final int colon = declaration.indexOf(':');
                    if (colon > 0) {
                        style.set(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                    }
                }
            }
            // Opacity is folded into each shape's own alpha, unlike SVG, which composites a group
            // at its opacity as a single image. Two overlapping shapes in a group at 0.5 show
            // through each other here, but not in SVG.
            style.opacity *= opacity;
            return style;
        }

        void set(String name, String value) {
            if (name.equals("fill")) {
                hasFill = !value.equals("none");
                fill = hasFill ? colour(value) : fill;
            } else if (name.equals("stroke")) {
                hasStroke = !value.equals("none");
                stroke = hasStroke ? colour(value) : stroke;
            } else if (name.equals("stroke-width")) {
                strokeWidth = number(value, 1);
            } else if (name.equals("opacity")) {
                opacity = number(value, 1);
            } else if (name.equals("fill-opacity")) {
                fillOpacity = number(value, 1);
            } else if (name.equals("stroke-opacity")) {
                strokeOpacity = number(value, 1);
            } else if (name.equals("font-size")) {
                fontSize = number(value, 16);
            } else if (name.equals("text-anchor")) {
                align = value.equals("middle") ? Paint.Align.CENTER
                        : value.equals("end") ? Paint.Align.RIGHT : Paint.Align.LEFT;
            }
        }
    }
}
