package app.graphics;

/** Plain rectangles through the sprite batch. */
public class ShapeRenderer {

	/** Queues a w x h rectangle at (x, y) in r, g, b, a (0-1); the batch's colour stays. */
	public static void fillRect(float x, float y, float w, float h, float r, float g, float b, float a, SpriteBatch batch) {
		float red = batch.red, green = batch.green, blue = batch.blue, alpha = batch.alpha;
		batch.red = r;
		batch.green = g;
		batch.blue = b;
		batch.alpha = a;
		batch.draw(null, x, y, w, h, 0, 0, 0, 0);
		batch.red = red;
		batch.green = green;
		batch.blue = blue;
		batch.alpha = alpha;
	}
}
