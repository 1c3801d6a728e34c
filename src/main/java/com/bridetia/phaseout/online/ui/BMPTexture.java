package com.bridetia.phaseout.online.ui;

import android.graphics.Bitmap;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.gl.Texture;

/**
 * A texture from a bitmap in memory (a downloaded picture), kept for reloads.
 */
public class BMPTexture extends Texture {
	final Bitmap bitmap;

	public BMPTexture(Game game, Bitmap bitmap) {
		super(game);
		this.bitmap = bitmap;
		load();
	}

	@Override
	protected void load() {
		upload(bitmap);
	}
}
