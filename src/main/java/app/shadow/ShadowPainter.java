/*
 * Paints soft shadows: a radial-gradient band around an elliptical arc and a vertical
 * linear-gradient band along an edge rectangle, both drawn under a caller-supplied matrix. Both
 * draw methods fill shared colour and stop arrays from the three alpha levels set by
 * setShadowColor, build a new gradient on each call and restore the canvas state afterwards. Both
 * also change the RectF passed in, so callers should not reuse that rectangle afterwards.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowPainter {

	private final Path         path         = new Path();
	private final Paint        erasePaint   = new Paint();
	private final Paint        solidPaint   = new Paint();
	private final Paint        arcPaint;
	private final Paint        rectPaint;
	/**
	 * Fixed stops for the edge gradient: start, middle and end of the rectangle.
	 */
	private static final float linearStops[] = { 0.0f, 0.5f, 1.0f };
	/**
	 * drawArcShadow rewrites slots 1 and 2 from the shadow width on each call; slot 0 stays at the
	 * centre and slot 3 at the rim.
	 */
	private static final float radialStops[] = { 0.0f, 0.0f, 0.5f, 1.0f };
	private static final int   linearColors[] = new int[3];
	private static final int   radialColors[] = new int[4];
	
	private int                midColor;
	private int                lightColor;
	private int                darkColor;

	public ShadowPainter() {
		this(Color.BLACK);
	}

	public ShadowPainter(final int color) {
		setShadowColor(color);
		erasePaint.setColor(Color.TRANSPARENT);
		arcPaint = new Paint(Paint.DITHER_FLAG);
		arcPaint.setStyle(Paint.Style.FILL);
		rectPaint = new Paint(arcPaint);

	}

	public void drawArcShadow(final Canvas  canvas,
							  final Matrix  m,
							  final RectF   arcOval,
							  final int     shadowWidth,
							  final float   startAngle,
							  final float   sweepAnge)
	{
		// A negative sweep skips the wedge path, the outward inset and the clip, and reverses the
		// band colours.
		final boolean smallArc = sweepAnge < 0.0f;
		
		if (!smallArc) {
			path.rewind();
			path.moveTo(arcOval.centerX(), arcOval.centerY());
			path.arcTo(arcOval, startAngle, sweepAnge);
			path.close();
			
			// Grows the oval by shadowWidth on every side so the band lies outside the arc; this
			// changes the caller's RectF.
			arcOval.inset(-shadowWidth, -shadowWidth);
			
			radialColors[0] = Color.TRANSPARENT;
			radialColors[1] = midColor;
			radialColors[2] = lightColor;
			radialColors[3] = darkColor;
		} else {
			// Negative sweep: gradient colours run in reverse order
			radialColors[0] = Color.TRANSPARENT;
			radialColors[1] = darkColor;
			radialColors[2] = lightColor;
			radialColors[3] = midColor;
		}

		final float radius = arcOval.width() / 2.0f;
		
		if (radius <= 0.0f) return;
		
		// Puts the band's inner edge one shadow width inside the rim: for a 100-wide oval and
		// width 10 the inset gives radius 60, so stop 1 is 1 - 10/60 ≈ 0.833 and stop 2 is halfway
		// to the rim, ≈ 0.917.
		final float innerMidr = 1.0f - (shadowWidth / radius);
		radialStops[1] = innerMidr;
		radialStops[2] = innerMidr + ((1.0f - innerMidr) / 2.0f);

		final RadialGradient gradient = new RadialGradient(arcOval.centerX(), arcOval.centerY(), 
						radius, radialColors, radialStops, Shader.TileMode.CLAMP);
		
		arcPaint.setShader(gradient);

		canvas.save();
		canvas.concat(m);
		// Scales y by height/width so the circular gradient takes on the oval's shape.
		canvas.scale(1.0f, arcOval.height() / arcOval.width());
		
		if (!smallArc) {
			// Excludes the arc's own wedge so shadow colour only lands outside it.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawPath(path, erasePaint);
		}
		
		canvas.drawArc(arcOval, startAngle, sweepAnge, true, arcPaint);
		canvas.restore();
	}
	
	public void drawEdgeShadow(final Canvas  canvas,
					  	   	   final Matrix  m,
					  	   	   final RectF   edgeRect,
					  	   	   final int     shadowWidth)
	{
		// Together these two steps move the top up by shadowWidth and leave the bottom in place:
		// top 50, bottom 60, width 10 becomes top 40, bottom 60.
		edgeRect.bottom += shadowWidth;
		edgeRect.offset(0.0f, -shadowWidth);
		
		linearColors[0] = darkColor;
		linearColors[1] = lightColor;
		linearColors[2] = midColor;

		// Vertical ramp from fully transparent at the new top, through the faint shade in the
		// middle, to the strong shade at the original edge.
		final LinearGradient linearGradient = 
				new LinearGradient(edgeRect.left, edgeRect.top, edgeRect.left,
						edgeRect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
		
		rectPaint.setShader(linearGradient);
		
		canvas.save();
		canvas.concat(m);
		canvas.drawRect(edgeRect, rectPaint);
		canvas.restore();
	}
	
	public void setShadowColor(final int color) {
		// Alphas 68, 20 and 0 out of 255 give the strong, faint and fully transparent shades; the
		// colour's own alpha is replaced.
		midColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 68);
		lightColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 20);
		darkColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 0);
		solidPaint.setColor(midColor);
		
	}
	
	/**
	 * Returns the live paint, already set to the strong shade.
	 */
	public Paint getSolidPaint() {
		return solidPaint;
	}
}
