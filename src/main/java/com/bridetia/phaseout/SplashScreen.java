/*
 * Shows a splash image while assets load, then picks the first real screen. update sets
 * screenShown on its first call and runs Assets.load on the next, so the splash can be drawn
 * before loading starts. Once the game state is loaded, assets are in, more than a second of frame
 * time has passed and the config exists, the screen switches to the main menu, login or logged-in
 * screen. resume rebuilds the GL projection and reloads the splash texture.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.Texture;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.phaseout.networking.InstallationManager;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;

import javax.microedition.khronos.opengles.GL10;

public class SplashScreen extends Screen {
	Graphics graphics;
	SpriteBatcher batcher;
	boolean screenShown;
	boolean assetsLoaded;
	Texture splash;
	TextureRegion screen;
	float upTime;

	public SplashScreen(Game game) {
		super(game);
		this.graphics = game.getGraphics();
		this.batcher = new SpriteBatcher(graphics, 20);
		this.screenShown  = false;
		this.assetsLoaded = false;
		this.upTime = 0;
		
		splash = new Texture(game, "Splash Screen.png");
		// The region takes the 800 by 480 pixel area at the texture's origin.
		screen = new TextureRegion(splash, 0, 0, 800, 480);
	}

	@Override
	public void update(float deltaTime) {
		// The returned list is thrown away, so touches during the splash are ignored.
		game.getInput().getTouchEvents();
		
		if(screenShown && !assetsLoaded) {
			Assets.load(game);
			assetsLoaded = true;
		} else if(!assetsLoaded) {
			screenShown = true;
		}
		
		// Accumulated delta time gives the minimum display time checked below.
		upTime += deltaTime;
		
		if(game.isStateLoaded() && assetsLoaded && upTime > 1 && ((PhaseOutGame) game).getConfig() != null){
			boolean offlineEnabled = game.getResources().getBoolean(R.bool.offline_enabled);
			if (offlineEnabled) {
				((PhaseOutGame) game).parseHelper.refreshAchievements();
			}

			InstallationManager.getInstance((PhaseOutGame) game).syncInstallation();
			// The main menu is used only when offline play is enabled and the "home" preference is
			// true, which is its default.
			if (offlineEnabled &&
					game.getSharedPreferences(game.getString(R.string.preferences), 0).getBoolean("home", true)) {
				game.setScreen(new MainMenuScreen(game));
			} else if (User.getCurrentUserId(game) < 0) {
				game.setScreen(new LoginScreen(game));
			} else {
				game.setScreen(new LoggedInScreen(game));
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(splash);
		batcher.drawSprite(40, 24, 2*40, 2*24, screen);
		batcher.endBatch();	
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// An 80 by 48 view, which the full-screen sprite centred at (40, 24) fills exactly.
		gl.glOrthof(0, 2*40, 0, 2*24, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// The splash texture is reloaded on each resume together with the GL state.
		splash.reload();
	}

	@Override
	public void dispose() {
		splash.dispose();
	}

	@Override
	public boolean back() {
		return false;
	}

}
