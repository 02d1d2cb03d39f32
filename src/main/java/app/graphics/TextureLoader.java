package app.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import app.audio.AudioPlayer;
import app.core.ResourceStore;

/** Loads PNG assets as textures. */
public class TextureLoader {

	private final AssetManager assets;
	private final ResourceStore store;
	private final GlGraphics gl;
	private final AudioPlayer audio;

	public TextureLoader(AssetManager assets, ResourceStore store, GlGraphics gl, AudioPlayer audio) {
		this.assets = assets;
		this.store = store;
		this.gl = gl;
		this.audio = audio;
	}

	/**
	 * The texture of the image asset at path. With cached (every caller) the first load of a path
	 * decodes and uploads it and later loads return the same texture; without, a new upload.
	 * A missing or broken asset is a packaging fault and throws IllegalStateException.
	 */
	public Texture load(String path, boolean cached) {
		Texture texture = cached ? store.get(path) : null;
		if (texture == null) {
			try (InputStream in = assets.open(path)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					throw new IOException("not an image");
				}
				texture = gl.upload(bitmap);
				bitmap.recycle();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot load " + path, e);
			}
			if (cached) {
				store.put(path, texture);
			}
		}
		return texture;
	}
}
