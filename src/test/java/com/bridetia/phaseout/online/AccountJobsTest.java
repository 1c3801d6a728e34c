package com.bridetia.phaseout.online;

import static com.bridetia.phaseout.online.OnlineSteps.GSON;
import static com.bridetia.phaseout.online.OnlineSteps.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Achievements;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.OnlineSteps.Opponent;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.phaseout.screens.SettingsScreen;
import com.bridetia.stubs.device.ShadowAbortingReceiver;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Jobs 10, 18 and 19: accounts (sign up, log in, forgotten password, Facebook), the account tab of
 * the settings, and achievements kept in step with the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAbortingReceiver.class)
public class AccountJobsTest {
    OnlineSteps s;

    /** The user as the server has it, looked up by another player. */
    static User lookUp(Opponent by, String query) {
        return GSON.fromJson(by.call("GET", "s/users/" + query, null), User.class);
    }

    /** Lobby -> settings, account tab, with the user loaded from the server. */
    SettingsScreen accountTab() {
        s.d.tap(75, 3.8f);
        s.waitFor("settings", () -> s.d.screen() instanceof SettingsScreen);
        s.d.tap(10.3f, 34.1f);
        SettingsScreen settings = (SettingsScreen) s.d.screen();
        s.waitFor("the user", () -> OnlineSteps.field(settings, "user") != null);
        s.d.waitSeconds(.5f);
        return settings;
    }

    void logOut() {
        accountTab();
        s.d.tap(70, 5);
        s.waitFor("login screen", () -> s.d.screen() instanceof LoginScreen);
    }

    @Test
    public void job10_signUpLogInForgottenPasswordAndFacebook() {
        s = new OnlineSteps();
        Opponent bob = new Opponent(unique("bob"));
        String ann = unique("ann");
        s.signUp(ann);
        long id = s.me();
        assertEquals(id, lookUp(bob, "getByUserName?userName=" + ann).getId());

        // Log in with user name and password; a wrong password is refused
        logOut();
        assertEquals(-1, s.me());
        s.d.tap(40, 42);
        s.answer(ann, "wrong");
        s.says("INCORRECT USER NAME OR PASSWORD");
        s.d.press(DialogInterface.BUTTON_POSITIVE);
        s.d.tap(40, 42);
        s.answer(ann, "secret");
        s.waitFor("lobby", () -> s.d.screen() instanceof LoggedInScreen);
        assertEquals(id, s.me());

        // Forgotten password, from the login dialog: only a known e-mail address is answered
        logOut();
        s.d.tap(40, 42);
        s.d.press(DialogInterface.BUTTON_NEUTRAL);
        s.answer("nobody" + ann + "@example.org");
        s.says("NO ACCOUNT HAS THAT E-MAIL");
        s.d.press(DialogInterface.BUTTON_POSITIVE);
        s.d.tap(40, 42);
        s.d.press(DialogInterface.BUTTON_NEUTRAL);
        s.answer(ann + "@example.org");
        s.says("HAS BEEN SENT TO");
        s.d.press(DialogInterface.BUTTON_POSITIVE);

        // Facebook: a new account chooses its user name, which must not be taken
        LoginManager.userId = unique("fb");
        s.d.tap(40, 32);
        s.says("CHOOSE A USER NAME");
        s.answer(ann);
        s.says("ALREADY TAKEN");
        s.d.press(DialogInterface.BUTTON_POSITIVE);
        s.says("CHOOSE A USER NAME");
        String fay = unique("fay");
        s.answer(fay);
        s.waitFor("lobby", () -> s.d.screen() instanceof LoggedInScreen);
        User user = lookUp(bob, "getByFacebook?facebookId=" + LoginManager.userId);
        assertEquals(fay, user.getUserName());
        assertEquals(user.getId(), s.me());
    }

    @Test
    public void job18_accountSettings() {
        s = new OnlineSteps();
        Opponent bob = new Opponent(unique("bob"));
        String ann = unique("ann");
        s.signUp(ann);
        SettingsScreen settings = accountTab();

        // Password: the current one is asked for
        s.d.tap(36, 5);
        s.answer("wrong", "better");
        s.says("INCORRECT PASSWORD");
        // Rule: a refused change leaves the account as it was, the user still cached
        assertTrue(s.prefs().getString("cachedCurrentUser", "").contains(ann));
        s.d.press(DialogInterface.BUTTON_POSITIVE);
        s.d.tap(36, 5);
        s.answer("secret", "better");
        s.says(s.game.getString(R.string.pass_set));
        s.d.press(DialogInterface.BUTTON_POSITIVE);
        Opponent.request(null, "POST", "logIn", Map.of("userName", ann, "password", "better"));

        // E-mail: the address given at sign-up is removed, then another one added
        s.d.tap(68, 28);
        s.waitFor("no e-mail", () -> TextUtils.isEmpty(lookUp(bob, "getByUserName?userName=" + ann).getEmail()));
        s.d.waitSeconds(.5f);
        s.d.tap(50, 28);
        s.answer("new" + ann + "@example.org");
        s.says(s.game.getString(R.string.email_set));
        s.d.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("new" + ann + "@example.org", lookUp(bob, "getByUserName?userName=" + ann).getEmail());

        // Facebook: linked, then unlinked with the same button
        LoginManager.userId = unique("fb");
        s.d.tap(50, 20.5f);
        s.waitFor("linked", () -> LoginManager.userId.equals(lookUp(bob, "getByUserName?userName=" + ann).getFacebookId()));
        s.d.waitSeconds(.5f);
        s.d.tap(68, 20.5f);
        s.waitFor("unlinked", () -> TextUtils.isEmpty(lookUp(bob, "getByUserName?userName=" + ann).getFacebookId()));
        assertSame(settings, s.d.screen());

        // Log out: the session ends on the server too
        String token = s.prefs().getString("accessToken", null);
        s.d.tap(70, 5);
        s.waitFor("login screen", () -> s.d.screen() instanceof LoginScreen);
        assertEquals(-1, s.me());
        s.d.waitSeconds(.5f);
        assertThrows(AssertionError.class, () -> Opponent.request(token, "GET", "s/users/me", null));
    }

    @Test
    public void job19_achievementsKeptInStepWithServer() {
        s = new OnlineSteps();
        // Earned on another device, and on this one before logging in
        Opponent ann = new Opponent(unique("ann"));
        ann.call("POST", "s/achievements", Map.of("classic", true, "gamesPlayed", 5));
        s.game.getState().achievements.perfect = true;
        s.game.save(s.game.getState());

        s.d.tap(57.6f, 33.3f);
        s.waitFor("login screen", () -> s.d.screen() instanceof LoginScreen);
        s.d.tap(40, 42);
        s.answer(ann.name, "secret");
        s.waitFor("lobby", () -> s.d.screen() instanceof LoggedInScreen);
        s.waitFor("merged here", () -> s.game.getState().achievements.classic);
        s.d.waitSeconds(.5f);
        assertTrue(s.game.getState().achievements.perfect);
        Achievements server = GSON.fromJson(ann.call("GET", "s/achievements", null), Achievements.class);
        assertTrue(server.classic && server.perfect);
        assertEquals(5, (int) OnlineSteps.field(server, "gamesPlayed"));
        assertNotEquals(0, (int) OnlineSteps.field(s.game.getState().achievements, "gamesPlayed"));
    }
}
