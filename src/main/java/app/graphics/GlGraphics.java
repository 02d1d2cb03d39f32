package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/** Uploads bitmaps as GL textures; the only place textures are made. */
public class GlGraphics {

	final GL11 gl;

	public GlGraphics(GL11 gl) {
		this.gl = gl;
	}

	/**
	 * Uploads the bitmap as a linear-filtered texture. GL ES 1.x may refuse sizes that are not
	 * powers of two, so a padded copy (the image at its top left) is uploaded instead; Texture
	 * keeps the image's own size and SpriteBatch maps it into the padded one.
	 */
	public Texture upload(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap padded = bitmap;
		if (pot(width) != width || pot(height) != height) {
			padded = Bitmap.createBitmap(pot(width), pot(height), Bitmap.Config.ARGB_8888);
			new Canvas(padded).drawBitmap(bitmap, 0, 0, null);
		}
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, padded, 0);
		if (padded != bitmap) {
			padded.recycle();
		}
		Texture texture = new Texture();
		texture.id = ids[0];
		texture.width = width;
		texture.height = height;
		return texture;
	}

	/** The least power of two not below n. */
	static int pot(int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}
}
