/*
 * Checks that the app's Retrofit services work as PhaseApplication builds them, against a
 * GameServer started before each test, with every call made synchronously through execute(). setUp
 * starts the server, calls Device.mainThreadCallbacks and fetches the application, and service()
 * builds any service interface on the application's one Retrofit. Sign-up, log-in and logout
 * change the current user stored through the app, so a test playing several players logs in again
 * before each player's calls. Names come from unique(), so accounts made by earlier tests never
 * clash.
 */
package com.bridetia.phaseout.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.ChatMessage;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.ServerConfig;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.AccountService.SignInRequest;
import com.bridetia.phaseout.networking.services.ChatService;
import com.bridetia.phaseout.networking.services.ConfigService;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.networking.services.GameService.MovesRequest;
import com.bridetia.phaseout.networking.services.GameService.NewGameRequest;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.stubs.server.GameServer;
import com.bridetia.stubs.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's Retrofit services, as PhaseApplication builds them, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineApiTest {
    /**
     * Set in setUp; its Retrofit and preferences carry the session between calls.
     */
    private PhaseApplication app;

    @Before
    public void setUp() {
        // The server must be up before any service call in a test.
        GameServer.start();
        Device.mainThreadCallbacks();
        app = (PhaseApplication) RuntimeEnvironment.getApplication();
    }

    private <T> T service(Class<T> type) {
        // A new proxy on each call, but all of them share the application's one Retrofit, so a
        // log-in through one service changes who the others act for.
        return app.getRetrofit().create(type);
    }

    // The server outlives each test, so every test makes its own accounts
    private User signUp(String name) throws Exception {
        return service(AccountService.class).signUp(new SignInRequest(name, "secret", name + "@example.org"))
                .execute().body().getUser();
    }

    private static String unique(String name) {
        // Appends the first 8 characters of a random UUID, for example "ann" becomes "ann" plus 8
        // hex characters; unique("") gives just those 8 characters.
        return name + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    public void configPointsTheAppAtTheServer() throws Exception {
        ServerConfig config = service(ConfigService.class).getConfig().execute().body();
        // The server's API URL must match the base_url resource the app was built with.
        assertEquals(app.getString(R.string.base_url), config.getApiUrl());
        assertTrue(config.getFreeMinimumVersionCode() <= 46);
    }

    @Test
    public void signUpLogInAndSessions() throws Exception {
        // A token the server does not know logs the app out
        app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).edit()
                .putString("accessToken", "stale").putLong("currentUserId", 99).commit();
        // With the stale token stored, the server answers 401, and the stored user id drops to -1.
        assertEquals(401, service(UserService.class).meNoCache().execute().code());
        assertEquals(-1, User.getCurrentUserId(app));

        AccountService account = service(AccountService.class);
        String name = unique("ann");
        long id = signUp(name).getId();
        assertEquals(id, User.getCurrentUserId(app));
        // The same name in upper case is refused with 409, so names clash regardless of case.
        assertEquals(409, account.signUp(new SignInRequest(name.toUpperCase(), "other")).execute().code());
        assertEquals(401, account.logIn(new SignInRequest(name, "wrong")).execute().code());
        account.logout().execute();
        assertEquals(-1, User.getCurrentUserId(app));
        // Logging in again gives back the id that sign-up made.
        assertEquals(id, account.logIn(new SignInRequest(name, "secret")).execute().body().getUser().getId());
        assertEquals(name, service(UserService.class).meNoCache().execute().body().getUserName());

        // Facebook: a new account without a user name, named afterwards
        String facebookId = unique("");
        // The server takes the Facebook id from the token after "fb-", so the user's facebookId
        // equals facebookId.
        User user = account.logInFacebook("fb-" + facebookId).execute().body().getUser();
        assertEquals(facebookId, user.getFacebookId());
        assertNull(user.getUserName());
        String fay = unique("fay");
        assertEquals(fay, account.setUserName(fay).execute().body().getUserName());
        assertEquals(fay, service(UserService.class).meNoCache().execute().body().getUserName());
    }

    @Test
    public void createJoinAndPlayAGame() throws Exception {
        // Ann signs up last, so she is the current user who creates the game with one open seat;
        // no hand exists until it fills.
        AccountService account = service(AccountService.class);
        GameService games = service(GameService.class);
        String bob = unique("bob");
        signUp(bob);
        signUp(unique("ann"));
        Game game = games.newGame(new NewGameRequest("classic", 1)).execute().body();
        assertEquals(1, game.getOpenSeats());
        assertTrue(game.getHands().isEmpty());

        // Bob logs in, so the listing and the join below are his.
        account.logIn(new SignInRequest(bob, "secret")).execute();
        List<Long> open = new ArrayList<>();
        for (Game g : games.getOpenGames().execute().body()) {
            open.add(g.getId());
        }
        assertTrue(open.contains(game.getId()));
        // The last seat filled deals the first hand; the dealer is the last seat, so the creator starts
        game = games.join(game.getId()).execute().body();
        Hand hand = game.getCurrentHand();
        assertEquals(0, game.getOpenSeats());
        // Bob, in seat 1, holds 10 cards after the deal.
        assertEquals(10, hand.getSeat(1).getHand().size());
        // 96 + 8 + 4 is 108 cards; less 21 leaves 87 in the deck.
        assertEquals(96 + 8 + 4 - 21, hand.getDeck().size());
        assertEquals(0, hand.getCurrentPlayerIndex());
        Card top = hand.getDeck().get(0);
        List<Card> annCards = hand.getSeat(0).getHand();
        Move draw = Move.draw(0, false, top);
        // Bob is still logged in and sends moves for seat 0, so the server refuses with 409.
        assertEquals(409, games.sendMoves(moves(game, annCards, draw)).execute().code());

        // Logs in as whoever holds seat 0, which is Ann.
        account.logIn(new SignInRequest(game.getPlayer(0).getUserName(), "secret")).execute();
        Move shortStage = Move.meld(0, annCards.subList(0, 2), annCards.subList(2, 4));
        // Each meld here has only 2 cards, so the server refuses the turn with 400.
        assertEquals(400, games.sendMoves(moves(game, annCards, draw, shortStage)).execute().code());
        // The hand after the turn: Ann's cards plus the drawn top card, less the discard.
        List<Card> kept = new ArrayList<>(annCards);
        kept.add(top);
        // Not a skip: with two players that would give Ann the next turn too
        Card discarded = kept.stream().filter(c -> !c.isSkip()).findFirst().get();
        kept.remove(discarded);
        game = games.sendMoves(moves(game, kept, draw, Move.discard(0, discarded, -1))).execute().body();
        hand = game.getCurrentHand();
        assertEquals(1, hand.getTurn());
        assertEquals(1, hand.getCurrentPlayerIndex());
        assertEquals(discarded, hand.getDiscardPile().get(0));
        assertEquals(kept, hand.getSeat(0).getHand());
        // One card fewer than after the deal: 108 less 22 leaves 86.
        assertEquals(96 + 8 + 4 - 22, hand.getDeck().size());

        // Replay from the deal: the hand as dealt, then the turn's moves
        GameService.GameResponse replay = games.get(game.getId(), 0, -1).execute().body();
        // get with turn 0 returns the hand as dealt plus the 2 moves played since, the draw and
        // the discard.
        assertEquals(0, replay.getHandSnapshot().getTurn());
        assertEquals(annCards, replay.getHandSnapshot().getSeat(0).getHand());
        assertEquals(2, replay.getPlaybackMoves().size());
        assertEquals(Move.DISCARD, replay.getPlaybackMoves().get(1).getType());
    }

    private static MovesRequest moves(Game game, List<Card> hand, Move... moves) {
        List<com.bridetia.phaseout.Card> cards = new ArrayList<>();
        for (Card card : hand) {
            cards.add(card.toLegacyCard());
        }
        // The turn comes from the Game passed in, so callers pass the latest game the server
        // returned.
        return new MovesRequest(game.getId(), game.getCurrentHand().getTurn(), cards, moves);
    }

    @Test
    public void chatThreadIsNewestFirst() throws Exception {
        String ann = unique("ann");
        signUp(ann);
        // Ann, signed up just before, creates the game and writes both messages.
        long gameId = service(GameService.class).newGame(new NewGameRequest("special", 2)).execute().body().getId();
        ChatService chat = service(ChatService.class);
        chat.sendMessage(new ChatService.ChatRequest("first", gameId)).execute();
        assertEquals(ann, chat.sendMessage(new ChatService.ChatRequest("second", gameId)).execute().body().getAuthor().getUserName());
        List<String> texts = new ArrayList<>();
        for (ChatMessage message : chat.getMessages(gameId).execute().body().getMessages()) {
            texts.add(message.getText());
        }
        // getMessages lists the second message before the first.
        assertEquals(List.of("second", "first"), texts);
    }
}
