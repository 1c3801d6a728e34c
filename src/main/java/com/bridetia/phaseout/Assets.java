package com.bridetia.phaseout;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.Texture;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.engine.ui.Button2;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's textures, regions, font and sounds, all static. Regions are in pixels of their
 * texture. One atlas holds every button, icon, card and the font, so buttonAtlas, chatAtlas and
 * gameAtlas are the same texture and a region of it can be drawn in a batch of any of them. The
 * backgrounds are 1024 x 512 with the screen at 0,0,800,480, the one bgRegion of them all.
 * load runs on the GL thread behind the splash; the loadX methods add a background on first use.
 */
public class Assets {

	/** A sound loaded into the SoundPool; only playSound reads it. */
	public static class Sound {
		final int id;

		Sound(int id) {
			this.id = id;
		}
	}

	public static Texture buttonAtlas, chatAtlas, gameAtlas, glowAtlas, onlineMenu, blueBox;
	public static Texture blackBg, blueBg, blackRect, blackRound, settings;

	public static TextureRegion bgRegion, boxRegion;
	public static TextureRegion blueButton, bluePushed, greenButton, greenPushed, redButton, redPushed;
	public static TextureRegion bar, shadow, smallBar, whiteBubble, bubble, triangle, crown;
	public static TextureRegion circle, greenCircle, greenCirclePushed, blueCircle, blueCirclePushed;
	public static TextureRegion shadowCircle, chatCircle, gear, design, designStroke, chat, chatPushed;
	public static TextureRegion trophy, flag, glare, speaker, sound, facebook, twitter;
	public static TextureRegion cardUp, cardDown, border;
	public static TextureRegion menuBar, fade, glow, load, logoLarge;
	public static TextureRegion tab, parseOutline, largeBar, longTab;

	public static Font font;

	public static Sound click, whoosh, win, flip, shuffle, snap, select, notification;
	static SoundPool soundPool;

	public static void load(Game game) {
		// A relaunch in the same process has a new GL context: the backgrounds load again on use
		blackBg = blueBg = blackRect = blackRound = settings = null;
		buttonAtlas = new Texture(game, "atlas.png");
		chatAtlas = buttonAtlas;
		gameAtlas = buttonAtlas;
		blueButton = region(0, 0, 128, 40);
		bluePushed = region(128, 0, 128, 40);
		greenButton = region(256, 0, 128, 40);
		greenPushed = region(384, 0, 128, 40);
		redButton = region(0, 40, 128, 40);
		redPushed = region(128, 40, 128, 40);
		bar = region(256, 40, 128, 40);
		shadow = region(384, 40, 128, 40);
		smallBar = region(0, 80, 64, 32);
		whiteBubble = region(64, 80, 96, 32);
		bubble = region(160, 80, 96, 32);
		triangle = region(256, 80, 32, 32);
		crown = region(288, 80, 56, 32);
		circle = region(0, 112, 64, 64);
		greenCircle = region(64, 112, 64, 64);
		greenCirclePushed = region(128, 112, 64, 64);
		blueCircle = region(192, 112, 64, 64);
		blueCirclePushed = region(256, 112, 64, 64);
		shadowCircle = region(320, 112, 64, 64);
		chatCircle = region(384, 112, 64, 64);
		gear = region(448, 112, 64, 64);
		// 0,176 to 64,240 is plain white: LoggedInScreen cuts its square from it
		design = region(64, 176, 64, 64);
		designStroke = region(128, 176, 64, 64);
		chat = region(192, 176, 64, 64);
		chatPushed = region(256, 176, 64, 64);
		trophy = region(320, 176, 44, 64);
		flag = region(364, 176, 44, 64);
		glare = region(408, 176, 44, 64);
		speaker = region(452, 176, 44, 64);
		sound = region(0, 240, 40, 64);
		facebook = region(40, 240, 32, 64);
		twitter = region(72, 240, 64, 64);
		cardUp = region(320, 240, 52, 80);
		cardDown = region(376, 240, 52, 80);
		border = region(432, 240, 52, 80);
		// 96 glyphs from the space on, 16 a row, each 20 x 32
		font = new Font(buttonAtlas, 0, 320, 16, 20, 32);

		glowAtlas = new Texture(game, "glow.png");
		menuBar = new TextureRegion(glowAtlas, 0, 0, 64, 442);
		fade = new TextureRegion(glowAtlas, 64, 0, 256, 32);
		glow = new TextureRegion(glowAtlas, 64, 32, 64, 64);
		load = new TextureRegion(glowAtlas, 128, 32, 64, 64);
		logoLarge = new TextureRegion(glowAtlas, 192, 32, 256, 252);

		blueBox = new Texture(game, "blue_box.png");
		boxRegion = new TextureRegion(blueBox, 0, 0, 128, 128);

		// LoggedInScreen's constructor cuts regions from it, so it cannot wait for a loadX
		onlineMenu = background(game, "online_menu.png");
		tab = new TextureRegion(onlineMenu, 0, 480, 280, 30);
		parseOutline = new TextureRegion(onlineMenu, 800, 0, 128, 128);
		largeBar = new TextureRegion(onlineMenu, 800, 128, 224, 96);

		if (soundPool == null) {
			soundPool = new SoundPool.Builder().setMaxStreams(8).build();
			click = loadSound(game, "click.wav");
			whoosh = loadSound(game, "whoosh.wav");
			win = loadSound(game, "win.wav");
			flip = loadSound(game, "flip.wav");
			shuffle = loadSound(game, "shuffle.wav");
			snap = loadSound(game, "snap.wav");
			select = loadSound(game, "select.wav");
			notification = loadSound(game, "notification.wav");
		}
	}

	public static void loadBlack(Game game) {
		blackBg = background(game, "black_bg.png");
	}

	public static void loadGame(Game game) {
		blueBg = background(game, "blue_bg.png");
	}

	public static void loadRect(Game game) {
		blackRect = background(game, "black_rect.png");
	}

	public static void loadRound(Game game) {
		blackRound = background(game, "black_round.png");
	}

	public static void loadSettings(Game game) {
		settings = background(game, "settings.png");
		longTab = new TextureRegion(settings, 800, 0, 208, 64);
	}

	/**
	 * Sets up the 80x48 world of a screen, with blending; screens call it on resume.
	 */
	public static void setWorld(Game game) {
		Graphics graphics = game.getGraphics();
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, PhaseOutGame.SCREEN_WIDTH, 0, PhaseOutGame.SCREEN_HEIGHT, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/** A button with its label, inside a buttonAtlas batch. */
	public static void drawButton(SpriteBatcher batcher, Button2 b, String label) {
		batcher.drawSprite(b.getX(), b.getY(), b.getWidth(), b.getHeight(), b.region);
		font.drawText(batcher, label, b.getX(), b.getY(), b.getHeight() * .5f, Font.ALIGN_CENTER);
	}

	/** drawButton over the button's shadow. */
	public static void drawShadowed(SpriteBatcher batcher, Button2 b, String label) {
		batcher.drawSprite(b.getX() - 1, b.getY() - 1, b.getWidth() * 1.07f, b.getHeight() * 1.176f, shadow);
		drawButton(batcher, b, label);
	}

	/** Uploads every loaded texture again, after the GL context was lost. */
	public static void reload(Game game) {
		for (Texture texture : new Texture[] { buttonAtlas, glowAtlas, onlineMenu, blueBox, blackBg, blueBg,
				blackRect, blackRound, settings }) {
			if (texture != null)
				texture.reload();
		}
	}

	public static void playSound(Sound sound) {
		playSound(sound, 1);
	}

	public static void playSound(Sound sound, float volume) {
		if (sound != null && GameState.soundEnabled)
			soundPool.play(sound.id, volume, volume, 0, 0, 1);
	}

	static TextureRegion region(int x, int y, int width, int height) {
		return new TextureRegion(buttonAtlas, x, y, width, height);
	}

	static Texture background(Game game, String fileName) {
		Texture texture = new Texture(game, fileName);
		bgRegion = new TextureRegion(texture, 0, 0, 800, 480);
		return texture;
	}

	static Sound loadSound(Game game, String fileName) {
		try (AssetFileDescriptor fd = game.getAssets().openFd(fileName)) {
			return new Sound(soundPool.load(fd, 1));
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}
}
