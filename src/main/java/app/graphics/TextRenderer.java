package app.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * White text in font 0 (assets fonts/0.ttf) or 1 (fonts/1.ttf). Each font's printable ASCII
 * glyphs are drawn once at BASE pixels into an atlas texture and drawn scaled through the sprite
 * batch. Layout uses the advance widths in the font file itself, so text measures the same
 * whichever way the platform measures. drawText queues lines; flush draws them.
 */
public class TextRenderer {

	private static final int BASE = 64;
	private static final int PAD = 4;
	private static final int FIRST = 32;
	private static final int LAST = 126;
	private static final int ATLAS_WIDTH = 1024;

	private final SpriteBatch batch;
	private final Font[] fonts = new Font[2];
	private final List<Line> queue = new ArrayList<>();
	private final int[] viewport = new int[4];
	private GL11 gl;

	/** Sizes in em, atlas cells in pixels. */
	private static class Font {
		final float[] advance = new float[LAST - FIRST + 1];
		float ascent, descent, lineHeight;
		final int[] cellX = new int[LAST - FIRST + 1], cellY = new int[LAST - FIRST + 1], cellW = new int[LAST - FIRST + 1];
		int cellH;
		Texture atlas;
	}

	/** A queued line: its font, size, top left corner and scissor box (or null). */
	private static class Line {
		Font font;
		String text;
		int size;
		float x, y;
		TextBox clip;
	}

	public TextRenderer(SpriteBatch batch) {
		this.batch = batch;
	}

	/** Reads both fonts and uploads their atlases. A missing font throws IllegalStateException. */
	public void init(GlGraphics graphics, AssetManager assets) {
		gl = graphics.gl;
		for (int f = 0; f < fonts.length; f++) {
			String path = "fonts/" + f + ".ttf";
			try (InputStream in = assets.open(path)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[16384];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				fonts[f] = metrics(ByteBuffer.wrap(bytes.toByteArray()));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + path, e);
			}
			Font font = fonts[f];
			font.cellH = (int) Math.ceil((font.ascent + font.descent) * BASE) + 2 * PAD;
			int x = 0, y = 0;
			for (int i = 0; i < font.advance.length; i++) {
				font.cellW[i] = (int) Math.ceil(font.advance[i] * BASE) + 2 * PAD;
				if (x + font.cellW[i] > ATLAS_WIDTH) {
					x = 0;
					y += font.cellH;
				}
				font.cellX[i] = x;
				font.cellY[i] = y;
				x += font.cellW[i];
			}
			Bitmap atlas = Bitmap.createBitmap(ATLAS_WIDTH, GlGraphics.pot(y + font.cellH), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(atlas);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(Typeface.createFromAsset(assets, path));
			paint.setTextSize(BASE);
			paint.setColor(Color.WHITE);
			for (int i = 0; i < font.advance.length; i++) {
				canvas.drawText(String.valueOf((char) (FIRST + i)), font.cellX[i] + PAD, font.cellY[i] + PAD + font.ascent * BASE, paint);
			}
			font.atlas = graphics.upload(atlas);
			atlas.recycle();
		}
	}

	/**
	 * Queues text (lines split at '\n') in box: hAlign 0 left, 1 centre, 2 right; vAlign 0 top,
	 * 1 centre. clip, a box in the surface's pixels measured from its top, cuts the text off
	 * outside it; null draws it all.
	 */
	public void drawText(int font, int unused, String text, int size, TextBox box, int hAlign, int vAlign, float unused2, TextBox clip) {
		Font f = fonts[font];
		String[] lines = text.split("\n", -1);
		float y = box.y;
		if (vAlign == 1) {
			y += (box.height - lines.length * f.lineHeight * size) / 2;
		}
		for (String s : lines) {
			float w = width(f, s) * size;
			Line line = new Line();
			line.font = f;
			line.text = s;
			line.size = size;
			line.x = hAlign == 1 ? box.x + (box.width - w) / 2 : hAlign == 2 ? box.x + box.width - w : box.x;
			line.y = y;
			if (clip != null) {
				line.clip = new TextBox();
				line.clip.x = clip.x;
				line.clip.y = clip.y;
				line.clip.width = clip.width;
				line.clip.height = clip.height;
			}
			queue.add(line);
			y += f.lineHeight * size;
		}
	}

	/** [0] is the text with line breaks added between words so that each line fits box.width. */
	public String[] wrap(int font, String text, int size, TextBox box) {
		StringJoiner out = new StringJoiner("\n");
		for (String paragraph : text.split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ", -1)) {
				String longer = line.isEmpty() ? word : line + " " + word;
				if (!line.isEmpty() && width(fonts[font], longer) * size > box.width) {
					out.add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			out.add(line);
		}
		return new String[] { out.toString() };
	}

	/** The width of the text's widest line, rounded up. */
	public int textWidth(int font, String text, int size) {
		float widest = 0;
		for (String line : text.split("\n", -1)) {
			widest = Math.max(widest, width(fonts[font], line));
		}
		return (int) Math.ceil(widest * size);
	}

	/** Draws the queued text over what the batch holds, then empties the queue. */
	public void flush() {
		if (queue.isEmpty()) {
			return;
		}
		float red = batch.red, green = batch.green, blue = batch.blue, alpha = batch.alpha;
		batch.red = batch.green = batch.blue = batch.alpha = 1;
		TextBox scissor = null;
		for (Line line : queue) {
			if (!same(line.clip, scissor)) {
				batch.end();
				scissor(line.clip);
				scissor = line.clip;
			}
			Font f = line.font;
			float scale = (float) line.size / BASE, x = line.x;
			for (int c = 0; c < line.text.length(); c++) {
				int i = index(line.text.charAt(c));
				if (i > 0) {
					batch.draw(f.atlas, x - PAD * scale, line.y - PAD * scale, f.cellW[i] * scale, f.cellH * scale,
							f.cellX[i], f.cellY[i], f.cellW[i], f.cellH);
				}
				x += f.advance[i] * line.size;
			}
		}
		batch.end();
		scissor(null);
		queue.clear();
		batch.red = red;
		batch.green = green;
		batch.blue = blue;
		batch.alpha = alpha;
	}

	private static boolean same(TextBox a, TextBox b) {
		return a == b || a != null && b != null && a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height;
	}

	/** GL's scissor box counts from the surface's bottom. */
	private void scissor(TextBox clip) {
		if (clip == null) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		} else {
			gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(clip.x, viewport[1] + viewport[3] - clip.y - clip.height, clip.width, clip.height);
		}
	}

	/** The glyph slot of c, 0 the space; characters outside the atlas show as '?'. */
	private static int index(char c) {
		return (c < FIRST || c > LAST ? '?' : c) - FIRST;
	}

	private static float width(Font f, String text) {
		float w = 0;
		for (int c = 0; c < text.length(); c++) {
			w += f.advance[index(text.charAt(c))];
		}
		return w;
	}

	/** Advances and vertical metrics from the font's head, hhea, hmtx and cmap tables. */
	private static Font metrics(ByteBuffer b) {
		int head = 0, hhea = 0, hmtx = 0, cmap = 0;
		for (int i = 0, n = b.getShort(4) & 0xffff; i < n; i++) {
			int record = 12 + 16 * i, offset = b.getInt(record + 8);
			switch (b.getInt(record)) {
			case 0x68656164: head = offset; break;
			case 0x68686561: hhea = offset; break;
			case 0x686d7478: hmtx = offset; break;
			case 0x636d6170: cmap = offset; break;
			}
		}
		float em = b.getShort(head + 18) & 0xffff;
		Font f = new Font();
		f.ascent = b.getShort(hhea + 4) / em;
		f.descent = -b.getShort(hhea + 6) / em;
		f.lineHeight = f.ascent + f.descent + b.getShort(hhea + 8) / em;
		int metrics = b.getShort(hhea + 34) & 0xffff;
		int table = -1;
		for (int i = 0, n = b.getShort(cmap + 2) & 0xffff; i < n && table < 0; i++) {
			int sub = cmap + b.getInt(cmap + 8 + 8 * i);
			if (b.getShort(sub) == 4) {
				table = sub;
			}
		}
		if (table < 0) {
			throw new IllegalStateException("The font has no format 4 character map");
		}
		for (int c = FIRST; c <= LAST; c++) {
			int glyph = Math.min(glyph(b, table, c), metrics - 1);
			f.advance[c - FIRST] = (b.getShort(hmtx + 4 * glyph) & 0xffff) / em;
		}
		return f;
	}

	/** The glyph of character c in a format 4 character map. */
	private static int glyph(ByteBuffer b, int table, int c) {
		int segments = (b.getShort(table + 6) & 0xffff) / 2;
		for (int i = 0; i < segments; i++) {
			if ((b.getShort(table + 14 + 2 * i) & 0xffff) < c) {
				continue;
			}
			int start = b.getShort(table + 16 + 2 * segments + 2 * i) & 0xffff;
			int delta = b.getShort(table + 16 + 4 * segments + 2 * i);
			int rangeAt = table + 16 + 6 * segments + 2 * i;
			int range = b.getShort(rangeAt) & 0xffff;
			if (c < start) {
				return 0;
			}
			if (range == 0) {
				return (c + delta) & 0xffff;
			}
			int g = b.getShort(rangeAt + range + 2 * (c - start)) & 0xffff;
			return g == 0 ? 0 : (g + delta) & 0xffff;
		}
		return 0;
	}
}
