/*
 * Shows the online lobby: a horizontally scrolling row of game tiles with one tab for ongoing
 * games and one for finished games, plus buttons for a new game, settings, and either a menu
 * button or two social buttons. GameCache delivers both game lists asynchronously, and each
 * arrival recomputes the scroll limit through setScroller. update reads touch events, lets
 * checkScroll decide between drag-scrolling and tile taps, then applies fling momentum. present
 * redraws everything from the shared origin offset and onFinished flag. Tapping a tile calls
 * loadGame, which fetches that game and saves the tab and offset in static fields so the next
 * lobby instance reopens at the same place.
 */
package com.bridetia.phaseout.online.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.MainMenuScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;
import com.bridetia.phaseout.screens.SettingsScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoggedInScreen extends Screen {
	
	Graphics graphics;
	/**
	 * Reused for every touch event; it holds the converted world position of the current event
	 * only.
	 */
	Vector2 touchpoint;
	SpriteBatcher batcher;
	/**
	 * Maps raw touch coordinates into the 80 by 48 world space that resume sets as the projection.
	 */
	Camera2D converter;
	
	Button2 onGoing, finished, settings, menu, createBar, create, actionButton;
	Button2 facebook, twitter;
	
	Vector2 origin;
	
	/**
	 * Fling state for the row: vel is world units per second added to origin.x, and accel is
	 * applied against the direction of the last drag.
	 */
	float accel, vel;
	
	/**
	 * One hit rectangle reused for every tile; each touch loop moves it from the first tile's
	 * center to the next by spacing.
	 */
	Rectangle bounds;
	/**
	 * Pressed flag per tile index in the current tab; it is reallocated on tab switches and when a
	 * drag starts, which drops every highlight at once.
	 */
	boolean[] isPressed;
	float stateTime;
	
	List<InputEvents.TouchEvent> touchevents;
	
	/**
	 * Leftmost value origin.x may take, never above 0. The constructor's setScroller call replaces
	 * this default before any frame runs.
	 */
	float stop = -80;
	
	Vector2 start;
	
	/**
	 * Static so they outlive this instance: loadGame writes them, and the next constructor reads
	 * them once and clears them.
	 */
	private static boolean stayFinished;
	private static float stayEx;
	
	//scrolling variables
	boolean hasFocus, scrolling;
	/**
	 * ex is the x of the last drag sample, dif the last drag step, and dTime the frame time of
	 * that step; checkScroll turns dif / dTime into the fling speed on release.
	 */
	float ex, dif, dTime;
	//
	
	TextureRegion left, right, square;
	
	/**
	 * True while the finished-games tab is showing; it selects which list the touch, draw and
	 * scroll-limit code use.
	 */
	boolean onFinished;
	/**
	 * Together these delay checkPrompt until the second frame that reaches the touch handling, and
	 * then run it only once.
	 */
	boolean isChecked, isShown;
	
	SharedPreferences prefs;
	
	/**
	 * Set on a press in the finished tab, with index set to the tile number plus one; any release
	 * or real drag resets both to 0.
	 */
	float downTime;
	int index;
	
	private GameCache gameCache;
	
	private List<Game> currentGames = new ArrayList<>();
	private List<Game> finishedGames = new ArrayList<>();
	
	MessageSubScreen introScreen;
	MessageSubScreen twitterNoticeScreen;
	
	/**
	 * Capacity of isPressed, so tile indices up to 99 can carry a pressed flag.
	 */
	int max = 100;
	/**
	 * Distance between tile centers in world units; tiles themselves are 4 units narrower, leaving
	 * a gap.
	 */
	float spacing = 26;	
	
	User user;
	
	public LoggedInScreen(com.bridetia.badlogic.framework.Game game) {
		super(game);	

        graphics = game.getGraphics();

		touchpoint = new Vector2();
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		batcher = new SpriteBatcher(graphics, 700, true);
		
		// Thin edge strips cut from the lobby atlas; present draws them last at x 0.5 and 79.5 so
		// they cover tiles scrolling past the edges.
		left = new TextureRegion(Assets.onlineMenu, 0, 86, 10, 322);
		right = new TextureRegion(Assets.onlineMenu, 790, 86, 10, 322);
		square = new TextureRegion(Assets.buttonAtlas, 10, 215, 10, 10);
		
		// Shared preferences hold the one-time flags introShown and home, and the
		// twitterNoticeLastShown timestamp.
		prefs = game.getSharedPreferences(game.getString(R.string.preferences), Context.MODE_PRIVATE);
		PhaseOutGame g = (PhaseOutGame) game;
		g.ensureNotificationsPermission();
		// The cache is a shared instance, so game lists and the pending-update flag are shared
		// with other screens that use it.
		gameCache = GameCache.getInstance(g);
		
		// Notice shown to some twitter-linked users. Dismissing it stores the current time, so the
		// 7-day check below measures from that moment, and then hides the overlay.
		twitterNoticeScreen = new MessageSubScreen(this, batcher) {
			@Override
			public void dismiss() {
				Assets.playSound(Assets.click);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("twitterNoticeLastShown", System.currentTimeMillis());
				editor.apply();
				twitterNoticeScreen.active = false;
				PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.SHOW_MAIN);
			}
		}.dropShadow(true)
				.setTitle(game.getString(R.string.notice))
				.setHeight(39)
				.setWidth(60)
				.setBodyPos(35)
				.setTitleSize(2.6f)
				.setBodySize(2.1f);
		
		// Runs asynchronously: user stays null until this response arrives, and the notice may pop
		// up after the lobby is already showing.
		g.getRetrofit().create(UserService.class).me().enqueue(new Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				if (response.isSuccessful()) {
					user = response.body();
					
					//notify twitter users who have neither a password nor a facebook account
					if (!TextUtils.isEmpty(user.getTwitterId())) {
						//check whether we've shown this to the user lately
						long lastShown = prefs.getLong("twitterNoticeLastShown", 0);
						long now = System.currentTimeMillis();
						// With no stored timestamp, lastShown is 0 and the difference is huge, so
						// a first-time user passes the 7-day test. After a dismissal, the notice
						// waits 604,800,000 ms before it can show again.
						if (!user.hasPassword() && TextUtils.isEmpty(user.getFacebookId()) && (now-lastShown >= TimeUnit.DAYS.toMillis(7))) {
							twitterNoticeScreen.setBody(game.getString(R.string.twitter_notice_no_accounts));
							twitterNoticeScreen.show();
						}
					}
				}
			}

			@Override
			public void onFailure(Call<User> call, Throwable t) {
				t.printStackTrace();
			}
		});
		
		if(g.checkForUpdates()){
			g.ui.promptUpdate();
		}
		
		// Starts both asynchronous loads; this setScroller call only uses whatever lists exist
		// now, and each callback calls it again when its data arrives.
		loadGames();
		setScroller();
		
		settings = new CircleButton(75f, 3.8f, 3.1f, Assets.greenCircle, Assets.greenCirclePushed);
		onGoing = new RectButton(16.15f, 40.55f, 27f, 3f, Assets.blueButton, Assets.blueButton);
		finished = new RectButton(41.15f, 40.55f, 27f, 3f, Assets.blueButton, Assets.blueButton);
		createBar = new RectButton(66.65f, 40.95f, 18.15f, 3.15f, Assets.blueButton, Assets.blueButton);
		create = new RectButton(12f, 25.7f, 21.5f, 21.6f, Assets.blueButton, Assets.blueButton);
		actionButton = new RectButton(0f, 13f, 12.7f, 4.5f, Assets.smallBar, Assets.smallBar);
		
		// The resource flag chooses between a menu button back to the offline game and the two
		// social buttons. Only one set is created, so later code null-checks menu, facebook and
		// twitter.
		boolean offlineEnabled = game.getResources().getBoolean(R.bool.offline_enabled);
		if (offlineEnabled) {
			menu = new RectButton(6f, 45.5f, 10f, 4.2f, Assets.blueButton, Assets.bluePushed);
		} else {
			facebook = new RectButton(58, 3.8f, 5, 6, Assets.blueButton, Assets.bluePushed);
			twitter = new RectButton(66, 3.8f, 5, 6, Assets.blueButton, Assets.bluePushed);
		}
		
		origin = new Vector2(0, 0);
		
		// Hit area of the first tile: 22 wide (spacing minus 4) and 27.5 tall, centered at y
		// 24.25. Its x is reset from origin on every touch event.
		bounds = new Rectangle(0, 24.25f, spacing-4f, 27.5f);
		isPressed = new boolean[max];
		
		start = new Vector2();
		
		// Tab and scroll offset, kept by loadGame, are restored once from the static fields, then
		// cleared, so later instances start on the ongoing tab at offset 0. Pressed flags and stop
		// are rebuilt because onFinished may have changed.
		if(stayFinished || stayEx != 0){
			onFinished = stayFinished;
			origin.set(stayEx, origin.y);
			
			// Pressed flags and stop are rebuilt because onFinished may have changed, which
			// changes which list sizes them.
			isPressed = new boolean[max];
			setScroller();
			
			stayFinished = false;
			stayEx = 0;
		}
		
		// First-run welcome overlay. Dismissing it sets introShown, so update stops showing it on
		// later visits, and back() uses the same dismiss path.
		introScreen = new MessageSubScreen(this, batcher) {
			@Override
			public void dismiss() {
				Assets.playSound(Assets.click);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("introShown", true);
				editor.apply();
				introScreen.active = false;
				PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.SHOW_MAIN);
			}
		}.dropShadow(true)
		.setTitle("WELCOME TO PHASE OUT ONLINE!")
		.setBody(game.getString(R.string.intro_message))
		.setHeight(39)
		.setWidth(60)
		.setBodyPos(35)
		.setTitleSize(2.6f)
		.setBodySize(2.1f);
	}
	
	/**
	 * The two loads finish independently and in either order; each callback swaps in its list and
	 * recomputes stop, so the scroll limit always matches the latest lists.
	 */
	public void loadGames() {
		gameCache.getActiveGames(new GameCache.LoadGamesCallback() {
			@Override
			public void onLoaded(List<Game> games) {
				currentGames = games;
				// Without this, stop would still reflect the old list length, and the row could
				// not scroll to new tiles or could scroll past the end.
				setScroller();
			}

			@Override
			public void onError(Throwable t) {
				((PhaseOutGame) game).ui.networkError();
			}
		});
		gameCache.getFinishedGames(new GameCache.LoadGamesCallback() {
			@Override
			public void onLoaded(List<Game> games) {
				finishedGames = games;
				setScroller();
			}

			@Override
			public void onError(Throwable t) {
				((PhaseOutGame) game).ui.networkError();
			}
		});
	}
	
	@Override
	public void update(float deltaTime) {
		stateTime += deltaTime;

		// The cache flags pending updates, and the lobby reloads both lists whenever update sees
		// that flag.
		if (gameCache.areGameUpdatesPending()) {
			loadGames();
		}

		// While the intro overlay is up it takes every frame, so no touch reaches the lobby and
		// isShown is not set. Once it is gone and introShown is stored, SHOW_MAIN is sent on every
		// frame.
		if (introScreen.active) {
			introScreen.update(deltaTime);
			return;
		} else if (!prefs.getBoolean("introShown", false)) {
			// show() takes effect here, but the lobby still handles touches for the rest of this
			// frame; the overlay takes over from the next frame.
			introScreen.show();
		} else {
			PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.SHOW_MAIN);
		}

		// The twitter notice blocks lobby input the same way, but only after the intro check, so
		// the intro always has priority.
		if (twitterNoticeScreen.active) {
			twitterNoticeScreen.update(deltaTime);
			return;
		}
		
		// The first frame that reaches this point only sets isShown; the next one calls
		// checkPrompt once and sets isChecked so it never repeats.
		if(isShown && !isChecked){
			isChecked = true;
			((PhaseOutGame) game).checkPrompt();
		} else {
			isShown = true;
		}

		touchevents = game.getInput().getTouchEvents();
		
		//touch types: 0 = down, 1 = up, 2 = dragged
		for(int i = 0; i < touchevents.size(); i++){
			InputEvents.TouchEvent event = touchevents.get(i);
			
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// A release, or a drag more than 0.5 units from the press point, cancels the pending
			// press by clearing downTime and index.
			if(event.type == 1 || (event.type == 2 && touchpoint.dist(start) > .5f)){
				downTime = 0;
				index = 0;
			}
			
			// Must run before the branch below, because a drag event can switch scrolling on and
			// the same event should then move the row instead of counting as a tile press.
			checkScroll(touchpoint, event);
			if(scrolling){
				// The row follows the finger directly: for example, ex 30 and touch x 28 give dif
				// -2, so origin.x drops by 2. The value is then clamped to the range from stop to
				// 0, and any fling is cancelled at either end.
				dif = touchpoint.x - ex;
				this.dTime = deltaTime;
				origin.x += dif;
				ex = touchpoint.x;
				if(origin.x > 0){
					origin.x = 0;
					vel = 0;
					accel = 0;
				}
				if(origin.x < stop){
					origin.x = stop;
					vel = 0;
					accel = 0;
				}
			} else {			
				//check for finished games
				if(onFinished){
					// Tile k is centered at origin.x + 16 + k * 26; for example, with origin.x
					// -10, tile 2 is centered at 58.
					bounds.set(origin.x+16, bounds.center.y);	
					for(int k = 0; k < finishedGames.size(); k++){
						
						if(event.type == 0){
							if(OverlapTester.pointInRectangle(bounds, touchpoint)){
								isPressed[k] = true;	
								downTime = stateTime;
								index = k+1;
								start.set(touchpoint);
							}
						}
						
						if(event.type == 1){
							// A tap only counts if both the press and the release landed on the
							// same tile. Every tile's flag is cleared on release, hit or not.
							if(OverlapTester.pointInRectangle(bounds, touchpoint) && isPressed[k]){
								isPressed[k] = false;
								Assets.playSound(Assets.click);
								// loadGame leaves this screen through an asynchronous request, so
								// the loop keeps running for the remaining tiles of this event.
								loadGame(finishedGames.get(k));
							}
							isPressed[k] = false;
						}						
						
						bounds.set(bounds.center.x+spacing, bounds.center.y);
					}
				} else { //check for ongoing games
					bounds.set(origin.x+16, bounds.center.y);
					for(int k = 0; k < currentGames.size(); k++){
						
						if(event.type == 0){
							if(OverlapTester.pointInRectangle(bounds, touchpoint)){
								isPressed[k] = true;
							}
						}
						
						if(event.type == 1){
							if(OverlapTester.pointInRectangle(bounds, touchpoint) && isPressed[k]){
								isPressed[k] = false;
								Assets.playSound(Assets.click);
								loadGame(currentGames.get(k));
							}
							isPressed[k] = false;
						}						
						
						bounds.set(bounds.center.x+spacing, bounds.center.y);
					}
					
					// After the loop, bounds sits one slot past the last game, so the create tile
					// follows the ongoing games. With 2 games at origin 0, its x is 16 + 52 - 1.5
					// = 66.5.
					create.set(bounds.center.x-1.5f, origin.y+25.7f);
					if(create.isClicked(event, touchpoint)){
						Assets.playSound(Assets.click);
						game.setScreen(new NewGameScreen(game));
					}				
				}			
				
				//if they touch the ON-GOING GAMES tab
				if(onFinished && onGoing.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					onFinished = false;
					origin.set(0, 0);
					isPressed = new boolean[max];
					setScroller();
				} else if(!onFinished && finished.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					onFinished = true;
					origin.set(0, 0);
					isPressed = new boolean[max];
					setScroller();
				} else if(createBar.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					game.setScreen(new NewGameScreen(game));
				} else if (menu != null && menu.isClicked(event, touchpoint)) {
					Assets.playSound(Assets.click);
					game.setScreen(new MainMenuScreen(game));
				} else if(settings.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					// A VerifyError from building the settings screen is caught and passed to the
					// UI helper instead of crashing the frame.
					try{
						SettingsScreen screen = new SettingsScreen(game);
						screen.online = true;
						game.setScreen(screen);
					} catch (VerifyError e){
						((PhaseOutGame) game).ui.settingsError(e);
					}
				} else if (facebook != null && facebook.isClicked(event, touchpoint)) {
					Assets.playSound(Assets.click);
					// Tries the app-specific link first; if no activity can handle it, the catch
					// opens the web page instead.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
					try {
						game.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplegame"));
						game.startActivity(intent);
					}
			    } else if (twitter != null && twitter.isClicked(event, touchpoint)) {
				    Assets.playSound(Assets.click);
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse("https://twitter.com/examplegame"));
				    game.startActivity(intent);
			    }
			}			
		}
		
		// Fling integration: speed changes by accel * deltaTime and position by vel * deltaTime.
		// For example, vel -300, accel 100 and deltaTime 0.02 give vel -298 and move origin.x by
		// about -5.96.
		vel += accel * deltaTime;			
		origin.x += vel * deltaTime;
		if(origin.x > 0){
			origin.x = 0;
			vel = 0;
			accel = 0;
		}
		// Same clamp as during dragging, so momentum can never carry the row past its first or
		// last tile.
		if(origin.x < stop){
			origin.x = stop;
			vel = 0;
			accel = 0;
		}
		// Momentum is cut whenever vel and accel are within 100 of each other. For example, vel
		// 150 with accel -100 differs by 250 and keeps moving, while vel -50 with accel -100
		// differs by 50 and stops.
		if(Math.abs(accel - vel) < 100){
			vel = 0;
			accel = 0;
		}
	}
	
	/**
	 * Decides whether a gesture is a scroll. A press inside the tile band (y between 10 and 34)
	 * takes focus. A drag of more than 0.5 units from ex then starts scrolling and cancels tile
	 * and create presses. A release that ends a scroll turns the last drag step into fling
	 * velocity.
	 */
	public void checkScroll(Vector2 touchpoint, InputEvents.TouchEvent event){
		if(event.type == 0){
			if(touchpoint.y > 10f && touchpoint.y < 34f){
				hasFocus = true;
				ex = touchpoint.x;
				vel = 0;
				accel = 0;
			}			
		} else if(event.type == 2){
			if(hasFocus && (touchpoint.x - ex > .5f || touchpoint.x - ex < -.5f)){
				isPressed = new boolean[max];
				create.isPressed = false;
				scrolling = true;
			}
		} else if(event.type == 1){
			hasFocus = false;			
			if(scrolling){
				scrolling = false;
				ex = 0;
				if(dTime == 0){
					vel = 0;
				} else {
					// The speed comes from the last drag step only. For example, dif 3 over dTime
					// 0.016 gives 187.5, and anything beyond ±400 is clamped.
					vel = dif/dTime;
				}
				if(vel > 400f){
					vel = 400f;
				} else if(vel < -400f){
					vel = -400f;
				}
				// Deceleration always opposes the drag: a rightward fling (dif > 0) gets accel
				// -100 and a leftward one gets +100.
				if(dif > 0){
					accel = -100;
				} else if(dif < 0){
					accel = 100;
				}
				dTime= 0;
				dif = 0;
			}
		}
	}
	
	/**
	 * The limit grows by spacing per game. For example, 5 ongoing games give -130 + 40 = -90. The
	 * finished tab uses +75 instead, so 2 finished games give 23, which is clamped to 0 and means
	 * no scrolling.
	 */
	public void setScroller(){
		if(onFinished){
			stop = (-finishedGames.size()*spacing)+75f;
		} else {
			stop = (-currentGames.size()*spacing)+40f;
		}
		if(stop > 0){
			stop = 0;
		}
	}
	
	/**
	 * The parameter shadows the screen's game field, so the framework game is reached through
	 * this.game.
	 */
	public void loadGame(Game game){
		// The next lobby opens on this tab and scroll offset
		stayFinished = onFinished;
		stayEx = origin.x;
		((PhaseOutGame) this.game).ui.forceLoad();
		// Per-game preferences named by the game id store the last hand and turn seen. -1 is sent
		// when none are stored and is passed to GameService.get unchanged.
		SharedPreferences p = this.game.getSharedPreferences(""+game.getId(), Context.MODE_PRIVATE);
		int lastHand = p.getInt("lastHand", -1);
		int lastTurn = p.getInt("lastTurn", -1);
		((PhaseOutGame) this.game).getRetrofit().create(GameService.class).get(game.getId(), lastHand, lastTurn).enqueue(new Callback<GameService.GameResponse>() {
			@Override
			public void onResponse(Call<GameService.GameResponse> call, Response<GameService.GameResponse> response) {
				((PhaseOutGame) LoggedInScreen.this.game).ui.forceLoadFinish();

				if (response.isSuccessful()) {
					GameService.GameResponse gameResponse = response.body();
					// The cache is updated before switching to the game, so the lobby's data
					// matches this response when the user returns.
					gameCache.updateGame(gameResponse);
					((PhaseOutGame) LoggedInScreen.this.game).goToGame(gameResponse);
				} else {
					((PhaseOutGame)LoggedInScreen.this.game).ui.networkError();
				}
			}

			@Override
			public void onFailure(Call<GameService.GameResponse> call, Throwable t) {
				t.printStackTrace();
				((PhaseOutGame) LoggedInScreen.this.game).ui.forceLoadFinish();
				((PhaseOutGame)LoggedInScreen.this.game).ui.networkError();
			}
		});
	}
	
	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		// Draw order matters. The lobby atlas comes first for the background and tile bodies, then
		// the button atlas for tile text and buttons, then chat badges. Additive glow follows,
		// then the edge strips, and any overlay is drawn last so it sits on top.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);	
		
		batcher.beginBatch(Assets.onlineMenu);
		
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		
		batcher.drawSprite(60.2f, 40.95f, 2.5f, 2.5f, Assets.parseOutline, new float[]{0.6f, 0.6f, 0.6f, 1f});
		drawTiles();
		
		if(onFinished){
			batcher.drawSprite(41.15f, 40.46f, 27.9f, 2.9f, Assets.tab);
		} else {
			batcher.drawSprite(16.15f, 40.46f, 27.9f, 2.9f, Assets.tab);	
			// The create tile follows the last ongoing game: with 3 games at origin 0, vX is 16.5
			// + 78 = 94.5. Only the part of it inside the 80-unit width is visible until the row
			// is scrolled.
			float vX = origin.x+16.5f+spacing*currentGames.size();
			if(create.isPressed){
				batcher.drawSprite(vX-1, origin.y + 25.5f, 23, 23, 90, square, new float[]{.7f, .7f, 1f, .3f});
			}
			batcher.drawSprite(vX-1, origin.y + 25.5f, 21.5f, 21.5f, Assets.parseOutline, new float[]{.7f, .7f, .7f, 1f});
		}
		
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		if(onFinished){	
			//draw finished game tiles
			for(int k = 0; k < finishedGames.size(); k++){
				
				float vX2 = origin.x + 16 + k*spacing;
				// Culling: a tile is drawn only if its center is within one spacing of the visible
				// range 0 to 80.
				if(vX2+spacing > 0 && vX2-spacing < 80){				
				
					Game ftgame = finishedGames.get(k);
					if(isPressed[k]){
						batcher.drawSprite(vX2, origin.y + 24.1f, 29, spacing - 1, 90, square, new float[]{.7f, .7f, 1f, .4f});
					}					
					if(ftgame.isTie()){
						drawTie(vX2, ftgame);
					} else if(ftgame.didPlayerResign(User.getCurrentUserId(game))){
						drawForfeit(vX2, ftgame);
					} else {
						drawOver(vX2, ftgame);
					}
					Assets.font.drawText(batcher, "VIEW", vX2, actionButton.getY(), actionButton.getHeight()*.5f,
							Font.ALIGN_CENTER);
				
					//gradient below each tile
					batcher.drawSprite(vX2+spacing/2, 24.3f, 27.3f, .4f, 90, Assets.shadow, new float[]{1,1,1,.2f});
				}
			}	
		} else {
			//draw ongoing game tiles
			for(int k = 0; k < currentGames.size(); k++){
				float vX2 = origin.x + 16 + k*spacing;
				if(vX2+spacing > 0 && vX2-spacing < 80){
					Game ogame = currentGames.get(k);
					if(isPressed[k]){
						batcher.drawSprite(vX2, origin.y + 24.1f, 29, spacing - 1, 90, square, new float[]{.7f, .7f, 1f, .4f});
					}
					// A game with open seats shows the waiting layout even if turn data exists;
					// only full games show turn information.
					if(ogame.getOpenSeats() > 0){
						drawWaiting(vX2, ogame);
					} else {
						drawPlay(vX2, ogame);
					}
					//gradient below each tile
					batcher.drawSprite(vX2+spacing/2, 24.3f, 27.3f, .4f, 90, Assets.shadow, new float[]{1,1,1,.2f});
				}
			}
			float createX = origin.x + 16 + currentGames.size()*spacing;
			Assets.font.wrapText(batcher, "CREATE NEW GAME", createX-1, origin.y+28.5f, 2.0f, 9.0f, 0.7f, 0.7f, 0.7f, 1.0f, Font.ALIGN_CENTER);
		}			
		
		Assets.font.drawText(batcher, "+", 60.2f, 40.75f, 2.4f, .6f, .6f, .6f, 1f, Font.ALIGN_CENTER);
		
		Assets.font.drawText(batcher, "ON-GOING GAMES", 16.15f, 40.55f, 2, .4f, .4f, .4f, 1f, Font.ALIGN_CENTER);
		Assets.font.drawText(batcher, "FINISHED GAMES", 41.15f, 40.55f, 2, .4f, .4f, .4f, 1f, Font.ALIGN_CENTER);
		
		Assets.font.drawText(batcher, "NEW GAME", 63, 40.95f, 1.8f, .45f, .45f, .45f, 1, Font.ALIGN_LEFT);

		//draw Menu button
		if (menu != null) {
			//make shadow slightly larger than button:
			batcher.drawSprite(menu.getX() - 1, menu.getY() - 1, menu.getWidth() * 1.07f, menu.getHeight() * 1.176f, Assets.shadow);
			batcher.drawSprite(menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight(), menu.region);
			Assets.font.drawText(batcher, "MENU", menu.getX(), menu.getY(), menu.getHeight() * 0.5f, Font.ALIGN_CENTER);
		}
		
		//draw Settings button
		//TODO: replace hardcoded values
		batcher.drawSprite(settings.getX(), settings.getY(), settings.getWidth(), settings.getHeight(), settings.region);
		batcher.drawSprite(settings.getX(), settings.getY(), 4.6f, 4.6f, Assets.gear);

		//draw facebook button
		if (facebook != null) {
			float[] background = new float[]{0.75f, 0.75f, 0.75f, 1f};
			batcher.drawSprite(facebook.getX() - 1, facebook.getY() - 1, facebook.getWidth() * 1.07f, facebook.getHeight() * 1.176f, Assets.shadow);
			batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(), facebook.region, background);
			batcher.drawSprite(facebook.getX() + facebook.getWidth() * 0.1f, facebook.getY(), 1.63f, 3.5f, Assets.facebook);
		}
		//twitter button
		if (twitter != null) {
			batcher.drawSprite(twitter.getX() - 1, twitter.getY() - 1, twitter.getWidth() * 1.07f, twitter.getHeight() * 1.176f, Assets.shadow);
			batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region);
			batcher.drawSprite(twitter.getX(), twitter.getY(), 3, 3.8f, 90, Assets.twitter);
		}
	
		batcher.drawSprite(0, 23.1f, 27.3f, 1, -90, Assets.bar);
		batcher.drawSprite(80, 23.1f, 27.3f, 1, 90, Assets.bar);
		
		if(createBar.isPressed){
			batcher.drawSprite(createBar.getX(), createBar.getY(), createBar.getWidth(), createBar.getHeight(), Assets.bar, new float[]{.1f,.1f,.1f,.3f});		
		}
		batcher.endBatch();

		drawChatIndicators();

		// Additive blending makes the edge fades and the loading spinner glow. The standard blend
		// function is restored right after this batch so later sprites blend normally.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

		batcher.beginBatch(Assets.glowAtlas);
		batcher.drawSprite(2.2f, 23.3f, 30, 4, -90, Assets.fade);
		batcher.drawSprite(77.80f, 23.3f, 30, 4, 90, Assets.fade);

		if (gameCache.isLoadingActive() || gameCache.isLoadingFinished()) {
			// The spinner turns in whole 30-degree steps. For example, stateTime 1.0 gives 350
			// degrees, which is 11 steps, so 330.
			int degrees = (int)(stateTime * 350);
			int segs = degrees / 30;
			degrees = segs * 30; //snap rotation to 30 degree steps
			float reloadX;
			if (menu != null) {
				// With menu at x 6 and width 10, the spinner sits at 5 + 6 + 5 = 16.
				reloadX = 5 + (menu.getX() + menu.getWidth() / 2f);
			} else {
				reloadX = 5; //no menu, move rotation circle to left
			}
			batcher.drawSprite(reloadX, 45f, 4.5f, 4.5f, -degrees, Assets.load);
			batcher.drawSprite(reloadX, 45f, 4.5f, 4.5f, -degrees, Assets.load);
		}
		batcher.endBatch();

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		batcher.beginBatch(Assets.onlineMenu);
		
		//left and right strips
		batcher.drawSprite(.5f, 23.3f, 1, 32.2f, left);
		batcher.drawSprite(79.5f, 23.3f, 1, 32.2f, right);
		
		batcher.endBatch();

		// Only one overlay is drawn, with the intro taking priority, which matches the order
		// update checks them.
		if (introScreen.active) {
			introScreen.present(deltaTime);
		} else if (twitterNoticeScreen.active) {
			twitterNoticeScreen.present(deltaTime);
		}
	}

	/**
	 * Puts a red "!" badge over each tile whose per-game preferences have newMessages set. The
	 * chat atlas batch is opened only at the first flagged game, and closed only if it was opened,
	 * so no empty batch is started.
	 */
	private void drawChatIndicators() {
		//draw chat indicators
		List<Game> games;
		if(onFinished){
			games = finishedGames;
		} else {
			games = currentGames;
		}

		boolean first = true;
		for (int j = 0; j < games.size(); j++) {
			Game game = games.get(j);
			SharedPreferences prefs = this.game.getSharedPreferences("" + game.getId(), Context.MODE_PRIVATE);
			boolean isNew = prefs.getBoolean("newMessages", false);
			if (isNew) {
				if (first) {
					batcher.beginBatch(Assets.chatAtlas);
					first = false;
				}
				// The badge sits 10 units right of its tile's center, in the tile's top-right
				// area. Badges more than 1.2 units outside 0 to 80 are skipped.
				float x = origin.x + 26 + spacing*j;
				if (x+1.2f < 0 || x-1.2f > 80) { //offscreen
					continue;
				}
				batcher.drawSprite(x-0.5f, 36.5f, -1, 0.6f, Assets.triangle, Colors.RED);
				batcher.drawSprite(x, 37.5f, 2.3f, 1.6f, Assets.whiteBubble, Colors.RED);
				Assets.font.centerText(batcher, "!", x+0.1f, 37.5f, 1.3f, 1, 1, 1, 1);
			}
		}

		if (!first) { //drawn some
			batcher.endBatch();
		}
	}
		
	/**
	 * Draws the tile bodies and action bars under the text. Finished games are gray. Ongoing games
	 * are green when the current player's id equals the signed-in user's id, and blue otherwise.
	 */
	public void drawTiles(){
		//draw the tiles
		float vX2 = origin.x+16;
		float[] gray = new float[]{.7f, .7f, .7f, 1f};
		float[] green = Colors.GREEN2;
		float[] blue = Colors.BLUE2;

		if(onFinished){
			for(int k = 0; k < finishedGames.size(); k++){
				if(vX2+spacing > 0 && vX2-spacing < 80){
					batcher.drawSprite(vX2, 34, bounds.width, 7.6f, Assets.largeBar, gray); //draw main tile
					batcher.drawSprite(vX2, actionButton.getY(), actionButton.getWidth(), actionButton.getHeight(),
							Assets.largeBar, gray); //draw action button
				}
				// Advanced for every game, drawn or culled, so each tile keeps its slot at
				// origin.x + 16 + k * spacing.
				vX2 += spacing;
			}
		} else {
			for(int k = 0; k < currentGames.size(); k++){
				if(vX2+spacing > 0 && vX2-spacing < 80){
					boolean turn = currentGames.get(k).getCurrentPlayer().getId() == User.getCurrentUserId(game);
					float[] tint;
					if(turn){
						tint = green;
					} else {
						tint = blue;
					}
					batcher.drawSprite(vX2, 34, bounds.width, 7.6f, Assets.largeBar, tint); //draw main tile
					batcher.drawSprite(vX2, actionButton.getY(), actionButton.getWidth(), actionButton.getHeight(),
							Assets.largeBar, tint); //draw action button
				}
				vX2 += spacing;
			}
		}
	}
	
	public void drawWaiting(float vX2, Game ogame){
		Assets.font.drawText(batcher, "WAITING\0", vX2, 34f, 2.5f, Font.ALIGN_CENTER);
		Assets.font.drawText(batcher, "VIEW", vX2, actionButton.getY(), actionButton.getHeight()*.5f,
				Font.ALIGN_CENTER);
		
		Assets.font.wrapText(batcher, "WAITING FOR OTHER PLAYERS TO JOIN", vX2, 26, 1.8f, 21f,
				.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
	}
	
	/**
	 * Chooses one of three headers: game over, the user's turn (PLAY!, with the button label
	 * shifted 0.5 right), or waiting for the named current player. The waiting name is cut to 15
	 * characters and sized by fitHeight.
	 */
	public void drawPlay(float vX2, Game ogame){
		User turnPlayer = ogame.getCurrentPlayer();
		
		boolean turn = turnPlayer.getId() == User.getCurrentUserId(game);
		
		boolean over = ogame.isFinished();
		float vX = vX2;
		String action;
		if(over){
			action = "VIEW";
			Assets.font.drawText(batcher, "GAME OVER!", vX2, 35f, 2.5f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "SEE WHO WON!", vX2, 32.2f, 1.6f, Font.ALIGN_CENTER);
		} else if(turn){	
			action = "PLAY!";
			vX += .5f;			//offset button text slightly
			Assets.font.drawText(batcher, "IT'S", vX2, 35.5f, 1.6f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "YOUR TURN!", vX2, 33f, 2.7f, Font.ALIGN_CENTER);
		} else {
			action = "VIEW";
			Assets.font.drawText(batcher, "WAITING FOR", vX2, 35.5f, 1.6f, Font.ALIGN_CENTER);
			String name = Font.ellipsizeText(turnPlayer.getDisplayName(), 15);
			float size = Assets.font.fitHeight(name, 18.0f, 2.5f);
			Assets.font.drawText(batcher, name, vX2, 33f, size, Font.ALIGN_CENTER);			
		}
		
		List<User> players = ogame.getPlayers();
		int activePlayers = ogame.getActivePlayersCount();
		// The opponents list appears only on the user's turn or when more than two players are
		// active. It skips the current player, the user and resigned players, and each line sits
		// 2.4 lower, starting at 23.5.
		if(turn || activePlayers > 2){
			Assets.font.drawText(batcher, "WITH", vX2, 27f, 1.6f,
					.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
			int k2 = 0;
			float last = 23.5f;
			for(int j = 0; j < players.size(); j++){
				User p = players.get(j);				
				if(p.getId() != turnPlayer.getId() &&
						p.getId() != User.getCurrentUserId(game) && !ogame.getPlayerStats(j).isResigned()){
					// k2 counts listed names. When it is past 1 and equals activePlayers - 1, that
					// name gets an "& " prefix and ends the list; for example, with 4 active
					// players the fourth listed name would carry it.
					if(k2 > 1 && k2 == activePlayers-1){
						String withline = "& "+p.getDisplayName();
						Assets.font.drawText(batcher, Font.ellipsizeText(withline, 16), vX2, last, 1.8f,
								.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
						break;
					} else {
						Assets.font.drawText(batcher, Font.ellipsizeText(p.getDisplayName(), 18), vX2, last, 1.8f,
								.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
					}
					last -= 2.4f;
					k2++;
				}
			}
		}
		
		Assets.font.drawText(batcher, action, vX, actionButton.getY(), actionButton.getHeight()*.5f, Font.ALIGN_CENTER);
	}
	
	/**
	 * Lists every player except the user under "AGAINST". Here the "& " prefix depends on the
	 * player's index in the list, so with 4 players, the player at index 3 gets it.
	 */
	public void drawForfeit(float vX2, Game ftgame){
		Assets.font.wrapText(batcher, "YOU FORFEITED", vX2, 35.5f, 2.4f, 17f, Font.ALIGN_CENTER);
		Assets.font.drawText(batcher, "AGAINST", vX2, 27, 1.6f, .4f, .4f, .4f, 1, Font.ALIGN_CENTER);
		List<User> players = ftgame.getPlayers();
		float last = 23.5f;
		for(int j = 0; j < players.size(); j++){
			User p = players.get(j);
			
			if(p.getId() != User.getCurrentUserId(game)){
				if(j > 1 && j == players.size()-1){
					String withline = "& "+p.getDisplayName();
					Assets.font.drawText(batcher, Font.ellipsizeText(withline, 16), vX2, last, 1.8f,
							.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
					break;
				} else {
					Assets.font.drawText(batcher, Font.ellipsizeText(p.getDisplayName(), 18), vX2, last, 1.8f,
							.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
				}
				last -= 2.4f;
			}			
		}
	}
	
	/**
	 * The first entry of getWinners is treated as the winner. offset is 1 when the user won (label
	 * AGAINST) and 2 otherwise (label WITH). The other-players section appears only if the game
	 * has more players than offset, so a two-player loss shows no list.
	 */
	public void drawOver(float vX2, Game ftgame){
		List<User> players = ftgame.getWinners();
		
		int offset = 0;
		User winner = players.get(0);
		String label;
		if(winner.getId() == User.getCurrentUserId(game)){
			Assets.font.drawText(batcher, "YOU WON!", vX2, 34f, 2.5f, Font.ALIGN_CENTER);
			offset++;
			label = "AGAINST";
		} else {
			String winnerName = Font.ellipsizeText(winner.getDisplayName(), 15);
			float size = Assets.font.fitHeight(winnerName, 18f, 2.5f);
			Assets.font.wrapText(batcher, winnerName, vX2, 35.5f, size, 26, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "WON!", vX2, 32.5f, 2.5f, Font.ALIGN_CENTER);
			offset += 2;
			label = "WITH";
		}
		players = ftgame.getPlayers();
		if(players.size() > offset){
			Assets.font.drawText(batcher, label, vX2, 27, 1.6f, .4f, .4f, .4f, 1, Font.ALIGN_CENTER);
			float last = 23.5f;
			for(int j = 0; j < players.size(); j++){
				User p = players.get(j);				
				if(p.getId() != winner.getId() && p.getId() != User.getCurrentUserId(game)){
					if(j > 1 && j == players.size()-1){
						String withline = "& "+p.getDisplayName();
						Assets.font.drawText(batcher, Font.ellipsizeText(withline, 16), vX2, last, 1.8f,
								.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
						break;
					} else {
						Assets.font.drawText(batcher, Font.ellipsizeText(p.getDisplayName(), 18), vX2, last, 1.8f,
								.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
					}
					last -= 2.4f;
				}
			}
		}
	}
	
	/**
	 * The tie is drawn from getWinners. The user's own entry is skipped and only marks tied, which
	 * picks "YOU TIED! WITH" over "TIE BETWEEN". The parameter shadows the screen's game field, so
	 * this.game is used for the user id.
	 */
	public void drawTie(float vX2, Game game){
		List<User> players = game.getWinners();
		
		float last = 23.5f;
		boolean tied = false;
		for(int j = 0; j < players.size(); j++){
			User p = players.get(j);
			
			if(p.getId() == User.getCurrentUserId(this.game)){
				tied = true;
			} else {
				if(j > 1 && j == players.size()-1){
					String withline = "& "+p.getDisplayName();
					Assets.font.drawText(batcher, Font.ellipsizeText(withline, 16), vX2, last, 1.8f,
							.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
					break;
				} else {
					Assets.font.drawText(batcher, Font.ellipsizeText(p.getDisplayName(), 18), vX2, last, 1.8f,
							.4f, .4f, .4f, 1, Font.ALIGN_CENTER);
				}
				last -= 2.4f;
			}
		}
		if(tied){
			Assets.font.drawText(batcher, "YOU TIED!", vX2, 34f, 2.5f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "WITH", vX2, 27, 1.6f, .4f, .4f, .4f, 1, Font.ALIGN_CENTER);
		} else {
			Assets.font.drawText(batcher, "TIE", vX2, 34f, 2.6f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "BETWEEN", vX2, 27, 1.6f, .4f, .4f, .4f, 1, Font.ALIGN_CENTER);
		}
	}

	/**
	 * Clears the saved tab and offset, so the next lobby opens on the ongoing tab at offset 0.
	 */
	public static void reset(){
		stayFinished = false;
		stayEx = 0;
	}
	
	@Override
	public void resume() {
		// Load OpenGL for the Game Screen
	    GL10 gl = graphics.getGL();
	    // The viewport covers the whole surface, while the orthographic projection below maps it
	    // to the 80 by 48 world that every draw and hit test in this screen uses.
	    gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();
	       
	    // Create an orthographic projection (no fancy perspective in this game)
	   
	    gl.glOrthof(0, 80, 0, 48, -1, 1);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
		
		// Enable required OpenGL features
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Game assets are reloaded when blueBg is missing, which guards against assets lost while
		// the app was paused.
		if(Assets.blueBg == null){
			Assets.loadGame(game);
		}
	}

	@Override
	public void pause() {

	}
	
	@Override
	public void dispose() {
		// HIDE_MAIN balances the SHOW_MAIN messages that update sends while the lobby is active.
		PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.HIDE_MAIN);
		if(Assets.blackBg == null){
			Assets.loadBlack(game);
		}
	}
	
	@Override
	public boolean back() {
		// Back first closes the intro, through the same dismiss path that stores introShown.
		if (introScreen.active) {
			introScreen.dismiss();
			return true;
		}

		// Back opens the main menu only when offline play is enabled and the home preference is
		// true, which is its default. Otherwise false is returned, leaving the back press to the
		// caller.
		if (game.getResources().getBoolean(R.bool.offline_enabled) && prefs.getBoolean("home", true)) {
			game.postScreen(new MainMenuScreen(game));
			return true;
		} else {
			return false;
		}
	}
}
