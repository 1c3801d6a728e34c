/*
 * Main activity of the card game: it builds the shared helpers once in onCreate, then hosts the
 * screen loop inherited from Game and sends players to the right offline or online screen. Server
 * configuration is fetched over Retrofit at startup, and its API URL and version minimums drive
 * later network calls and update checks. While the activity is in the foreground, it listens for
 * logout and push broadcasts and turns them into cache refreshes, screen reloads or in-game
 * notification banners. Other code reaches the UI thread through the static handler, posting
 * message codes that MyHandler maps to dialogs in UIUtils or to ad actions. Facebook login results
 * are routed through one shared callback that fans out to per-request one-shot callbacks.
 */
package com.bridetia.phaseout;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.phaseout.networking.models.ServerConfig;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.ConfigService;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.ParseHelper;
import com.bridetia.phaseout.online.notifications.NotificationReceiver;
import com.bridetia.phaseout.online.screens.ChatScreen;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.phaseout.online.screens.OnlineGameScreen;
import com.bridetia.phaseout.online.screens.OnlineRoundScreen;
import com.bridetia.phaseout.online.screens.OnlineStatsScreen;
import com.bridetia.phaseout.online.screens.WaitScreen;
import com.bridetia.phaseout.screens.SettingsScreen;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PhaseOutGame extends Game implements DialogInterface.OnClickListener {

	// game world dimensions
	public static final float SCREEN_WIDTH  = 80;
	/**
	 * Size of the game world in world units, as opposed to device pixels.
	 */
	public static final float SCREEN_HEIGHT = 48;

	// handler messages
	public static final int EDIT_WILDS = 4;
	/**
	 * Message codes for the static handler; codes 0–3, 11–12 and 20–24 are also handled in
	 * MyHandler but have no named constant.
	 */
	public static final int EDIT_SKIPS = 5;
	public static final int PROMPT_RATING = 78;
	public static final int SHOW_MAIN = 101;
	public static final int HIDE_MAIN = 102;
	public static final int SHOW_SMART = 103;
	public static final int HIDE_SMART = 104;
	public static final int SHOW_INTERSTITIAL = 105;
	public static final int CANCEL_INTERSTITIAL = 106;

	// defined ingame
	public boolean round = false;
	public boolean update = false;
	public boolean playing = false;
	public UIUtils ui;
	public ParseHelper parseHelper;
	public NotificationQueuer notifs;
	/**
	 * Static, so code without an activity reference can check it; onResume sets it true and
	 * onPause sets it false.
	 */
	public static boolean running = false;
	public static final String ACTION_LOGOUT = "com.bridetia.phaseout.action.LOGOUT";

	/**
	 * Created in onCreate, so any message posted before then has no handler to go to.
	 */
	public static Handler handler;
	boolean firstTime = true;

	private AdsDelegate adsDelegate = new AdsDelegateImpl();

	private ServerConfig config;


	/**
	 * Read from a resource in onCreate. It decides whether ads and the Play services check are set
	 * up and which minimum version from the server applies.
	 */
	private boolean isFull;

	private CallbackManager fbCallbackManager;
	private List<FacebookCallback<LoginResult>> fbCallbacks = new ArrayList<>();

	/**
	 * The only callback given to the Facebook LoginManager. It passes each result to every
	 * registered one-shot callback, newest first; going backward lets each wrapper remove itself
	 * from the list without making the loop skip the next entry.
	 */
	private FacebookCallback<LoginResult> mainFbLoginCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			for (int i = fbCallbacks.size() - 1; i >= 0; i--) {
				fbCallbacks.get(i).onSuccess(loginResult);
			}
		}

		@Override
		public void onCancel() {
			for (int i = fbCallbacks.size() - 1; i >= 0; i--) {
				fbCallbacks.get(i).onCancel();
			}
		}

		@Override
		public void onError(FacebookException error) {
			for (int i = fbCallbacks.size() - 1; i >= 0; i--) {
				fbCallbacks.get(i).onError(error);
			}
		}
	};

	/**
	 * Registered only between onResume and onPause. A logout always clears the game cache, but
	 * stays on the settings screen if that is showing, since otherwise the player would be sent to
	 * login.
	 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			GameCache.getInstance(PhaseOutGame.this).clear();
			if (getCurrentScreen() instanceof SettingsScreen)
				return;
			postScreen(new LoginScreen(PhaseOutGame.this));
		}
	};

	/**
	 * Ordered-broadcast receiver registered with priority 10. It handles a push while the app is
	 * visible, then aborts the broadcast so lower-priority receivers don't also show it.
	 */
	private BroadcastReceiver inGameNotificationReceiver = new NotificationReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);

			// The parent receiver may already have aborted, and then this one does nothing more.
			if (getAbortBroadcast())
				return;

			long gameId = intent.getLongExtra("gameId", -1);
			Screen currentScreen = getCurrentScreen();
			// A non-chat push for the game now on screen resyncs it, and a chat push for the open
			// chat reloads the chat. Any other push falls through to a banner.
			if (currentScreen instanceof OnlineGameScreen
					&& !"chat".equals(intent.getStringExtra("type"))
					&& ((OnlineGameScreen) currentScreen).getGameModel().getId() == gameId) {
				((OnlineGameScreen) currentScreen).resyncGame();
			} else if ("chat".equals(intent.getStringExtra("type"))
						&& currentScreen instanceof ChatScreen
						&& ((ChatScreen) currentScreen).getGameId() == gameId) {
				((ChatScreen) currentScreen).loadChat();
			} else {
				long currUser = User.getCurrentUserId(context);

				// Turn and skip pushes only matter to the player named in them, so they are
				// dropped for everyone else; a push without these extras goes on.
				if (intent.hasExtra("nextPlayerId")
						&& intent.getLongExtra("nextPlayerId", -1) != currUser)
					return;

				if (intent.hasExtra("skippedPlayerId")
						&& intent.getLongExtra("skippedPlayerId", -1) != currUser)
					return;

				String msg = intent.getStringExtra("message");

				// Chat banners show the sender's name. The game is only refreshed when the
				// logged-in list could be showing it; any other push always refreshes the cached
				// game.
				if ("chat".equals(intent.getStringExtra("type"))) {
					msg = intent.getStringExtra("senderName") + ": " + msg;
					if (currentScreen instanceof LoggedInScreen) {
						// Even if they aren't on the game's screen, they may
						// still be looking at it in the LoggedIn screen
						GameCache.getInstance(PhaseOutGame.this)
								.requestGameUpdate(gameId);
					}
				} else {
					GameCache.getInstance(PhaseOutGame.this)
							.requestGameUpdate(gameId);
				}

				// The banner needs the loaded font, so it is left out while assets are not yet
				// loaded.
				if (Assets.font != null) {
					notifs.add(new Notification(msg));
				}
			}

			abortBroadcast();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: ui must exist before loadServerConfig, because loadServerConfig
		// calls ui.loadOrExit at once. The counters from updateUsage are later read by
		// checkPrompt.
		isFull = getResources().getBoolean(R.bool.is_full);
		fbCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(fbCallbackManager, mainFbLoginCallback);
		ui = new UIUtils(this);
		if (!isFull) {
			adsDelegate.initialize(this, findViewById(R.id.frameLayout));
		}
		handler = new MyHandler(this);
		update = true;
		parseHelper = new ParseHelper(this);
		notifs = new NotificationQueuer(this, getGraphics());
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		updateUsage();
		loadServerConfig();
		if (!isFull) {
			int response = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
			if (response != ConnectionResult.SUCCESS) {
				GoogleApiAvailability.getInstance().showErrorDialogFragment(
						this, response, 0);
			}
		}
		LoggedInScreen.reset();
	}

	@Override
	public Screen getStartScreen() {
		return new SplashScreen(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the Facebook SDK, which then calls mainFbLoginCallback.
		fbCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Registered as a field initializer, so it is in place before the activity starts, as the
	 * activity result API requires. On denial it stores the "push" preference as false and tells
	 * the player how to turn notifications back on.
	 */
	private final ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
				if (!isGranted) {
					getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE)
							.edit().putBoolean("push", false).apply();
					new AlertDialog.Builder(this)
							.setTitle("Notifications Disabled")
							.setMessage("Push notifications have been disabled. "
									+ "You won't be notified of activity in your online games while the app is closed. "
									+ "You can change this at any time by going to Settings > Apps > "
									+ getString(R.string.app_name) + " > Notifications")
							.setPositiveButton("Ok", null)
							.show();
				}
			});

	/**
	 * Does something only on Android 13 and later, where posting notifications needs a runtime
	 * permission. If the system says to explain first, the request is launched only after the
	 * player taps Ok.
	 */
	public void ensureNotificationsPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(PhaseOutGame.this,
					Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
				// already granted, nothing to do
			} else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
				new AlertDialog.Builder(this)
						.setMessage("Phase Out uses push notifications to let you know when " +
								"there's new activity or messages in your online games. You'll " +
								"only receive notifications for games you have joined.")
						.setPositiveButton("Ok", (dialogInterface, i) -> requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS))
						.setNegativeButton("No thanks", null)
						.show();
			} else {
				requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
		}
	}
	
	public AdsDelegate getAdsDelegate() {
		return adsDelegate;
	}
	
	public Retrofit getRetrofit() {
		return ((PhaseApplication) getApplicationContext()).getRetrofit();
	}

	/**
	 * The wrapper removes itself from fbCallbacks before it forwards the result, so the given
	 * callback runs at most once, for the first success, cancel or error that comes.
	 */
	public void registerOneShotFbCallback(final FacebookCallback<LoginResult> callback) {
		fbCallbacks.add(new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				fbCallbacks.remove(this);
				callback.onSuccess(loginResult);
			}

			@Override
			public void onCancel() {
				fbCallbacks.remove(this);
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				fbCallbacks.remove(this);
				callback.onError(error);
			}
		});
	}

	public void loadServerConfig() {
		loadServerConfig(null);
	}

	/**
	 * ui.loadOrExit is shown before the request, and loadOrExitFinish is called on both the
	 * response and failure paths. On success the application's API URL is set from the body, then
	 * the config is kept. Any non-2xx response or transport failure kicks the player out with a
	 * network error. The optional callback gets the same result afterward.
	 */
	public void loadServerConfig(final retrofit2.Callback<ServerConfig> callback) {
		ui.loadOrExit();
		getRetrofit().create(ConfigService.class).getConfig()
				.enqueue(new retrofit2.Callback<ServerConfig>() {
					@Override
					public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
						ui.loadOrExitFinish();
						if (response.isSuccessful()) {
							((PhaseApplication) getApplicationContext()).setApiUrl(response.body().getApiUrl());
							config = response.body();
						} else {
							ui.networkErrorKickOut();
						}
						if (callback != null)
							callback.onResponse(call, response);
					}

					@Override
					public void onFailure(Call<ServerConfig> call, Throwable t) {
						t.printStackTrace();
						ui.networkErrorKickOut();
						ui.loadOrExitFinish();
						if (callback != null)
							callback.onFailure(call, t);
					}
				});
	}

	public ServerConfig getConfig() {
		return config;
	}

	public int getOfflineAdFrequency() {
		// Falls back to 7 until the server config has loaded.
		return config != null ? config.getOfflineAdFrequency() : 7;
	}

	// decides whether to show the rating prompt, based on launch count and days passed
	public void checkPrompt() {
		SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE);
		final boolean hasRated = prefs.getBoolean("hasRated", false);
		
		if(!hasRated) {							
			// operation for if the user hasn't rated yet, check if this version is old
			GameState state = getState();
			if(!state.isOld) {
				if(state.numLaunches > 2) {
					handler.sendEmptyMessage(PROMPT_RATING);
					state.isOld = true;
					state.numLaunches = 0;
					state.lastDate = 0;
				}
			}
			// at this point, version must be old.  only prompt after more than 7 days
			// and more than 15 launches
			else if(state.daysPassed > 7 && state.numLaunches > 15) {
				handler.sendEmptyMessage(PROMPT_RATING);
				state.numLaunches = 0;
				state.lastDate = 0;
			}

			save(state);
		}

	}

	/**
	 * Counts days with DAY_OF_YEAR, adding 365 when the year has wrapped. With lastDate 360 and
	 * today 5, date becomes 370 and daysPassed 10. A lastDate of 0, set after a prompt, restarts
	 * the count from today.
	 */
	public void updateUsage() {
		int date = new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR);
		if(gamestate.lastDate == 0)
			gamestate.lastDate = date;
		if(date < gamestate.lastDate) {
			date += 365;
			gamestate.daysPassed = date - gamestate.lastDate;
		}
		else {
			gamestate.daysPassed =  date - gamestate.lastDate;
		}
		gamestate.numLaunches += 1;
	}

	@Override
	public void addUpdate(float deltaTime) {
		Colors.update(deltaTime);
		notifs.update(deltaTime);
	}
	
	@Override
	public void addPresent(float deltaTime) {
		notifs.present();
	}

	@Override
	public void onResume() {
		super.onResume();
		running = true;
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		// Pending notifications are cancelled and their stored preferences cleared, since the
		// player is now looking at the app.
		getSharedPreferences("notificationsPrefs", MODE_PRIVATE).edit().clear().apply();
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(logoutReceiver, new IntentFilter(ACTION_LOGOUT));
		IntentFilter filter = new IntentFilter(getString(R.string.push_action));
		// The priority lets this receiver run before lower-priority receivers of the same push
		// action.
		filter.setPriority(10);
		registerReceiver(inGameNotificationReceiver, filter);
		adsDelegate.resume();
	}
	
	@Override
	public void onPause() {
		running = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
		// Matches the registrations in onResume; the two must stay paired.
		unregisterReceiver(inGameNotificationReceiver);
		adsDelegate.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		GameCache.getInstance(this).clear();
		adsDelegate.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The first surface creation is skipped, because assets load through the normal start
		// path. After that, a new surface reloads assets, but only if they were loaded before
		// (blueBox not null).
		if(firstTime)
			firstTime = false;
		// after the first launch, reload assets when the surface is recreated
		else if(Assets.blueBox != null)
			Assets.reload(this);
		super.onSurfaceCreated(gl, config);
	}
	
	// for rating dialog
	public void onClick(DialogInterface dialog, int which) {
		Intent i;
		switch (which) {
		// No break here, so after opening the store, rating also falls into the next case and sets
		// hasRated, both in memory and in preferences.
		case DialogInterface.BUTTON_POSITIVE: // rate
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getString(R.string.store_url)));
			startActivity(i);
		case DialogInterface.BUTTON_NEUTRAL: // disable
			// don't do anything, it will set hasRated == true
			gamestate.hasRated = true;
			SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE).edit();
			editor.putBoolean("hasRated", true);
			editor.apply();
			break;
		case DialogInterface.BUTTON_NEGATIVE: // cancel
			UIUtils.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	public int getVersion() {
		PackageManager manager = getPackageManager();
		int result = 0;
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			result = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns false until the config has loaded. Otherwise it returns true when the installed
	 * version is below the paid or free minimum, as set by isFull.
	 */
	public boolean checkForUpdates() {
		if (config == null) {
			return false;
		}

		int minVersion = isFull ? config.getPaidMinimumVersionCode() : config.getFreeMinimumVersionCode();
		return getVersion() < minVersion;
	}

	public void exitOnlineMode() {
		// Goes back to the main menu if offline play is on for this build; otherwise there is no
		// screen left to go to, so the activity ends.
		if (getResources().getBoolean(R.bool.offline_enabled)) {
			postScreen(new MainMenuScreen(this));
		} else {
			// There's nothing after the signing in/main menu screens so now's a
			// good time to end the game
			finish();
		}
	}

	/**
	 * With no hands yet it shows a wait screen. Otherwise it prefers the hand snapshot over the
	 * current hand. A finished hand shows final stats only when the game is over and that hand is
	 * the last one; else it shows the round summary. A hand still in play opens the game screen,
	 * with the playback moves queued for replay.
	 */
	public void goToGame(GameService.GameResponse game) {
		if (game.getHands().size() == 0) {
			// Still waiting for a hand
			postScreen(new WaitScreen(this, game));
		} else {
			com.bridetia.phaseout.networking.models.Hand hand = game.getHandSnapshot();
			if (hand == null) {
				hand = game.getCurrentHand();
			}
			if (hand.isOver()) {
				if (game.isFinished()
						&& game.getHandIndex(hand.getId()) == game.getHands().size() - 1) {
					postScreen(new OnlineStatsScreen(this, game));
				} else {
					postScreen(new OnlineRoundScreen(this, game, hand));
				}
			} else {
				Round round = new Round(game, hand);
				OnlineGameScreen screen = new OnlineGameScreen(this, round, game, hand);
				screen.setQueuedMoves(game.getPlaybackMoves());
				postScreen(screen);
			}
		}
	}

	/**
	 * Opens the game screen on the model's current hand, with no checks for waiting, finished or
	 * queued moves.
	 */
	public void goToGame(com.bridetia.phaseout.networking.models.Game gameModel) {
		Round round = new Round(gameModel, gameModel.getCurrentHand());
		postScreen(new OnlineGameScreen(this, round, gameModel, gameModel.getCurrentHand()));
	}

	// this handler is called from other places and constructs the popup boxes/runs the code
	static class MyHandler extends Handler {

		/**
		 * A weak reference, so a message left in the queue does not keep the activity in memory.
		 */
		WeakReference<PhaseOutGame> gameRef;

		MyHandler(PhaseOutGame game) {
			gameRef = new WeakReference<>(game);
		}

		@Override
		public void handleMessage(Message msg) {
			PhaseOutGame game = gameRef.get();
			switch (msg.what) {
				case 0:
				case 1:
				case 2:
				case 3:
					// The message code itself is passed on, so editPlayer and the other edit
					// dialogs below can tell which slot or option was asked for.
					game.ui.editPlayer(msg.what);
					break;
				case EDIT_WILDS:
					game.ui.editWilds();
					break;
				case EDIT_SKIPS:
					game.ui.editSkips();
					break;
				case PROMPT_RATING:
					game.ui.promptRating();
					break;
				case 11:
				case 12:
					game.ui.editLength(msg.what);
					break;
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
					game.ui.editOptions(msg.what);
					break;
				case SHOW_MAIN:
					// The ad cases hand off to the AdsDelegate on the main thread.
					game.getAdsDelegate().showMain();
					break;
				case HIDE_MAIN:
					game.getAdsDelegate().hideMain();
					break;
				case SHOW_SMART:
					game.getAdsDelegate().showSmart();
					break;
				case HIDE_SMART:
					game.getAdsDelegate().hideSmart();
					break;
				case SHOW_INTERSTITIAL:
					game.getAdsDelegate().showInterstitial(game);
					break;
				case CANCEL_INTERSTITIAL:
					game.getAdsDelegate().cancelInterstitial();
					break;
			}

		}
	}
}
