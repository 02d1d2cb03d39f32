package app.graphics;

/** An image uploaded to GL: its texture name and its size in pixels. */
public class Texture {
	public int id;
	public int width;
	public int height;
}
