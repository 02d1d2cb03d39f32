/*
 * Checks texture loading, sprite batching and text layout against FakeGL, which records every GL
 * call as text so the tests can count or match calls. The text tests build a TextRenderer over a
 * batch whose draw only records each quad's x and y. This lets them measure how lines are wrapped
 * and aligned without rendering.
 */
package app.graphics;

import static org.junit.Assert.*;

import android.content.res.AssetManager;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL11;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ResourceStore;
import app.stubs.FakeGL;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {

	private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
	private final GL11 gl = FakeGL.create();
	private final GlGraphics graphics = new GlGraphics(gl);

	/** Records where text quads go: {x, y} each. */
	private final List<float[]> quads = new ArrayList<>();
	private final TextRenderer text = new TextRenderer(new SpriteBatch(64, gl) {
		@Override
		public void draw(Texture t, float x, float y, float w, float h, int sx, int sy, int sw, int sh) {
			quads.add(new float[] { x, y });
		}
	});

	private int count(String prefix) {
		return (int) FakeGL.calls(gl).stream().filter(c -> c.startsWith(prefix)).count();
	}

	@Test
	public void batchDrawsQueuedQuadsWithTheirColourAtEnd() {
		TextureLoader loader = new TextureLoader(assets, new ResourceStore(assets, gl), graphics, null);
		Texture button = loader.load("gfx/ui/button.png", true);
		// The second load of the same path returns the cached texture, so only one texture is
		// generated.
		assertSame(button, loader.load("gfx/ui/button.png", true));
		assertEquals(1, count("glGenTextures"));
		assertEquals(210, button.width);
		Texture panel = loader.load("gfx/ui/dialog.png", true);

		SpriteBatch batch = new SpriteBatch(16, gl);
		batch.begin();
		batch.setColour(255, 0, 0, 1);
		batch.draw(button, 10, 20);
		batch.draw(button, 30, 40);
		// Quads that share a texture stay queued. The panel's different texture flushes the two
		// button quads as one draw of 12 vertices (six per quad), and end then draws the panel.
		assertEquals(0, count("glDrawArrays"));
		batch.draw(panel, 0, 0);
		batch.end();
		List<String> calls = FakeGL.calls(gl);
		assertEquals(2, count("glDrawArrays"));
		assertTrue(calls.contains("glDrawArrays(4, 0, 12)"));
		assertTrue(calls.contains("glBindTexture(3553, " + button.id + ")"));
		// A colour channel of 255 reaches GL as 1.0. The first quad spans (10, 20) to (220, 110),
		// so the button is 210 wide and 90 high.
		assertTrue(calls.contains("glColorPointer(4, 5126, 0, [1.0, 0.0, 0.0, 1.0, 1.0, 0.0, 0.0, 1.0])"));
		assertTrue(calls.contains("glVertexPointer(2, 5126, 0, [10.0, 20.0, 220.0, 20.0, 10.0, 110.0, 220.0, 20.0])"));
	}

	@Test
	public void wrapBreaksAHelpParagraphToTheBoxWidth() {
		text.init(graphics, assets);
		String paragraph = "YOU CAN ALSO TAKE PART IN A DAILY MAZE. COMPETE AGAINST OTHER PLAYERS TO "
				+ "SEE WHO CAN FINISH THE MAZE FASTEST.";
		TextBox box = new TextBox();
		box.width = 460;
		String[] lines = text.wrap(0, paragraph, 30, box)[0].split("\n");
		// Lines fill greedily: each fits within 460, and adding the next line's first word would
		// not fit. Joining the lines with single spaces gives the paragraph back.
		assertTrue(lines.length >= 3);
		assertEquals(paragraph, String.join(" ", lines));
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], text.textWidth(0, lines[i], 30) <= 460);
			if (i + 1 < lines.length) {
				String longer = lines[i] + " " + lines[i + 1].split(" ")[0];
				assertTrue(longer, text.textWidth(0, longer, 30) > 460);
			}
		}
		assertTrue(text.textWidth(0, "MAZE", 30) > text.textWidth(0, "MAZ", 30));
		assertTrue(text.textWidth(0, "W", 30) > text.textWidth(0, "I", 30));
	}

	@Test
	public void drawTextPlacesLinesByAlignment() {
		text.init(graphics, assets);
		TextBox box = new TextBox();
		box.width = 480;
		box.height = 800;
		// Left alignment starts both lines at the same x, with the second line below the first.
		float[] left = place("AB\nAB", box, 0, 0);
		assertEquals(left[0], left[2], 0.01);
		assertTrue(left[3] > left[1]);
		int w = text.textWidth(1, "AB", 30);
		float[] right = place("AB\nAB", box, 2, 0);
		// Right alignment shifts by the box width less the line width: with a width of 60, by 420.
		// Centring shifts by half of that, 210.
		assertEquals(480 - w, right[0] - left[0], 1);
		float[] centre = place("AB\nAB", box, 1, 1);
		assertEquals((480 - w) / 2f, centre[0] - left[0], 1);
		float lineHeight = left[3] - left[1];
		// Vertical centring offsets by half the space the two lines leave free: with 40-unit
		// lines, (800 − 80) / 2 = 360.
		assertEquals((800 - 2 * lineHeight) / 2, centre[1] - left[1], 0.01);
	}

	/** Draws text and returns the corners of the first quad of each line: x1, y1, x2, y2. */
	private float[] place(String s, TextBox box, int hAlign, int vAlign) {
		quads.clear();
		text.drawText(1, 1, s, 30, box, hAlign, vAlign, 0, null);
		text.flush();
		// Two glyphs on each of two lines make four quads, so quad 2 starts the second line.
		assertEquals(4, quads.size());
		return new float[] { quads.get(0)[0], quads.get(0)[1], quads.get(2)[0], quads.get(2)[1] };
	}
}
