package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

//The pop-up box that appears after the user presses the back button
//(always appears over another screen)
//Methods are similar to a regular screen
public class QuitSaveScreen extends SubScreen {

	Camera2D converter;	// Translates touch points to game coordinates
	Vector2 touchpoint;		// TouchEvent coordinates
	Button2 quit;			// Buttons
	Button2 save;
	Button2 cancel;
	Button2 ok;
	int state;				// State of screen can only be PROMPTING or SAVED
	static final int PROMPTING = 1;
	static final int SAVED = 2;

	public QuitSaveScreen(Screen screen, SpriteBatcher batcher_) {
		super(screen, batcher_);
		// The world is 80 by 48 units, centred at (40, 24); all button positions and box sizes
		// below use these units.
		converter = new Camera2D(game.getGraphics(), PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		touchpoint = new Vector2();
		quit = new RectButton(40, 12, 18, 5, Assets.redButton, Assets.redPushed);
		save = new RectButton(22, 12, 16, 5, Assets.greenButton, Assets.greenPushed);
		cancel = new RectButton(58, 12, 16, 5, Assets.blueButton, Assets.bluePushed);
		ok = new RectButton(40, 16, 11.5f, 5, Assets.greenButton, Assets.greenPushed);
		state = PROMPTING;
	}
	
	@Override
	public void update(float deltaTime) {
		
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);

			touchpoint.set(event.x, event.y);
			// Converts in place, so touchpoint holds world coordinates from here on.
			converter.touchToWorld(touchpoint);
			if (state == PROMPTING) {
				if (save.isClicked(event, touchpoint)) {
					// Sets the screen to saved state, saves the round, and tells the screen it was saved
					Assets.playSound(Assets.click);
					// The screen beneath must implement Quittable, or this cast throws.
					Round round = ((Quittable)screen).getRound();
					game.getState().saveGame(round);
					// Once SAVED is set, any later events in this same batch are tested only
					// against the ok button.
					state = SAVED;
					game.save(game.getState());
				}
				else if (quit.isClicked(event, touchpoint)) {
					Assets.playSound(Assets.click);
					// Goes straight to the main menu without saving
					game.setScreen(new MainMenuScreen(game));
				} else if (cancel.isClicked(event, touchpoint)) {
					Assets.playSound(Assets.click);
					// Returns to the game screen if they choose to cancel
					((Quittable)screen).setState(0);
				}
			} else {
				if (ok.isClicked(event, touchpoint)) {
					Assets.playSound(Assets.click);
					// Returns to the main menu after saving and clicking ok
					game.setScreen(new MainMenuScreen(game));
				}
			}
		}

	}
	
	public void present (float deltaTime) {
		
		// This screen is superimposed over a black box to obscure the one below
		batcher.beginBatch(Assets.blueBox);
		// A 100 by 60 quad at 70% black is larger than the 80 by 48 view, so it dims the whole
		// screen beneath.
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[] {0f, 0f, 0f, .7f});
		// The defaults fit the short "GAME SAVED" box, and the prompt needs a 60 by 30 box for the
		// wrapped question and three buttons.
		float size = 33;
		float height = 20;
		// box
		if (state == PROMPTING) {
			size = 60;
			height = 30;
		}
		batcher.drawSprite(39, 24, size, height, Assets.boxRegion);

		batcher.endBatch();
		// Buttons and text use a different texture, so the first batch must end before this one
		// begins.
		batcher.beginBatch(Assets.buttonAtlas);
		if (state == PROMPTING) {
			// save, quit, and cancel buttons
			Assets.font.wrapText(batcher, "DO YOU WANT TO SAVE YOUR GAME BEFORE YOU QUIT?", 
					40, 30, 3f, 40, Font.ALIGN_CENTER);
			batcher.drawSprite(save.getX(), save.getY(), save.getWidth(), save.getHeight(), save.region);
			Assets.font.drawText(batcher, "SAVE", save.getX(), save.getY(), 
					.5f * save.getHeight(), Font.ALIGN_CENTER);
			batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
			// At 0.45 of the 5-unit height this label is 2.25 units tall, smaller than the 2.5
			// used for the others.
			Assets.font.drawText(batcher, "DON'T SAVE", quit.getX(), quit.getY(), 
					.45f * quit.getHeight(), Font.ALIGN_CENTER);
			batcher.drawSprite(cancel.getX(), cancel.getY(), cancel.getWidth(), cancel.getHeight(), cancel.region);
			Assets.font.drawText(batcher, "CANCEL", cancel.getX(), cancel.getY(), 
					.5f * cancel.getHeight(), Font.ALIGN_CENTER);
		
		} else {
			// ok button
			Assets.font.drawText(batcher, "GAME SAVED", 40, 
					26, 3f, Font.ALIGN_CENTER);
			batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
			Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), .5f * ok.getHeight(), Font.ALIGN_CENTER);
		}

		batcher.endBatch();
	}

}
