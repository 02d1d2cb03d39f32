/*
 * Drives ShadowPainter with a Canvas that records every arc and rect drawn, checking how each call
 * changes the RectF it is passed and that the shapes drawn are those rects.
 */
package app.shadow;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShadowPainterTest {

    /** Keeps the rect of each shape drawn. */
    static class Recorder extends Canvas {
        final List<RectF> rects = new ArrayList<>();
        @Override public void drawArc(RectF oval, float start, float sweep, boolean c, Paint p) {
            // Copies the oval so the list keeps its value at draw time even if the caller's RectF
            // changes later.
            rects.add(new RectF(oval));
        }
        @Override public void drawRect(RectF rect, Paint p) {
            rects.add(new RectF(rect));
        }
    }

    @Test public void shadowsAreDrawnAroundTheCallersRect() {
        ShadowPainter painter = new ShadowPainter();
        Recorder canvas = new Recorder();
        Matrix m = new Matrix();

        RectF oval = new RectF(0, 0, 100, 100);
        painter.drawArcShadow(canvas, m, oval, 10, 0, 90);
        // A positive sweep grows the oval outward by the size 10 on every side, so 0..100 becomes
        // -10..110.
        assertEquals(new RectF(-10, -10, 110, 110), oval);
        RectF back = new RectF(0, 0, 100, 100);
        painter.drawArcShadow(canvas, m, back, 10, 0, -90);
        // A negative sweep leaves the rect as it was.
        assertEquals(new RectF(0, 0, 100, 100), back);
        RectF edge = new RectF(0, 100, 50, 120);
        painter.drawEdgeShadow(canvas, m, edge, 8);
        // The edge's top moves up by the size 8, from 100 to 92, while its other sides stay.
        assertEquals(new RectF(0, 92, 50, 120), edge);

        // Each call drew one shape, in call order, and each shape equals its rect as it stood
        // after the call.
        assertEquals(List.of(oval, back, edge), canvas.rects);
    }
}
