package app.ui;

import app.graphics.Texture;
import app.graphics.TextureLoader;

/**
 * A button at x, y sized by its texture. A two-state button holds onTexture and offTexture, and
 * texture is the on one. A disabled or hidden button takes no taps (see ButtonHit).
 */
public class Button {

    public int x;
    public int y;
    public int width;
    public int height;
    public Texture texture;
    public Texture onTexture;
    public Texture offTexture;
    public boolean disabled;
    public boolean visible = true;

    public Button(String path, TextureLoader loader) {
        texture = loader.load(path, true);
        width = texture.width;
        height = texture.height;
    }

    public Button(String onPath, String offPath, TextureLoader loader) {
        this(onPath, loader);
        onTexture = texture;
        offTexture = loader.load(offPath, true);
    }
}
