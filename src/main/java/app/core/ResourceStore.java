package app.core;

import android.content.res.AssetManager;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

import app.graphics.Texture;

/**
 * The textures loaded so far, by asset path, so that each image is decoded and uploaded once
 * (LevelSelectScreen makes 5000 buttons from one image). Used on the GL thread only.
 */
public class ResourceStore {

	private final Map<String, Texture> textures = new HashMap<>();

	/** The assets and GL are not needed here: TextureLoader decodes, GlGraphics uploads. */
	public ResourceStore(AssetManager assets, GL11 gl) {
	}

	/** The texture stored for the path, or null. */
	public Texture get(String path) {
		return textures.get(path);
	}

	public void put(String path, Texture texture) {
		textures.put(path, texture);
	}
}
