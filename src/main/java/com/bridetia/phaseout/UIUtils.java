/*
 * Builds and shows the game's Android dialogs on the PhaseOutGame activity, which serves as
 * context, string source, Retrofit provider and UI-thread runner. Public entry points wrap their
 * work in ui(), so the dialog is built on the UI thread whatever thread called them. Every dialog
 * goes through show(), which records it in the static dialog field so dismiss() can close the
 * latest one. Server requests show one of the spinners made once in the constructor, then enqueue
 * a Reply that dismisses that spinner and sorts the outcome into success, refusal message or
 * network error. The offline edit dialogs cast the current screen, write the entered value into
 * its options or the GameState, and save.
 */
package com.bridetia.phaseout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.screens.CreateGameScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Android dialogs of the game: account and invite dialogs with their server calls, the edit
 * dialogs PhaseOutGame's handler opens, loading indicators and error messages. Callers run on the
 * GL thread, the main thread or in Retrofit callbacks, so every method moves its work to the UI
 * thread itself. Showing a dialog that is already up does nothing.
 */
public class UIUtils {

	/** What R.string.username_restr asks of a user name. */
	static final String NAME = "[A-Za-z0-9]{3,20}";
	/** The "logging in" spinner, also shown and dismissed by LoginScreen. */
	public static ProgressDialog progress;
	/** The last prompt shown, closed by dismiss(). */
	static AlertDialog dialog;

	/**
	 * The activity behind every dialog, string lookup, Retrofit service and current screen used
	 * here.
	 */
	PhaseOutGame game;
	/**
	 * Made once and shown again on each request; only loading can be cancelled with the back
	 * button, the others stay until code dismisses them.
	 */
	ProgressDialog loading, forcing, configLoading, lookup;
	/**
	 * Kept so networkError can see whether its message is still on screen and not stack a second
	 * copy.
	 */
	AlertDialog netError;

	/** Receives the number entered in a number dialog. */
	interface Entry {
		/**
		 * Called only with a value already checked to lie between the dialog's min and max.
		 */
		void set(int n);
	}

	public UIUtils(PhaseOutGame game) {
		this.game = game;
		// progress is static, so building another UIUtils replaces the spinner that LoginScreen
		// shows and dismisses.
		progress = spinner("LOGGING IN...", false);
		loading = spinner("LOADING...", true);
		forcing = spinner("LOADING...", false);
		configLoading = spinner("LOADING...", false);
		lookup = spinner(game.getString(R.string.user_lookup), false);
		// configLoading cannot be cancelled, so EXIT, which finishes the activity, or
		// loadOrExitFinish are the only ways off it.
		configLoading.setButton(DialogInterface.BUTTON_NEGATIVE, "EXIT", (d, w) -> game.finish());
	}

	/**
	 * Indeterminate, so it spins with no progress value; cancelable decides whether back closes
	 * it.
	 */
	ProgressDialog spinner(String message, boolean cancelable) {
		ProgressDialog p = new ProgressDialog(game);
		p.setMessage(message);
		p.setIndeterminate(true);
		p.setCancelable(cancelable);
		return p;
	}

	/**
	 * Closes only the dialog most recently passed through show(); earlier ones stay up, and before
	 * any dialog this does nothing.
	 */
	public static void dismiss() {
		if (dialog != null) dialog.dismiss();
	}

	void ui(Runnable r) {
		// runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise.
		game.runOnUiThread(r);
	}

	AlertDialog show(AlertDialog.Builder builder) {
		// Nested dialogs, such as a message opened from a dialog's OK, replace this reference too.
		dialog = builder.show();
		return dialog;
	}

	/** A message with OK; one that leads on (ok given) cannot be cancelled. */
	void message(String text, DialogInterface.OnClickListener ok) {
		// A null OK listener just closes the box; with ok == null the box is also cancellable,
		// with a listener it must be answered with OK.
		ui(() -> show(new AlertDialog.Builder(game).setMessage(text).setCancelable(ok == null)
				.setPositiveButton("OK", ok)));
	}

	LinearLayout box() {
		LinearLayout box = new LinearLayout(game);
		box.setOrientation(LinearLayout.VERTICAL);
		// The padding resource is read in pixels and used on all four sides.
		int pad = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
		box.setPadding(pad, pad, pad, pad);
		return box;
	}

	/**
	 * Fields appear in the box in the order this is called, so callers' call order is the
	 * on-screen order.
	 */
	EditText field(LinearLayout box, String hint, int type, String text) {
		EditText e = new EditText(game);
		e.setHint(hint);
		e.setInputType(type);
		e.setText(text);
		box.addView(e);
		return e;
	}

	static String text(EditText e) {
		// Trimmed, so an entry of spaces counts as empty; password fields are read untrimmed
		// instead.
		return e.getText().toString().trim();
	}

	/** A dialog with an OK and a CANCEL button; ok runs when OK is pressed. */
	void ask(String title, String message, LinearLayout box, Runnable ok) {
		// Does not post to the UI thread itself, so it is called only from inside ui() or a button
		// listener. An AlertDialog button closes the dialog after its listener, so a refused entry
		// is answered with a new message, not by keeping this one open.
		show(new AlertDialog.Builder(game).setTitle(title).setMessage(message).setView(box)
				.setPositiveButton("OK", (d, w) -> ok.run()).setNegativeButton("CANCEL", null));
	}

	/** Asks for a whole number from min to max; other entries are refused. */
	void number(String title, int value, int min, int max, Entry entry) {
		ui(() -> {
			LinearLayout box = box();
			EditText e = field(box, min + " - " + max, InputType.TYPE_CLASS_NUMBER, "" + value);
			ask(title, null, box, () -> {
				// An empty entry closes the dialog with no change and no message.
				if (text(e).isEmpty()) return;
				int n;
				try {
					n = Integer.parseInt(text(e));
				} catch (NumberFormatException x) {
					// The field takes digits only, so parsing fails mainly on too many digits;
					// MAX_VALUE then lands outside the range unless max is MAX_VALUE.
					n = Integer.MAX_VALUE;
				}
				// Example: with min 0 and max 4, "3" calls entry.set(3), while "7" shows "ENTER A
				// NUMBER FROM 0 TO 4.".
				if (n >= min && n <= max) entry.set(n);
				else message("ENTER A NUMBER FROM " + min + " TO " + max + ".", null);
			});
		});
	}

	/**
	 * Server replies for the dialogs: the spinner given is dismissed, a failure is a network error,
	 * and a refused request (status 4xx) shows refusal, when given, then runs after.
	 */
	abstract class Reply<T> implements Callback<T> {
		ProgressDialog spinner;
		String refusal;
		DialogInterface.OnClickListener after;

		Reply(ProgressDialog spinner, String refusal, DialogInterface.OnClickListener after) {
			this.spinner = spinner;
			this.refusal = refusal;
			this.after = after;
		}

		/**
		 * Receives only 2xx responses.
		 */
		abstract void ok(Call<T> call, Response<T> response);

		@Override
		public void onResponse(Call<T> call, Response<T> response) {
			// Dismissed first, so the spinner is gone on every path, including the refusal and
			// error dialogs.
			spinner.dismiss();
			// Example: a 409 with a refusal shows it and runs after on OK; a 409 with refusal
			// null, or a 500, shows the network error.
			if (response.isSuccessful()) ok(call, response);
			else if (refusal != null && response.code() >= 400 && response.code() < 500) message(refusal, after);
			else networkError();
		}

		@Override
		public void onFailure(Call<T> call, Throwable t) {
			// Reached when no response arrived at all, such as a connection failure.
			t.printStackTrace();
			spinner.dismiss();
			networkError();
		}
	}

	AccountService account() {
		// A new service proxy is created on each call.
		return game.getRetrofit().create(AccountService.class);
	}

	// ---------------------------------------------------------------- indicators and messages

	public void loadOrExit() {
		ui(() -> configLoading.show());
	}

	public void loadOrExitFinish() {
		ui(() -> configLoading.dismiss());
	}

	public void loadStart() {
		ui(() -> loading.show());
	}

	public void loadFinish() {
		ui(() -> loading.dismiss());
	}

	public void forceLoad() {
		ui(() -> forcing.show());
	}

	public void forceLoadFinish() {
		ui(() -> forcing.dismiss());
	}

	public void networkError() {
		ui(() -> {
			// While a network error message is showing, further errors add nothing.
			if (netError == null || !netError.isShowing())
				netError = show(new AlertDialog.Builder(game).setMessage(R.string.net_error_mess)
						.setPositiveButton("OK", null));
		});
	}

	/** Without the server config the game cannot go on, so OK ends it. */
	public void networkErrorKickOut() {
		// Cannot be cancelled, so OK, which finishes the activity, is the only way out.
		ui(() -> show(new AlertDialog.Builder(game).setMessage(R.string.net_error_mess).setCancelable(false)
				.setPositiveButton("OK", (d, w) -> game.finish())));
	}

	public void settingsError(VerifyError e) {
		e.printStackTrace();
		message("SETTINGS ARE NOT AVAILABLE ON THIS DEVICE.", null);
	}

	public void linkError() {
		message("THIS FACEBOOK ACCOUNT IS ALREADY LINKED TO ANOTHER USER.", null);
	}

	/** PhaseOutGame.onClick handles the three buttons. */
	public void promptRating() {
		// The activity is the listener of all three buttons.
		ui(() -> show(new AlertDialog.Builder(game).setTitle(R.string.popup_title).setMessage(R.string.popup_msg)
				.setPositiveButton(R.string.popup_btn1, game).setNeutralButton(R.string.popup_btn2, game)
				.setNegativeButton(R.string.popup_btn3, game)));
	}

	public void promptUpdate() {
		// The store page opens through a VIEW intent on the URL from the string resources.
		ui(() -> show(new AlertDialog.Builder(game).setTitle(R.string.update_title).setMessage(R.string.update_msg)
				.setPositiveButton(R.string.update_confirm, (d, w) -> game.startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(game.getString(R.string.store_url)))))
				.setNegativeButton(R.string.update_cancel, null)));
	}

	// ---------------------------------------------------------------- account

	public void logIn(final LoginScreen screen) {
		ui(() -> {
			LinearLayout box = box();
			EditText name = field(box, "USER NAME", InputType.TYPE_CLASS_TEXT, "");
			EditText pass = field(box, "PASSWORD", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "");
			show(new AlertDialog.Builder(game).setTitle("LOG IN").setView(box)
					.setPositiveButton("LOG IN", (d, w) -> {
						// The name is checked trimmed and the password raw; either empty closes
						// the dialog without a request.
						if (text(name).isEmpty() || pass.getText().length() == 0) return;
						progress.show();
						// The password is sent untrimmed, so its leading or trailing spaces are
						// part of it.
						account().logIn(new AccountService.SignInRequest(text(name), pass.getText().toString()))
								.enqueue(new Reply<AccountService.LoginResponse>(progress,
										"INCORRECT USER NAME OR PASSWORD.", null) {
									@Override
									void ok(Call<AccountService.LoginResponse> call, Response<AccountService.LoginResponse> response) {
										screen.success();
									}
								});
					})
					.setNeutralButton("FORGOT PASSWORD", (d, w) -> forgotPassword())
					.setNegativeButton("CANCEL", null));
		});
	}

	/**
	 * Runs from the LOG IN dialog's button listener, already on the UI thread, so it skips ui().
	 */
	void forgotPassword() {
		LinearLayout box = box();
		EditText email = field(box, "E-MAIL", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "");
		ask("FORGOT PASSWORD", null, box, () -> {
			if (text(email).isEmpty()) return;
			forcing.show();
			account().forgotPassword(text(email)).enqueue(new Reply<Void>(forcing, "NO ACCOUNT HAS THAT E-MAIL ADDRESS.", null) {
				@Override
				void ok(Call<Void> call, Response<Void> response) {
					// The field is read again when the reply comes, so the address shown is the
					// one entered.
					message("AN E-MAIL TO RESET YOUR PASSWORD HAS BEEN SENT TO " + text(email), null);
				}
			});
		});
	}

	public void signUp(final LoginScreen screen) {
		ui(() -> {
			LinearLayout box = box();
			EditText name = field(box, "USER NAME", InputType.TYPE_CLASS_TEXT, "");
			EditText pass = field(box, "PASSWORD", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "");
			EditText email = field(box, "E-MAIL (OPTIONAL)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "");
			ask("CREATE AN ACCOUNT", game.getString(R.string.username_restr), box, () -> {
				// NAME must match the whole string: "Player1" passes, "ab" (too short) and
				// "Player_1" (underscore) fail.
				if (!text(name).matches(NAME)) {
					message(game.getString(R.string.username_restr), null);
					return;
				}
				if (pass.getText().length() == 0) return;
				progress.show();
				// An empty e-mail is sent as null, so no address is stored.
				String mail = text(email).isEmpty() ? null : text(email);
				account().signUp(new AccountService.SignInRequest(text(name), pass.getText().toString(), mail))
						.enqueue(new Reply<AccountService.LoginResponse>(progress,
								"THAT USER NAME OR E-MAIL ADDRESS IS ALREADY TAKEN.", null) {
							@Override
							void ok(Call<AccountService.LoginResponse> call, Response<AccountService.LoginResponse> response) {
								screen.success();
							}
						});
			});
		});
	}

	/**
	 * Picks the user name of an account made through Facebook. When required, the dialog cannot be
	 * cancelled and comes back after a refused name.
	 */
	public void setUsername(final boolean required, final String name, final LoginScreen screen) {
		ui(() -> {
			LinearLayout box = box();
			EditText e = field(box, "USER NAME", InputType.TYPE_CLASS_TEXT, name == null ? "" : name);
			// Reopens this dialog with the rejected name filled in; it is handed to both the
			// bad-name message and the refusal, whose OK runs it. When not required it is null and
			// those messages just close.
			DialogInterface.OnClickListener again = required ? (d, w) -> setUsername(true, text(e), screen) : null;
			AlertDialog.Builder b = new AlertDialog.Builder(game).setTitle("CHOOSE A USER NAME")
					.setMessage(R.string.username_restr).setView(box).setCancelable(!required)
					.setPositiveButton("OK", (d, w) -> {
						if (!text(e).matches(NAME)) {
							message(game.getString(R.string.username_restr), again);
							return;
						}
						progress.show();
						account().setUserName(text(e)).enqueue(new Reply<User>(progress,
								"THAT USER NAME IS ALREADY TAKEN.", again) {
							@Override
							void ok(Call<User> call, Response<User> response) {
								screen.success();
							}
						});
					});
			// Without a CANCEL button and not cancellable, a required dialog ends only through a
			// name the server accepts.
			if (!required) b.setNegativeButton("CANCEL", null);
			show(b);
		});
	}

	public void changePassword() {
		ui(() -> {
			LinearLayout box = box();
			int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			EditText old = field(box, "CURRENT PASSWORD", type, "");
			EditText pass = field(box, "NEW PASSWORD", type, "");
			ask("CHANGE PASSWORD", null, box, () -> {
				// Only the new password is checked for emptiness; an empty current password is
				// still sent.
				if (pass.getText().length() == 0) return;
				forcing.show();
				account().changePassword(new AccountService.PasswordRequest(old.getText().toString(), pass.getText().toString()))
						.enqueue(new Reply<User>(forcing, "INCORRECT PASSWORD.", null) {
							@Override
							void ok(Call<User> call, Response<User> response) {
								message(game.getString(R.string.pass_set), null);
							}
						});
			});
		});
	}

	/** Sets a first password (no old one); the callback gets the server's reply. */
	public void setPassword(final Callback<User> callback) {
		ui(() -> {
			LinearLayout box = box();
			EditText pass = field(box, "PASSWORD", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "");
			ask("SET PASSWORD", null, box, () -> {
				if (pass.getText().length() == 0) return;
				forcing.show();
				// A null old password asks the server to set a first one.
				account().changePassword(new AccountService.PasswordRequest(null, pass.getText().toString()))
						.enqueue(new Reply<User>(forcing, null, null) {
							@Override
							void ok(Call<User> call, Response<User> response) {
								message(game.getString(R.string.pass_set), null);
							}

							@Override
							public void onResponse(Call<User> call, Response<User> response) {
								// super runs first, so the spinner is closed and the success
								// message raised before the callback, which gets every response,
								// failed ones too.
								super.onResponse(call, response);
								callback.onResponse(call, response);
							}

							@Override
							public void onFailure(Call<User> call, Throwable t) {
								super.onFailure(call, t);
								// The callback also hears of failures after the network error is
								// shown.
								callback.onFailure(call, t);
							}
						});
			});
		});
	}

	/** The callback is called only on success: SettingsScreen reads the body unchecked. */
	public void setEmail(final Callback<User> callback) {
		ui(() -> {
			LinearLayout box = box();
			EditText email = field(box, "E-MAIL", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "");
			ask("ADD E-MAIL", null, box, () -> {
				if (text(email).isEmpty()) return;
				forcing.show();
				account().updateEmail(text(email)).enqueue(new Reply<User>(forcing,
						"THAT E-MAIL ADDRESS IS USED BY ANOTHER ACCOUNT.", null) {
					@Override
					void ok(Call<User> call, Response<User> response) {
						// The callback runs before the confirmation message, and only for 2xx
						// responses.
						callback.onResponse(call, response);
						message(game.getString(R.string.email_set), null);
					}
				});
			});
		});
	}

	// ---------------------------------------------------------------- invites

	public void inviteUsername(final CreateGameScreen screen) {
		ui(() -> {
			LinearLayout box = box();
			EditText name = field(box, "USER NAME", InputType.TYPE_CLASS_TEXT, "");
			ask("INVITE", game.getString(R.string.invite_user), box, () -> {
				if (text(name).isEmpty()) return;
				lookup.show();
				game.getRetrofit().create(UserService.class).getByUserName(text(name))
						.enqueue(new Reply<User>(lookup, "NO PLAYER HAS THAT USER NAME.", null) {
							@Override
							void ok(Call<User> call, Response<User> response) {
								// The found user is added to the game being created.
								screen.addPlayer(response.body());
							}
						});
			});
		});
	}

	/**
	 * An address with no account gets an e-mail invitation, and the game an open seat that the
	 * invited player can join.
	 */
	public void inviteEmail(final CreateGameScreen screen) {
		ui(() -> {
			LinearLayout box = box();
			EditText email = field(box, "E-MAIL", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "");
			ask("INVITE", game.getString(R.string.invite_email), box, () -> {
				String address = text(email);
				if (address.isEmpty()) return;
				lookup.show();
				game.getRetrofit().create(UserService.class).getByEmail(address)
						.enqueue(new Reply<User>(lookup, null, null) {
							@Override
							void ok(Call<User> call, Response<User> response) {
								screen.addPlayer(response.body());
							}

							@Override
							public void onResponse(Call<User> call, Response<User> response) {
								// A 404 means no account has the address; any other code goes
								// through the usual Reply handling, where refusal null turns other
								// 4xx into a network error.
								if (response.code() != 404) {
									super.onResponse(call, response);
									return;
								}
								// super.onResponse is skipped here, so the spinner is closed by
								// hand.
								lookup.dismiss();
								// A mailto: SENDTO intent, offered through a chooser, opens a mail
								// app with the invite subject and body filled in.
								Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
								i.putExtra(Intent.EXTRA_SUBJECT, game.getString(R.string.email_subj));
								i.putExtra(Intent.EXTRA_TEXT, game.getString(R.string.email_body));
								game.startActivity(Intent.createChooser(i, game.getString(R.string.send_invite)));
								// The game gets an open seat whatever the mail app does.
								screen.addRandomPlayer();
								message(game.getString(R.string.invite_message), null);
							}
						});
			});
		});
	}

	// ---------------------------------------------------------------- edit dialogs (offline)

	/** Renames player j on the PlayerEditScreen; the name is kept in GameState.plyrNames. */
	public void editPlayer(final int j) {
		ui(() -> {
			// The cast holds only if PlayerEditScreen is still current when the posted task runs.
			final PlayerEditScreen screen = (PlayerEditScreen) game.getCurrentScreen();
			LinearLayout box = box();
			EditText e = field(box, "NAME", InputType.TYPE_CLASS_TEXT, screen.round.players.get(j).name);
			ask("PLAYER NAME", null, box, () -> {
				if (text(e).isEmpty()) return;
				screen.round.players.get(j).setName(text(e));
				// Index j of plyrNames matches player j, and the whole state is saved at once.
				game.getState().plyrNames[j] = text(e);
				game.save(game.getState());
			});
		});
	}

	public void editWilds() {
		ui(() -> {
			final GameOptions options = ((CustomRulesScreen) game.getCurrentScreen()).options;
			// options::setWilds receives the checked number.
			number("WILD CARDS", options.numWilds, 0, GameOptions.maxWilds, options::setWilds);
		});
	}

	public void editSkips() {
		ui(() -> {
			final GameOptions options = ((CustomRulesScreen) game.getCurrentScreen()).options;
			number("SKIP CARDS", options.numSkips, 0, GameOptions.maxSkips, options::setSkips);
		});
	}

	/**
	 * Length of meld what-10 on the EditPhaseScreen: a meld takes at least 2 cards, and both
	 * together at most the 10 dealt.
	 */
	public void editLength(final int what) {
		ui(() -> {
			final EditPhaseScreen screen = (EditPhaseScreen) game.getCurrentScreen();
			// what 11 edits meld 1 and what 12 meld 2.
			final int cont = what - 10;
			Contract c = cont == 1 ? screen.phase.contract1 : screen.phase.contract2;
			// Example: with meld 1 six cards long, meld 2 may be 2 to 4 cards; meld 1 alone may
			// reach 10.
			int max = cont == 1 ? 10 : 10 - screen.phase.contract1.length;
			// A meld not yet set starts the field at 2.
			number("MELD " + cont + " LENGTH", c == null ? 2 : c.length, 2, max, n -> screen.setContract(cont, n));
		});
	}

	/**
	 * Names the mode on the CustomPhaseScreen and saves it to slot what-20. The slot is kept in the
	 * options (1-based, as CustomLoadScreen sets it) so a later save goes to the same slot.
	 */
	public void editOptions(final int what) {
		ui(() -> {
			// Example: what 20 gives slot 0, stored in the options as slot 1.
			final int slot = what - 20;
			final GameState state = game.getState();
			final GameOptions options = ((CustomPhaseScreen) game.getCurrentScreen()).options;
			LinearLayout box = box();
			// The field is filled with the slot's name only when that slot already holds a saved
			// mode.
			EditText e = field(box, "NAME", InputType.TYPE_CLASS_TEXT, state.oSaved[slot] ? state.names[slot] : "");
			ask("NAME THIS GAME MODE", null, box, () -> {
				if (text(e).isEmpty()) return;
				options.slot = slot + 1;
				// The options and name are written into the state first, then game.save writes the
				// state out.
				state.saveOptions(options, slot);
				state.names[slot] = text(e);
				game.save(state);
			});
		});
	}
}
