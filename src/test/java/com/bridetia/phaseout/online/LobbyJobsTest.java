package com.bridetia.phaseout.online;

import static com.bridetia.phaseout.online.OnlineSteps.field;
import static com.bridetia.phaseout.online.OnlineSteps.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.OnlineSteps.Opponent;
import com.bridetia.phaseout.online.screens.CreateGameScreen;
import com.bridetia.phaseout.online.screens.FacebookSelectScreen;
import com.bridetia.phaseout.online.screens.JoinGameScreen;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.NewGameScreen;
import com.bridetia.phaseout.online.screens.OnlineGameScreen;
import com.bridetia.phaseout.online.screens.OnlineStatsScreen;
import com.bridetia.phaseout.online.screens.WaitScreen;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;
import com.bridetia.stubs.device.ShadowAbortingReceiver;
import com.bridetia.stubs.server.GameServer;
import com.facebook.GraphRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 11, 12 and 13: the lobby, making a new game (modes, invites, open seats, the waiting room)
 * and joining one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAbortingReceiver.class)
public class LobbyJobsTest {
    OnlineSteps s;

    static List<Long> ids(List<User> users) {
        List<Long> ids = new ArrayList<>();
        for (User user : users)
            ids.add(user.getId());
        return ids;
    }

    /** On a game's table: pause, MENU, back in the lobby. */
    void toLobby() {
        s.d.back();
        s.d.tap(6, 2.5f);
        s.waitFor("lobby", () -> s.d.screen() instanceof LoggedInScreen);
    }

    /** Lobby: + NEW GAME, then the button at y. */
    void newGame(float y) {
        s.d.tap(66.65f, 40.95f);
        s.waitFor("new game screen", () -> s.d.screen() instanceof NewGameScreen);
        s.d.tap(40, y);
    }

    /** Create screen: INVITE PLAYER, then the way at y. */
    void invite(float y) {
        s.d.tap(27, 9);
        s.d.tap(40, y);
    }

    @Test
    public void job11_lobby() {
        s = new OnlineSteps();
        s.signUp(unique("ann"));
        Opponent bob = new Opponent(unique("bob"));
        // Bob makes two games with Ann: in one he plays his turn, the other he leaves. The lobby
        // hears of both by push.
        Game playing = bob.newGame("classic", 0, s.me());
        bob.drawAndDiscard(playing.getId());
        Game left = bob.newGame("classic", 0, s.me());
        bob.call("PUT", "s/games/resign", Map.of("gameId", left.getId()));
        LoggedInScreen lobby = (LoggedInScreen) s.d.screen();
        s.waitFor("both games", () -> ((List<?>) field(lobby, "currentGames")).size() == 1
                && ((List<?>) field(lobby, "finishedGames")).size() == 1);

        // The ongoing game opens on Ann's turn
        s.d.tap(16, 24);
        s.waitFor("the table", () -> s.d.screen() instanceof OnlineGameScreen);
        OnlineGameScreen table = (OnlineGameScreen) s.d.screen();
        assertEquals(playing.getId(), table.getGameModel().getId());
        assertEquals(table.round.mainPlayer, table.round.hand.curPlayer);
        toLobby();

        // The finished one, on its tab, opens on the standings
        s.d.tap(41.15f, 40.55f);
        s.d.tap(16, 24);
        s.waitFor("the standings", () -> s.d.screen() instanceof OnlineStatsScreen);
        assertEquals("YOU WON!", field(s.d.screen(), "title"));
    }

    @Test
    public void job12_customModeAndInvites() throws JSONException {
        s = new OnlineSteps();
        // A custom mode saved on this device in the second slot, the first empty: three stages,
        // five wilds, high score wins
        GameState state = s.game.getState();
        GameOptions mode = new GameOptions();
        mode.setPhases(3);
        mode.setWilds(5);
        mode.setScoring(true);
        state.saveOptions(mode, 1);
        state.names[1] = "TRIO";
        Opponent bob = new Opponent(unique("bob"));
        Opponent cat = new Opponent(unique("cat"));
        Opponent dan = new Opponent(unique("dan"));
        String danFacebook = unique("fb");
        dan.call("PUT", "s/linkFacebook", Map.of("authToken", "fb-" + danFacebook));
        GraphRequest.friends = new JSONArray().put(new JSONObject().put("id", danFacebook).put("name", "1 DAN")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", GameServer.BASE_URL + "/none"))));
        s.signUp(unique("ann"));

        newGame(34);
        s.waitFor("create screen", () -> s.d.screen() instanceof CreateGameScreen);
        CreateGameScreen create = (CreateGameScreen) s.d.screen();
        List<User> players = field(create, "players");
        // Rules: classic -> special -> custom, which offers the saved modes
        s.d.tap(40, 37.5f);
        s.d.tap(40, 37.5f);
        s.d.tap(60, 29.8f);
        assertTrue(create.custom);
        assertEquals("TRIO", create.label);

        invite(36);
        s.answer(bob.name);
        s.waitFor("Bob", () -> players.size() == 1);
        invite(26);
        s.answer(cat.name + "@example.org");
        s.waitFor("Cat", () -> players.size() == 2);
        s.d.tap(53, 9);
        s.waitFor("friends", () -> s.d.screen() instanceof FacebookSelectScreen
                && (boolean) field(field(s.d.screen(), "scroller"), "initialized"));
        // Dan, in the last group ("#"), is the last row: scrolled to the bottom, and tapped
        for (int i = 0; i < 5; i++) {
            s.d.drag(40, 5, 40, 35);
            s.d.waitSeconds(1);
        }
        s.d.tap(40, 6);
        s.waitFor("Dan", () -> s.d.screen() == create && players.size() == 3);
        // Four players is a full table
        invite(16);
        MessageSubScreen full = field(create, "fullMessage");
        assertTrue(full.active);
        s.d.tap(40, 14);
        assertFalse(full.active);

        s.d.tap(72.5f, 2.5f);
        s.waitFor("the table", () -> s.d.screen() instanceof OnlineGameScreen);
        Game game = ((OnlineGameScreen) s.d.screen()).getGameModel();
        assertEquals(List.of(s.me(), bob.user.getId(), cat.user.getId(), dan.user.getId()), ids(game.getPlayers()));
        assertEquals(3, game.getConfig().getPhases().size());
        assertEquals(5, game.getConfig().getWildCardCount());
        assertTrue(game.getConfig().isHighScoreWins());
    }

    @Test
    public void job12_openSeatsAndWaitingRoom() {
        s = new OnlineSteps();
        Opponent bob = new Opponent(unique("bob"));
        Opponent cat = new Opponent(unique("cat"));
        s.signUp(unique("ann"));
        newGame(34);
        s.waitFor("create screen", () -> s.d.screen() instanceof CreateGameScreen);
        CreateGameScreen create = (CreateGameScreen) s.d.screen();
        s.d.tap(40, 37.5f);
        assertEquals(1, create.configType);

        // A random player's seat, and one for an address with no account, who gets an e-mail
        invite(16);
        invite(26);
        String address = unique("nobody") + "@example.org";
        s.answer(address);
        s.says(s.game.getString(R.string.invite_message));
        s.d.press(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(s.game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + address, mail.getDataString());
        assertEquals(2, (int) field(create, "openSeats"));

        s.d.tap(72.5f, 2.5f);
        s.waitFor("the waiting room", () -> s.d.screen() instanceof WaitScreen);
        Game waiting = field(s.d.screen(), "gameModel");
        assertEquals(2, waiting.getOpenSeats());
        assertTrue(waiting.getConfig().isHighScoreWins());
        // The seats are taken: the first hand is dealt and the table opens
        bob.call("POST", "s/games/join", Map.of("gameId", waiting.getId()));
        s.waitFor("Bob in", () -> ((Game) field(s.d.screen(), "gameModel")).getPlayers().size() == 2);
        cat.call("POST", "s/games/join", Map.of("gameId", waiting.getId()));
        s.waitFor("the table", () -> s.d.screen() instanceof OnlineGameScreen);
        Game game = ((OnlineGameScreen) s.d.screen()).getGameModel();
        assertEquals(waiting.getId(), game.getId());
        assertEquals(List.of(s.me(), bob.user.getId(), cat.user.getId()), ids(game.getPlayers()));
    }

    @Test
    public void job13_joinAnOpenGameOrARandomOne() {
        s = new OnlineSteps();
        Opponent bob = new Opponent(unique("bob"));
        s.signUp(unique("ann"));
        Game open = bob.newGame("classic", 1);

        // Bob's game is the newest, last in the list: scrolled to, and tapped
        newGame(25);
        s.waitFor("open games", () -> s.d.screen() instanceof JoinGameScreen
                && (boolean) field(field(s.d.screen(), "scroller"), "initialized"));
        List<Game> games = field(s.d.screen(), "games");
        int index = 0;
        while (games.get(index).getId() != open.getId())
            index++;
        ScrollBox list = field(s.d.screen(), "scroller");
        // Tiles are 10 high, the first at the top of the list's view (y 0 to 40)
        while (-10 * index - list.frustum.lowerLeft.y < 6) {
            s.d.drag(40, 5, 40, 35);
            s.d.waitSeconds(1);
        }
        s.d.tap(40, -10 * index - list.frustum.lowerLeft.y - 2);
        s.waitFor("the table", () -> s.d.screen() instanceof OnlineGameScreen);
        Game game = ((OnlineGameScreen) s.d.screen()).getGameModel();
        assertEquals(open.getId(), game.getId());
        assertEquals(List.of(bob.user.getId(), s.me()), ids(game.getPlayers()));

        // A random opponent: whichever game is open, or a new one waiting for one
        toLobby();
        newGame(16);
        s.waitFor("a game", () -> s.d.screen() instanceof WaitScreen || s.d.screen() instanceof OnlineGameScreen);
        game = s.d.screen() instanceof WaitScreen ? field(s.d.screen(), "gameModel")
                : ((OnlineGameScreen) s.d.screen()).getGameModel();
        assertTrue(game.getPlayerIndex(s.me()) >= 0);
        assertTrue(game.getId() != open.getId());
    }
}
