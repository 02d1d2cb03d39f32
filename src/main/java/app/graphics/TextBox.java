package app.graphics;

/** A rectangle: where text is laid out, or a scissor box. */
public class TextBox {
	public int x, y, width, height;
}
