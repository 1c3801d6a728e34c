/*
 * Loads an image from the assets, uploads it to a new GL texture name with linear filtering, and
 * records its size in pixels, which TextureRegion divides by to get texture coordinates. The GL is
 * taken from Graphics, so loading, binding and deleting must happen on the renderer's side once
 * the surface exists.
 */
package com.bridetia.badlogic.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.bridetia.badlogic.framework.Game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture from a file of the APK's assets. Loading and reloading need the renderer's side.
 */
public class Texture {
	protected final Game game;
	String fileName;
	int textureId;
	public int width, height;

	public Texture(Game game, String fileName) {
		this.game = game;
		this.fileName = fileName;
		load();
	}

	/** For subclasses that upload their own bitmap. */
	protected Texture(Game game) {
		this.game = game;
	}

	protected void load() {
		try (InputStream in = game.getAssets().open(fileName)) {
			upload(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception carrying the file name.
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		}
	}

	protected void upload(Bitmap bitmap) {
		GL10 gl = game.getGraphics().getGL();
		int[] ids = new int[1];
		// Each upload, reload included, generates a new texture name and replaces textureId.
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Unbinding leaves later texture calls from changing this texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		// The size is known only after upload, so regions must be built after the texture is
		// loaded.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	/** Uploads again, after the GL context was lost. */
	public void reload() {
		load();
	}

	public void bind() {
		game.getGraphics().getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public void dispose() {
		GL10 gl = game.getGraphics().getGL();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glDeleteTextures(1, new int[] { textureId }, 0);
	}
}
