/*
 * Helpers for the online tests. The constructor boots the device to the main menu, and signUp taps
 * through to the lobby. Opponent signs up its own account over HTTP and then creates games, plays
 * turns and chats at the server without the device. Tests read private screen state through field
 * and poll with waitFor, which fails with the current screen and dialog text. GSON is shared by
 * both sides, so server JSON is parsed the same way everywhere.
 */
package com.bridetia.phaseout.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bridetia.phaseout.MainMenuScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.stubs.device.Device;
import com.bridetia.stubs.server.GameServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Steps the online job tests share: the game started on the device stand-in up to the main menu
 * and on into the lobby, and other players who play at the game-server stand-in directly.
 */
class OnlineSteps {
    /**
     * Dates are read and written with milliseconds and a numeric zone offset.
     */
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    final Device d;
    final PhaseOutGame game;

    OnlineSteps() {
        // The device must be started before anything below, since game comes from it.
        d = Device.start();
        game = d.game;
        // Granted up front so posting notifications is not refused in the push tests.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Committed before the wait, so the game goes straight to the main menu instead of
        // stopping at the intro.
        prefs().edit().putBoolean("introShown", true).commit();
        waitFor("main menu", () -> d.screen() instanceof MainMenuScreen);
    }

    /** The server outlives each test: every test makes its own accounts. */
    static String unique(String name) {
        // Adds a random number below 2^30 in base 36, at most six characters, so names from
        // earlier runs are unlikely to clash.
        return name + Integer.toString(new Random().nextInt(1 << 30), 36);
    }

    SharedPreferences prefs() {
        return game.getSharedPreferences(game.getString(R.string.preferences), Context.MODE_PRIVATE);
    }

    long me() {
        return User.getCurrentUserId(game);
    }

    void waitFor(String what, BooleanSupplier condition) {
        // d.waitFor returns whether the condition came true; if not, the message names what was
        // awaited, the screen class and the dialog text.
        assertTrue("waiting for " + what + ", on " + d.screen().getClass().getSimpleName() + ", dialog " + d.dialogText(),
                d.waitFor(condition));
    }

    void says(String text) {
        // The null check covers the case where no dialog is open yet.
        waitFor("a dialog saying " + text, () -> d.dialogText() != null && d.dialogText().contains(text));
    }

    /** Fills the open dialog's fields in order and presses its OK button. */
    void answer(String... fields) {
        // Each string goes into the dialog field with the same index, so the callers' order must
        // match the dialog's layout.
        for (int i = 0; i < fields.length; i++)
            d.fill(i, fields[i]);
        d.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** From the main menu: PLAY ONLINE, CREATE AN ACCOUNT; ends in the lobby. */
    void signUp(String name) {
        d.tap(57.6f, 33.3f);
        waitFor("login screen", () -> d.screen() instanceof LoginScreen);
        d.tap(40, 22);
        // Name, password and email, in the order the sign-up dialog lists its fields.
        answer(name, "secret", name + "@example.org");
        waitFor("lobby", () -> d.screen() instanceof LoggedInScreen);
    }

    /** A field of the screen or model, private or not. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        try {
            // Walks from the object's class up through its superclasses, so fields declared in a
            // parent screen are found too.
            for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(object);
                } catch (NoSuchFieldException e) {
                    // Only at the top of the hierarchy is the lookup given up and the exception
                    // rethrown.
                    if (c.getSuperclass() == null)
                        throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so callers can use this inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Another player, on another device: at the server stand-in directly. */
    static class Opponent {
        final String name;
        final User user;
        final String token;

        /**
         * Signing up at construction gives the token that every later call sends.
         */
        Opponent(String name) {
            this.name = name;
            JsonObject login = request(null, "POST", "signUp",
                    Map.of("userName", name, "password", "secret", "email", name + "@example.org")).getAsJsonObject();
            token = login.get("accessToken").getAsString();
            user = GSON.fromJson(login.get("user"), User.class);
        }

        /**
         * A null token sends no Authorization header, which the sign-up call relies on; a null
         * body sends no content.
         */
        static JsonElement request(String token, String method, String path, Object body) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(GameServer.BASE_URL + "/api/" + path).openConnection();
                c.setRequestMethod(method);
                if (token != null)
                    c.setRequestProperty("Authorization", token);
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = c.getResponseCode();
                // For error statuses the body is read from the error stream, so the failed
                // assertion can show the server's message along with the code.
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    assertTrue(method + " " + path + ": " + code + " " + text, code < 400);
                    return JsonParser.parseString(text);
                }
            } catch (IOException e) {
                // Network failures become unchecked and end the test.
                throw new IllegalStateException(e);
            }
        }

        JsonElement call(String method, String path, Object body) {
            return request(token, method, path, body);
        }

        Game game(long id) {
            return GSON.fromJson(call("GET", "s/games/" + id, null), Game.class);
        }

        /** A game with the players given (ids) and open seats; config is a preset name or a GameConfig. */
        Game newGame(Object config, int openSeats, long... players) {
            return GSON.fromJson(call("POST", "s/games/new",
                    Map.of("config", config, "openSeats", openSeats, "players", players)), Game.class);
        }

        /** The moves of one turn, with the hand they leave this player. */
        Game play(long gameId, Move... moves) {
            Hand hand = game(gameId).getCurrentHand();
            // Starts from the hand of the first move's seat; every move in one call is taken to be
            // that seat's.
            List<Card> cards = new ArrayList<>(hand.getSeat(moves[0].getPlayerIndex()).getHand());
            for (Move move : moves) {
                // Draws add their card; melds, hits and discards take theirs out. List.remove
                // drops one equal card per call, so two equal cards must be listed twice.
                if (move.getType() == Move.DRAW_DECK || move.getType() == Move.DRAW_DISCARD)
                    cards.add(move.getCard());
                else if (move.getType() == Move.MELD) {
                    move.getMeld1().forEach(cards::remove);
                    if (move.getMeld2() != null)
                        move.getMeld2().forEach(cards::remove);
                } else if (move.getType() == Move.HIT)
                    move.getCards().forEach(cards::remove);
                else if (move.getType() == Move.DISCARD)
                    cards.remove(move.getCard());
            }
            // currentTurn is the hand's turn from before these moves, read with the snapshot
            // above.
            return GSON.fromJson(call("PUT", "s/games/moves", Map.of("gameId", gameId, "currentTurn", hand.getTurn(),
                    "moves", moves, "hand", cards)), Game.class);
        }

        /** Draws from the deck and discards a card that is neither skip nor wild. */
        Game drawAndDiscard(long gameId) {
            // The discard is picked from the hand before the draw, and the draw takes the deck's
            // first card. Example: hand 14, 5/1 with top card 7/2 gives a draw of 7/2 and a
            // discard of 5/1.
            Game game = game(gameId);
            int seat = game.getPlayerIndex(user.getId());
            Hand hand = game.getCurrentHand();
            for (Card c : hand.getSeat(seat).getHand())
                if (!c.isSkip() && !c.isWild())
                    return play(gameId, Move.draw(seat, false, hand.getDeck().get(0)), Move.discard(seat, c, -1));
            // Reached when every card in the seat's hand is a skip or a wild.
            throw new IllegalStateException("no card to discard");
        }

        void chat(long gameId, String text) {
            // Posts as this opponent; the reply body is not used.
            call("POST", "s/chat", Map.of("gameId", gameId, "text", text));
        }
    }
}
