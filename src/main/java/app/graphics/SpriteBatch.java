package app.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Queues quads in the 480x800 screen space (the screens scale the model view to the surface),
 * each vertex with the colour set when it was queued, and draws each run of quads that share a
 * texture with one glDrawArrays. A change of texture, a full queue and end() draw the queue.
 */
public class SpriteBatch {

	/** Two triangles a quad. */
	private static final int VERTICES = 6;

	private final GL11 gl;
	private final int max;
	private final FloatBuffer positions;
	private final FloatBuffer texCoords;
	private final FloatBuffer colours;
	private int count;
	private Texture texture;
	private float originX, originY;

	/** The colour of the next quads, 0-1; ShapeRenderer and TextRenderer set it for a while. */
	float red = 1, green = 1, blue = 1, alpha = 1;

	/** max is the number of quads drawn at most in one GL call. */
	public SpriteBatch(int max, GL11 gl) {
		this.max = max;
		this.gl = gl;
		positions = buffer(max * VERTICES * 2);
		texCoords = buffer(max * VERTICES * 2);
		colours = buffer(max * VERTICES * 4);
	}

	private static FloatBuffer buffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Starts a frame's drawing with an empty queue. */
	public void begin() {
		count = 0;
		texture = null;
		positions.clear();
		texCoords.clear();
		colours.clear();
	}

	/** Later draws are placed relative to (x, y). */
	public void translate(float x, float y) {
		originX = x;
		originY = y;
	}

	/** The colour later draws are tinted with: red, green, blue 0-255, alpha 0-1. */
	public void setColour(float r, float g, float b, float a) {
		red = r / 255f;
		green = g / 255f;
		blue = b / 255f;
		alpha = a;
	}

	/** Queues the whole texture at (x, y), its top left corner. */
	public void draw(Texture t, float x, float y) {
		draw(t, x, y, t.width, t.height, 0, 0, t.width, t.height);
	}

	/**
	 * Queues the texture's part at (sx, sy), sw x sh pixels, as a w x h quad at (x, y). A null
	 * texture fills the quad with the colour alone.
	 */
	public void draw(Texture t, float x, float y, float w, float h, int sx, int sy, int sw, int sh) {
		if (t != texture || count == max) {
			flush();
			texture = t;
		}
		float u0 = 0, v0 = 0, u1 = 0, v1 = 0;
		if (t != null) {
			float pw = GlGraphics.pot(t.width), ph = GlGraphics.pot(t.height);
			u0 = sx / pw;
			v0 = sy / ph;
			u1 = (sx + sw) / pw;
			v1 = (sy + sh) / ph;
		}
		float x0 = x + originX, y0 = y + originY, x1 = x0 + w, y1 = y0 + h;
		vertex(x0, y0, u0, v0);
		vertex(x1, y0, u1, v0);
		vertex(x0, y1, u0, v1);
		vertex(x1, y0, u1, v0);
		vertex(x1, y1, u1, v1);
		vertex(x0, y1, u0, v1);
		count++;
	}

	private void vertex(float x, float y, float u, float v) {
		positions.put(x).put(y);
		texCoords.put(u).put(v);
		// Premultiplied like the uploaded bitmaps (see the blend function in flush).
		colours.put(red * alpha).put(green * alpha).put(blue * alpha).put(alpha);
	}

	/** Draws the queue. The batch takes more draws after it. */
	public void end() {
		flush();
	}

	/** Drops anything queued and resets the colour to white and the origin to (0, 0). */
	public void endFrame() {
		begin();
		red = green = blue = alpha = 1;
		originX = originY = 0;
	}

	/** Sets the GL state each time, as GameScreen turns texturing and blending off after a frame. */
	private void flush() {
		if (count == 0) {
			return;
		}
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (texture == null) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		} else {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		positions.position(0);
		texCoords.position(0);
		colours.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, positions);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colours);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count * VERTICES);
		begin();
	}
}
