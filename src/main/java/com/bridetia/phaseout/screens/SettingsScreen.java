/*
 * Runs a settings screen with three tabs (general, account and help), drawn in an 80 by 48 world
 * that resume sets up. Each frame update reads the touch events once, handles the back button and
 * tab switches, then hands the same event list to the active tab's update method. present draws
 * the background and the highlighted tab, then the active tab's content. The general tab writes
 * mute, speed, push and home choices to the game state or shared preferences. The account tab
 * loads the user on first view, and each account action changes `user` and moves or resizes its
 * button from a Retrofit or Facebook callback. While `informing` is true, the info overlay takes
 * all input.
 */
package com.bridetia.phaseout.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.TextUtils;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggle;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.HelpScroller;
import com.bridetia.phaseout.MainMenuScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.ParseHelper;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsScreen extends Screen {
	Graphics g;
	SpriteBatcher batcher;
	/**
	 * Reused for every touch event: it is set from raw screen coordinates and converted in place
	 * to world units, so it is only valid right after touchToWorld.
	 */
	Vector2 touchpoint;
	/**
	 * Maps raw touch positions into the same world units the button bounds use, so isClicked can
	 * compare them directly.
	 */
	Camera2D converter;

	SharedPreferences prefs;

	Button2 menu;
	Button2 general;
	Button2 account;
	Button2 help;
	/**
	 * Three-state toggle whose state 0..2 stands for game speed 1..3; the constructor and
	 * updateGeneral convert between the two by adding or subtracting one.
	 */
	RectToggle speed;
	RectToggle push;
	/**
	 * Created together with info only when the offline_enabled resource is true; otherwise both
	 * stay null, which is why every use checks for null.
	 */
	RectToggle home;
	/**
	 * Text drawn on the speed toggle, kept in step with the game speed by setLabel.
	 */
	String label;

	CircleButton sound;
    RectButton facebook;
    RectButton twitter;
    RectButton email;
    Button2 password;
    Button2 login;
    Button2 logout;

	MessageSubScreen infoScreen;
	CircleButton info;
	/**
	 * While true, update forwards frames only to infoScreen, present draws it on top, and back()
	 * dismisses it instead of leaving the screen.
	 */
	boolean informing;
	
	HelpScroller scroller;
	/**
	 * Fetched once per frame in update and read again by updateGeneral, updateAccount and
	 * updateHelp, so those must run only after update has filled it for the current frame.
	 */
	List<TouchEvent> touchevents;
	
	/**
	 * Exactly one of the three tab flags is true: the constructor sets onGeneral, and each tab
	 * switch in update sets one and clears the other two.
	 */
	public boolean onGeneral = false;
	public boolean onAccount = false;
	public boolean onHelp = false;
	/**
	 * Read only by back() to pick the screen to return to.
	 */
	public boolean online = false;

    ParseHelper helper;

    /**
     * Set only once a load actually starts; while no current user id is stored it stays false, so
     * loadUser is tried again on every account-tab frame.
     */
    private boolean userLoadProcessed = false;
    /**
     * Null means no logged-in account, which makes the account tab show only the log in button; it
     * is replaced by each successful server response.
     */
    User user;

    /**
     * Shared Retrofit service for the email removal and Facebook or Twitter unlink calls.
     */
    private AccountService accountService;

	public SettingsScreen(Game game) {
		super(game);
		g = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(g, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		
		batcher = new SpriteBatcher(g, 600, true);

		// Preferences are opened by the resource-named file and also watched by
		// preferenceChangeListener, registered at the end of the constructor.
		prefs = game.getSharedPreferences(game.getString(R.string.preferences), Context.MODE_PRIVATE);

		helper = ((PhaseOutGame) game).parseHelper;
		scroller = new HelpScroller(game, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT, false, true, 50, 21.6f,
				59f, 35.3f);
		scroller.setColor(new float[]{0.4f, 0.4f, 0.4f, 1});

		// Built from the game's shared Retrofit instance, so its calls use the same client setup
		// as the rest of the game.
		accountService = ((PhaseOutGame) game).getRetrofit().create(AccountService.class);

		menu = new RectButton(6, 45.5f, 10, 4.2f, Assets.blueButton, Assets.bluePushed);
		general = new RectButton(10.3f, 38.9f, 20.2f, 6, Assets.longTab, Assets.longTab);
		account = new RectButton(10.3f, 34.1f, 20.2f, 6, Assets.longTab, Assets.longTab);
		help = new RectButton(10.3f, 29.3f, 20.2f, 6, Assets.longTab, Assets.longTab);

		// Sound toggle is a plain circle button; its on or off look comes from
		// GameState.soundEnabled rather than from the button's own state.
		sound = new CircleButton(61, 32.5f, 3, Assets.circle, Assets.circle);

		push = new RectToggle(61, 18.5f, 11, 4.5f, Assets.smallBar, Assets.smallBar);
		speed = new RectToggle(61, 25, 12.5f, 4.5f, 3, Assets.smallBar, Assets.smallBar,
				Assets.smallBar, Assets.smallBar);
		// Maps the stored speed onto the toggle, e.g. speed 2 gives state 1, which presentGeneral
		// colours blue and setLabel names NORMAL.
		speed.setRegions(3, Assets.smallBar, Assets.smallBar);
		speed.setState(game.getState().speed - 1);
		setLabel();
		// Push notifications count as on when the key has never been written.
		push.setState(prefs.getBoolean("push", true));
		
		boolean offline = game.getResources().getBoolean(R.bool.offline_enabled);
		if (offline) {
			home = new RectToggle(61, 11.5f, 15, 4.5f, Assets.smallBar, Assets.smallBar);
			home.setState(prefs.getBoolean("home", true));
			info = new CircleButton(72, 11.5f, 1.6f, Assets.circle, Assets.circle);
		}

        // Email, Facebook and Twitter buttons start in their not-linked layout at x 50; loadUser
        // and the account callbacks move a button to x 68 with width 11.5 once the account has
        // that item.
        email = new RectButton(50, 28, 16, 4.5f, Assets.smallBar, Assets.smallBar);

        facebook = new RectButton(50, 20.5f, 25, 4.5f, Assets.bar, Assets.bar);

        // Twitter starts with zero width and height and only gets a size when a Twitter id is
        // present, since this screen offers no way to link Twitter.
        twitter = new RectButton(50, 13, 0, 0, Assets.bar, Assets.bar);

        password = new RectButton(36, 5, 22, 4.5f, Assets.bar, Assets.bar);

        logout = new RectButton(70, 5, 14, 4.5f, Assets.smallBar, Assets.smallBar);

        login = new RectButton(50, 22.5f, 14, 5, Assets.smallBar, Assets.smallBar);

		onGeneral = true;
		
		// Overriding dismiss clears `informing`, which both the overlay and back() rely on to
		// return input to the screen.
		infoScreen = new MessageSubScreen(this, batcher) {
			@Override
			public void dismiss() {
				Assets.playSound(Assets.click);
				informing = false;
			}
		}
		.dropShadow(true)
		.setTitle("")
		.setBody(game.getString(R.string.home_info))
		.setHeight(36f)
		.setWidth(54f)
		.setBodyPos(37.3f);

		// preferenceChangeListener is a field initializer, so it is already assigned when this
		// runs; dispose removes the same instance.
		prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
	}

    private void loadUser() {
        // Loads at most once per screen instance, and only when a current user id is stored.
        if (!userLoadProcessed && user == null && User.getCurrentUserId(game) >= 0) {
            ((PhaseOutGame) game).ui.loadStart();
            userLoadProcessed = true;

            // Applies the cached user first so the buttons show the right layout before the
            // network reply arrives; this branch only moves buttons into the linked layout, never
            // back.
            user = User.getCachedCurrentUser(game);
            if (user != null) {
                if (!TextUtils.isEmpty(user.getEmail())) {
                    email.set(68, email.getY());
                    email.setDimensions(11.5f, email.getHeight());
                }

                if (!TextUtils.isEmpty(user.getFacebookId())) {
                    facebook.set(68, facebook.bounds.center.y);
                    facebook.setDimensions(11.5f, 4f);
                    facebook.setRegions(Assets.smallBar, Assets.smallBar);
                }

                if (!TextUtils.isEmpty(user.getTwitterId())) {
                    twitter.set(68, twitter.bounds.center.y);
                    twitter.setDimensions(11.5f, 4f);
                    twitter.setRegions(Assets.smallBar, Assets.smallBar);
                }
            }

            UserService userService = ((PhaseOutGame) game).getRetrofit().create(UserService.class);
            // Asks the server for the current user, bypassing the cache, and overwrites the cached
            // user on success.
            Call<User> call = userService.meNoCache();

            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    ((PhaseOutGame) game).ui.loadFinish();

                    // Unlike the cached pass, a successful reply also resets the email and
                    // Facebook buttons to the not-linked layout when those fields are empty, so a
                    // stale cache is corrected.
                    if (response.isSuccessful()) {
                        user = response.body();
                        if (!TextUtils.isEmpty(user.getEmail())) {
                            email.set(68, email.getY());
                            email.setDimensions(11.5f, email.getHeight());
                        } else {
                            email.set(50, email.getY());
                            email.setDimensions(16, email.getHeight());
                        }

                        if (!TextUtils.isEmpty(user.getFacebookId())) {
                            facebook.set(68, facebook.bounds.center.y);
                            facebook.setDimensions(11.5f, 4f);
                            facebook.setRegions(Assets.smallBar, Assets.smallBar);
                        } else {
                            facebook.set(50, facebook.bounds.center.y);
                            facebook.setDimensions(25, 4.5f);
                            facebook.setRegions(Assets.bar, Assets.bar);
                        }

                        // Twitter is only resized when linked; with no Twitter id it keeps its
                        // zero size.
                        if (!TextUtils.isEmpty(user.getTwitterId())) {
                            twitter.set(68, twitter.bounds.center.y);
                            twitter.setDimensions(11.5f, 4f);
                            twitter.setRegions(Assets.smallBar, Assets.smallBar);
                        }
                    } else if (response.code() == 401) {
                        user = null;
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    t.printStackTrace();

                    ((PhaseOutGame) game).ui.loadFinish();
                }
            });

        }
    }

	public void update(float deltaTime){
		// The info overlay is modal: no touch events are read here while it is open.
		if(informing){
			infoScreen.update(deltaTime);
			return;
		}
		touchevents = game.getInput().getTouchEvents();
		int len = touchevents.size();
		// Each event triggers at most one action through the else-if chain, and clicks on the
		// already active tab are ignored.
		for(int i = 0; i < len; i++){
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if(menu.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				// back() may switch screens; the loop and the tab update below still run for the
				// rest of this frame.
				back();
			}else if(!onGeneral && general.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				onGeneral = true;
				onHelp = false;
				onAccount = false;
			}else if(!onAccount && account.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				onAccount = true;
				onHelp = false;
				onGeneral = false;
			}else if(!onHelp && help.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				onHelp = true;
				onAccount = false;
				onGeneral = false;
			}
		}
		// Runs the active tab with the same events, so a tab chosen earlier in this frame already
		// sees them.
		if(onGeneral){
			updateGeneral(deltaTime);
        } else if (onAccount) {
			updateAccount(deltaTime);
		}else if(onHelp){
			updateHelp(deltaTime);
		}
	}
	
	public void setLabel(){
		// Values outside 1..3 leave the previous label unchanged.
		switch(game.getState().speed){
		case 1:
			label = "SLOW";
			break;
		case 2:
			label = "NORMAL";
			break;
		case 3:
			label = "FAST";
			break;
		}		
	}
	
	public void updateGeneral(float deltaTime){
		int len = touchevents.size();
		for(int i = 0; i < len; i++){
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if (sound.isClicked(event, touchpoint)) {
				// Flips the mute flag in game state; presentGeneral reads GameState.soundEnabled
				// to draw the result.
				game.getState().toggleMute();
				Assets.playSound(Assets.click);
			}else if(push.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				Editor edit = prefs.edit();
				// Stores the toggle's state as read right after the click, so the saved value
				// matches what is drawn.
				edit.putBoolean("push", push.getStateBool());
				edit.apply();
				// Only turning push on asks for the notification permission.
				if (push.getStateBool()) {
					((PhaseOutGame) game).ensureNotificationsPermission();
				}
			}else if(home != null && home.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				Editor edit = prefs.edit();
				edit.putBoolean("home", home.getStateBool());
				edit.apply();
			}else if(speed.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				// Converts the toggle state back to a game speed, e.g. state 2 becomes speed 3 and
				// the label becomes FAST; back() saves the game state.
				game.getState().setSpeed(speed.getState() + 1);
				setLabel();
			}else if(info != null && info.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				informing = true;
			}	
		}	
	}

	public void updateAccount(float deltaTime) {
        // The first frame on the account tab starts the user load.
        if (!userLoadProcessed) {
            loadUser();
        }

		int len = touchevents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);

            // With no user only the log in button reacts; every other account button is ignored.
            if (user == null) {
                if (login.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);

                    // Replaces this screen, so nothing after this in the frame should rely on it
                    // staying active.
                    game.setScreen(new LoginScreen(game));
				}
            } else {
                if (password.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);

                    clickPassword();
                } else if (email.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);

                    clickEmail();
                } else if (logout.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);

                    ((PhaseOutGame) game).parseHelper.logOut();
                    // After logging out the user is sent to the login screen rather than staying
                    // here.
                    game.setScreen(new LoginScreen(game));
                } else if (facebook.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);

                    // The same Facebook button unlinks when a Facebook id is present and links
                    // otherwise.
                    if (!TextUtils.isEmpty(user.getFacebookId())) {
                        unlinkFacebook();
                    } else {
                        linkFacebook();
                    }
                } else if (twitter.isClicked(event, touchpoint)) {
                    // The Twitter button only acts, and only clicks, when an account is linked.
                    if (!TextUtils.isEmpty(user.getTwitterId())) {
                        Assets.playSound(Assets.click);

                        unlinkTwitter();
                    }
                }
            }
		}
	}

    public void clickPassword() {
        // Users with a password get the change dialog; others get a set-password dialog whose
        // callback replaces `user` on success, so hasPassword switches the button label.
        if (user.hasPassword()) {
            ((PhaseOutGame) game).ui.changePassword();
        } else {
            ((PhaseOutGame) game).ui.setPassword(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        user = response.body();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {

                }
            });
        }
    }

    public void clickEmail() {
        // With an email present the button removes it; without one it opens the add-email dialog.
        if (!TextUtils.isEmpty(user.getEmail())) {
            ((PhaseOutGame) game).ui.forceLoad();

            // forceLoad above is paired with forceLoadFinish in both callbacks.
            Call<User> call = accountService.removeEmail();

            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    ((PhaseOutGame) game).ui.forceLoadFinish();

                    if (response.isSuccessful()) {
                        user = response.body();
                        // Returns the button to its wide not-linked layout (x 50, width 16) only
                        // when the server reply really has no email.
                        if (TextUtils.isEmpty(user.getEmail())) {
                            email.set(50, email.getY());
                            email.setDimensions(16, email.getHeight());
                        }
                    } else {
                        ((PhaseOutGame) game).ui.networkError();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    t.printStackTrace();

                    ((PhaseOutGame) game).ui.forceLoadFinish();
                    ((PhaseOutGame) game).ui.networkError();
                }
            });
        } else {
            ((PhaseOutGame) game).ui.setEmail(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // Moves the button into the linked layout (x 68, width 11.5) so it shows
                    // REMOVE next to the new address.
                    user = response.body();
                    email.set(68, email.getY());
                    email.setDimensions(11.5f, email.getHeight());
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {

                }
            });
        }
    }

    public void unlinkFacebook() {
        ((PhaseOutGame) game).ui.forceLoad();

        Call<User> call = accountService.unlinkFacebook();

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                ((PhaseOutGame) game).ui.forceLoadFinish();

                if (response.isSuccessful()) {
                    user = response.body();
                    // Restores the wide not-linked layout (x 50, 25 by 4.5, bar texture) once the
                    // reply has no Facebook id.
                    if (TextUtils.isEmpty(user.getFacebookId())) {
                        facebook.set(50, facebook.bounds.center.y);
                        facebook.setDimensions(25, 4.5f);
                        facebook.setRegions(Assets.bar, Assets.bar);
                    }
                } else {
                    ((PhaseOutGame) game).ui.networkError();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();

                ((PhaseOutGame) game).ui.forceLoadFinish();
                ((PhaseOutGame) game).ui.networkError();
            }
        });
    }

    public void linkFacebook() {
        ((PhaseOutGame) game).ui.forceLoad();

        ((PhaseOutGame) game).registerOneShotFbCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken at = result.getAccessToken();
                AccountService accountService = ((PhaseOutGame) game).getRetrofit().create(AccountService.class);

                // Sends the Facebook access token to the server to attach it to the current
                // account.
                Call<User> call = accountService.linkFacebook(at.getToken());

                call.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        ((PhaseOutGame) game).ui.forceLoadFinish();

                        if (response.isSuccessful()) {
                            user = response.body();
                            if (!TextUtils.isEmpty(user.getFacebookId())) {
                                facebook.set(68, facebook.bounds.center.y);
                                facebook.setDimensions(11.5f, 4f);
                                facebook.setRegions(Assets.smallBar, Assets.smallBar);
                            }
                        } else if (response.code() == 409)  {
                            ((PhaseOutGame) game).ui.linkError();
                        } else {
                            ((PhaseOutGame) game).ui.networkError();
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        t.printStackTrace();

                        ((PhaseOutGame) game).ui.forceLoadFinish();
                        ((PhaseOutGame) game).ui.networkError();
                    }
                });
            }

            @Override
            public void onCancel() {
                ((PhaseOutGame) game).ui.forceLoadFinish();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();

                ((PhaseOutGame) game).ui.forceLoadFinish();
                ((PhaseOutGame) game).ui.networkError();
            }
        });

        // Read permissions come from a resource array rather than being listed in code.
        List<String> permissions = Arrays.asList(game.getResources().getStringArray(R.array.facebook_permissions));
        LoginManager.getInstance().logInWithReadPermissions(game, permissions);
    }

    public void unlinkTwitter() {
        ((PhaseOutGame) game).ui.forceLoad();

        Call<User> call = accountService.unlinkTwitter();

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                ((PhaseOutGame) game).ui.forceLoadFinish();

                if (response.isSuccessful()) {
                    user = response.body();

                    // Collapsing the button to zero size hides the Twitter row's button once the
                    // server confirms it is unlinked.
                    if (TextUtils.isEmpty(user.getTwitterId())) {
                        twitter.setDimensions(0, 0);
                    }
                } else {
                    ((PhaseOutGame) game).ui.networkError();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();

                ((PhaseOutGame) game).ui.forceLoadFinish();
                ((PhaseOutGame) game).ui.networkError();
            }
        });
    }
	
	public void updateHelp(float deltaTime){
		int len = touchevents.size();
		for(int i = 0; i < len; i++){
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			// Each event goes to the scroller in world units; its own update then runs once per
			// frame, not per event.
			scroller.dispatch(event, touchpoint, deltaTime);
		}
		scroller.update(deltaTime);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		GL10 gl = g.getGL();
		// Sets an 80 by 48 orthographic projection, the coordinate space every position in this
		// class uses.
		gl.glViewport(0, 0, g.getWidth(), g.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending; presentHelp switches to additive blending and then restores
		// this exact function.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The settings texture is loaded on resume only if it is not already loaded.
		if (Assets.settings == null) {
			Assets.loadSettings(game);
		}
	}

	public void present(float deltaTime){
		GL10 gl = g.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		batcher.beginBatch(Assets.settings);
		// Fills the whole 80 by 48 world, centred at (40, 24).
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		if(onGeneral){
			// Highlight is drawn at the active tab's position with height 6.2, slightly taller
			// than the 6 used for the clickable tab.
			batcher.drawSprite(10.3f, 38.9f, 20.2f, 6.2f, Assets.longTab);
        } else if (onAccount) {
			batcher.drawSprite(10.3f, 34.1f, 20.2f, 6.2f, Assets.longTab);
		}else if(onHelp){
			batcher.drawSprite(10.3f, 29.3f, 20.2f, 6.2f, Assets.longTab);
		}
		batcher.endBatch();

		// This batch stays open for the tab content: the general and account branches end it here,
		// while presentHelp ends it itself because the scroller must draw between batches.
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "GENERAL", general.getX(), general.getY(), 2.2f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_CENTER);
		Assets.font.drawText(batcher, "ACCOUNT", account.getX(), account.getY(), 2.2f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_CENTER);
		Assets.font.drawText(batcher, "HELP", help.getX(), help.getY(), 2.2f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_CENTER);
		// Shadow sits 1 unit down and left and is scaled up, e.g. the 10 by 4.2 button gets a
		// shadow about 10.7 by 4.94.
		batcher.drawSprite(menu.getX() - 1, menu.getY() - 1, menu.getWidth() * 1.07f, menu.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight(), menu.region);
		Assets.font.drawText(batcher, "BACK", menu.getX(), menu.getY(), menu.getHeight() * 0.5f, Font.ALIGN_CENTER);

		if(onGeneral){
			presentGeneral();
			batcher.endBatch();
        } else if (onAccount) {
			presentAccount();
			batcher.endBatch();
		} else if (onHelp) {
			presentHelp();
		}
		// The overlay is drawn last so it covers the tab content.
		if(informing)
			infoScreen.present(deltaTime);
	}
	
	public void presentGeneral(){
		batcher.drawSprite(50, 39.5f, 31, 0.3f, Assets.shadow, new float[]{1,1,1,0.3f});
		Assets.font.drawText(batcher, "GENERAL SETTINGS", 50, 41, 2.5f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_CENTER);
		Assets.font.drawText(batcher, "SOUND", 50, 32.5f, 2, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_RIGHT);
		
		Assets.font.drawText(batcher, "GAME SPEED", 50, 25, 2, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_RIGHT);
		Assets.font.drawText(batcher, "PUSH NOTIFICATIONS", 50, 18.5f, 2, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_RIGHT);
		if(GameState.soundEnabled){
			// Sound on shows a green circle plus the sound-wave icon; sound off shows a grey
			// circle with the speaker alone.
			batcher.drawSprite(sound.getX(), sound.getY(), sound.getWidth(), sound.getHeight(), sound.region, new float[]{Colors.GREEN2[0], Colors.GREEN2[1], Colors.GREEN2[2], 1});
			batcher.drawSprite(sound.getX() - sound.getWidth()*0.15f, sound.getY(), 2.75f, 4.07f, Assets.speaker);
			batcher.drawSprite(sound.getX() + sound.getWidth()*0.2f, sound.getY(), 1.87f, 3, Assets.sound);
		}else{
			batcher.drawSprite(sound.getX(), sound.getY(), sound.getWidth(), sound.getHeight(), sound.region, new float[]{0.7f, 0.7f, 0.7f, 1});
			batcher.drawSprite(sound.getX() - sound.getWidth()*0.15f, sound.getY(), 2.75f, 4.07f, Assets.speaker);
		}
		// A translucent dark layer over a pressed control gives press feedback; the same pattern
		// repeats for every button below.
		if(sound.isPressed)
			batcher.drawSprite(sound.getX(), sound.getY(), sound.getWidth(), sound.getHeight(), sound.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});
		if(!push.getStateBool()){
			batcher.drawSprite(push.getX(), push.getY(), push.getWidth(), push.getHeight(), push.region, new float[]{0.7f, 0.7f, 0.7f, 1});
			Assets.font.drawText(batcher, "OFF", push.getX(), push.getY(), push.getHeight()*0.5f, Font.ALIGN_CENTER);
		}else{
			batcher.drawSprite(push.getX(), push.getY(), push.getWidth(), push.getHeight(), push.region, new float[]{Colors.GREEN2[0], Colors.GREEN2[1], Colors.GREEN2[2], 1});
			Assets.font.drawText(batcher, "ON", push.getX(), push.getY(), push.getHeight()*0.5f, 0.4f, Font.ALIGN_CENTER);
		}
		if(push.isPressed)
			batcher.drawSprite(push.getX(), push.getY(), push.getWidth(), push.getHeight(), push.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});
		
		if (home != null) {
			Assets.font.drawText(batcher, "HOME SCREEN", 50, 11.5f, 2, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_RIGHT);						
			// Home state false is labelled GAME LIST in green, true is MAIN MENU in blue.
			if(!home.getStateBool()){
				batcher.drawSprite(home.getX(), home.getY(), home.getWidth(), home.getHeight(), home.region, new float[]{Colors.GREEN2[0], Colors.GREEN2[1], Colors.GREEN2[2], 1});
				Assets.font.drawText(batcher, "GAME LIST", home.getX(), home.getY(), home.getHeight()*0.45f, Font.ALIGN_CENTER);
			}else{
				batcher.drawSprite(home.getX(), home.getY(), home.getWidth(), home.getHeight(), home.region, new float[]{Colors.BLUE2[0], Colors.BLUE2[1], Colors.BLUE2[2], 1});
				Assets.font.drawText(batcher, "MAIN MENU", home.getX(), home.getY(), home.getHeight()*0.45f, Font.ALIGN_CENTER);
			}
			if(home.isPressed)
				batcher.drawSprite(home.getX(), home.getY(), home.getWidth(), home.getHeight(), home.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});
		}
		
		float[] color = null;
		// Speed colour follows the toggle state: 0 red, 1 blue, 2 green.
		if(speed.getState() == 0)
			color = Colors.RED2;
		else if(speed.getState() == 1)
			color = Colors.BLUE2;
		else if(speed.getState() == 2)
			color = Colors.GREEN2;
		batcher.drawSprite(speed.getX(), speed.getY(), speed.getWidth(), speed.getHeight(), speed.region, 
				new float[]{color[0], color[1], color[2],1});
		Assets.font.drawText(batcher, label, speed.getX(), speed.getY(), speed.getHeight()*0.45f, Font.ALIGN_CENTER);
		if(speed.isPressed)
			batcher.drawSprite(speed.getX(), speed.getY(), speed.getWidth(), speed.getHeight(), speed.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});

		if (info != null) {
			batcher.drawSprite(info.getX(), info.getY(), info.getWidth(), info.getHeight(), info.region, new float[]{0.7f, 0.7f, 0.7f, 1f});
			// The question mark is nudged down by 0.17 so it sits visually centred in the circle.
			Assets.font.drawText(batcher, "?", info.getX(), info.getY() - 0.17f, info.getHeight()*0.8f, Font.ALIGN_CENTER);
			if (info.isPressed)
				batcher.drawSprite(info.getX(), info.getY(), info.getWidth(), info.getHeight(), info.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});
		}
	}

	public void presentAccount() {
		batcher.drawSprite(50, 39.5f, 31, 0.3f, Assets.shadow, new float[]{1, 1, 1, 0.3f});
        Assets.font.drawText(batcher, "ACCOUNT SETTINGS", 50, 41, 2.5f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_CENTER);

        // No user shows only the not logged in message and the log in button.
        if (user == null) {
            Assets.font.wrapText(batcher, "YOU ARE NOT CURRENTLY LOGGED INTO AN ACCOUNT", 50, 32, 1.8f, 45, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_CENTER);

            batcher.drawSprite(login.getX(), login.getY(), login.getWidth(), login.getHeight(), login.region, new float[]{0.7f, 0.7f, 0.7f, 1});
            Assets.font.drawText(batcher, "LOG IN", login.getX(), login.getY(), login.getHeight() * 0.5f, 0.4f, Font.ALIGN_CENTER);
            if (login.isPressed)
                batcher.drawSprite(login.getX(), login.getY(), login.getWidth(), login.getHeight(), login.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});
        } else {
            // Four divider lines spaced 7.5 units apart (31.75, 24.25, 16.75, 9.25) separate the
            // account rows.
            batcher.drawSprite(50, 31.75f, 54, 0.3f, Assets.shadow, new float[]{1, 1, 1, 0.3f});
            batcher.drawSprite(50, 24.25f, 54, 0.3f, Assets.shadow, new float[]{1, 1, 1, 0.3f});
            batcher.drawSprite(50, 16.75f, 54, 0.3f, Assets.shadow, new float[]{1, 1, 1, 0.3f});
            batcher.drawSprite(50, 9.25f, 54, 0.3f, Assets.shadow, new float[]{1, 1, 1, 0.3f});

            Assets.font.drawText(batcher, "USERNAME:", 48.5f, 35, 2, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_RIGHT);
            Assets.font.drawText(batcher, user.getUserName(), 51.5f, 35, 2.35f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_LEFT);

            if (user.hasPassword()) {
                batcher.drawSprite(password.getX(), password.getY(), password.getWidth(), password.getHeight(), password.region, new float[]{0.7f, 0.7f, 0.7f, 1});
                Assets.font.drawText(batcher, "CHANGE PASSWORD", password.getX(), password.getY(), password.getHeight() * 0.45f, Font.ALIGN_CENTER);
            } else {
                batcher.drawSprite(password.getX(), password.getY(), password.getWidth(), password.getHeight(), password.region, new float[]{Colors.GREEN2[0], Colors.GREEN2[1], Colors.GREEN2[2], 1});
                Assets.font.drawText(batcher, "SET PASSWORD", password.getX(), password.getY(), password.getHeight() * 0.45f, Font.ALIGN_CENTER);
            }
            if (password.isPressed)
                batcher.drawSprite(password.getX(), password.getY(), password.getWidth(), password.getHeight(), password.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});

            batcher.drawSprite(logout.getX(), logout.getY(), logout.getWidth(), logout.getHeight(), logout.region, new float[]{0.7f, 0.7f, 0.7f, 1});
            Assets.font.drawText(batcher, "LOG OUT", logout.getX(), logout.getY(), logout.getHeight() * 0.5f, Font.ALIGN_CENTER);
            if (logout.isPressed)
                batcher.drawSprite(logout.getX(), logout.getY(), logout.getWidth(), logout.getHeight(), logout.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});

            if (!TextUtils.isEmpty(user.getEmail())) {
                Assets.font.drawText(batcher, user.getEmail().toUpperCase(), 30, 28, 1.8f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_LEFT);

                batcher.drawSprite(email.getX(), email.getY(), email.getWidth(), email.getHeight(), email.region, new float[]{0.7f, 0.7f, 0.7f, 1});
                Assets.font.drawText(batcher, "REMOVE", email.getX(), email.getY(), email.getHeight() * 0.45f, Font.ALIGN_CENTER);
            } else {
                batcher.drawSprite(email.getX(), email.getY(), email.getWidth(), email.getHeight(), email.region, new float[]{Colors.GREEN2[0], Colors.GREEN2[1], Colors.GREEN2[2], 1});
                Assets.font.drawText(batcher, "ADD EMAIL", email.getX(), email.getY(), email.getHeight() * 0.45f, Font.ALIGN_CENTER);
            }
            if (email.isPressed)
                batcher.drawSprite(email.getX(), email.getY(), email.getWidth(), email.getHeight(), email.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});

            // The Facebook badge is always drawn at x 25, whatever layout the Facebook button
            // currently has.
            batcher.drawSprite(25, facebook.getY(), 5, 5,  Assets.smallBar, new float[]{Colors.FACEBOOK[0], Colors.FACEBOOK[1], Colors.FACEBOOK[2], 1});
            batcher.drawSprite(25.7f, facebook.getY(), 1.63f, 3.5f, Assets.facebook);

            if (!TextUtils.isEmpty(user.getFacebookId())) {
                Assets.font.drawText(batcher, user.getFacebookName(), 33, facebook.getY(), 1.8f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_LEFT);

                batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(), facebook.region, new float[]{0.7f, 0.7f, 0.7f, 1});
                Assets.font.drawText(batcher, "UNLINK", facebook.getX(), facebook.getY(), facebook.getHeight() * 0.5f, Font.ALIGN_CENTER);
            } else {
                batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(), facebook.region, new float[]{Colors.FACEBOOK[0], Colors.FACEBOOK[1], Colors.FACEBOOK[2], 1});
                Assets.font.drawText(batcher, "LINK TO FACEBOOK", facebook.getX(), facebook.getY(), facebook.getHeight() * 0.45f, Font.ALIGN_CENTER);
            }
            if (facebook.isPressed)
                batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(), facebook.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});

            // The whole Twitter row, badge, name and button, only appears when a Twitter id is
            // linked.
            if (!TextUtils.isEmpty(user.getTwitterId())) {
                batcher.drawSprite(25, twitter.getY(), 5, 5, Assets.smallBar, new float[]{Colors.TWITTER[0], Colors.TWITTER[1], Colors.TWITTER[2], 1});
                batcher.drawSprite(25, twitter.getY(), 3, 3.8f, 90, Assets.twitter);

                Assets.font.drawText(batcher, "@" + user.getTwitterName(), 33, twitter.getY(), 1.8f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_LEFT);

                batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region, new float[]{0.7f, 0.7f, 0.7f, 1});
                Assets.font.drawText(batcher, "UNLINK", twitter.getX(), twitter.getY(), twitter.getHeight() * 0.5f, Font.ALIGN_CENTER);
                if (twitter.isPressed)
                    batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region, new float[]{0.1f, 0.1f, 0.1f, 0.2f});
            }
        }
	}
	
	public void presentHelp(){
		GL10 gl = g.getGL();
		batcher.drawSprite(50, 40.5f, 12, 0.3f, Assets.shadow, new float[]{1,1,1,0.3f});
		Assets.font.drawText(batcher, "RULES", 50, 42, 2.5f, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_CENTER);
		// Ends the buttonAtlas batch opened in present before the scroller draws its own content.
		batcher.endBatch();
		
		scroller.present();

		// Additive blending lights the two fade strips over the scroller's bottom and top edges,
		// the second rotated 180 degrees.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		batcher.beginBatch(Assets.glowAtlas);
		batcher.drawSprite(50, 5.8f, 58, 5, Assets.fade);
		batcher.drawSprite(50, 37.6f, 59, 5, 180, Assets.fade);
		batcher.endBatch();
		// Restores the blend function set in resume; without it later frames would draw
		// additively.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void dispose() {
		// Removes the listener registered in the constructor so preferences stop calling into this
		// screen.
		prefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
	}

	private final OnSharedPreferenceChangeListener preferenceChangeListener = new OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// Only a switch to off from elsewhere is mirrored onto the toggle; a switch to on is
			// ignored, and a missing key counts as on.
			if ("push".equals(key) && !preferences.getBoolean(key, true)) {
				push.setState(false);
			}
		}
	};
	
	@Override
	public boolean back() {
		if(informing){
			// With the overlay open, back only closes it and keeps this screen.
			infoScreen.dismiss();
			return true;
		}
		// Saves the game state, which holds the speed and mute choices made here, before leaving.
		game.save(game.getState());
		if(online)
			game.setScreen(new LoggedInScreen(game));
		else
			game.setScreen(new MainMenuScreen(game));
		return true;
	}

}
