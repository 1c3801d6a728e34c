package com.bridetia.phaseout.online;

import static com.bridetia.phaseout.online.OnlineSteps.GSON;
import static com.bridetia.phaseout.online.OnlineSteps.field;
import static com.bridetia.phaseout.online.OnlineSteps.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.Card;
import com.bridetia.phaseout.GameScreen;
import com.bridetia.phaseout.Phase;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.services.ChatService;
import com.bridetia.phaseout.online.OnlineSteps.Opponent;
import com.bridetia.phaseout.online.screens.ChatScreen;
import com.bridetia.phaseout.online.screens.CreateGameScreen;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.OnlineGameOverScreen;
import com.bridetia.phaseout.online.screens.OnlineGameScreen;
import com.bridetia.phaseout.online.screens.OnlineRoundScreen;
import com.bridetia.phaseout.online.screens.OnlineStatsScreen;
import com.bridetia.phaseout.online.ui.ChatBubble;
import com.bridetia.stubs.device.ShadowAbortingReceiver;
import com.bridetia.stubs.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Jobs 14 to 17 and the rules that need the running game: moves made here reach the server,
 * the other seats' moves are replayed, chat, the end of a hand and of a game, and pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAbortingReceiver.class)
public class OnlinePlayJobsTest {
    OnlineSteps s;

    OnlineGameScreen table() {
        s.waitFor("the table", () -> s.d.screen() instanceof OnlineGameScreen);
        return (OnlineGameScreen) s.d.screen();
    }

    static Player local(OnlineGameScreen t) {
        return t.round.players.get(t.round.mainPlayer);
    }

    /** Waits for the local player's turn, closing the stages' banners of a new hand. */
    void myTurn(OnlineGameScreen t) {
        s.d.waitSeconds(1);
        if (t.state == GameScreen.POP_UP)
            s.d.tap(40, 24);
        s.waitFor("my turn", () -> local(t).state == 2);
        s.d.waitSeconds(.5f);
    }

    void draw(OnlineGameScreen t) {
        s.d.tap(47, 23);
        s.waitFor("the card drawn", () -> local(t).state == 3);
        s.d.waitSeconds(1);
    }

    /** Drags a hand card, picked where no card above it lies, to (x, y). */
    void move(OnlineGameScreen t, Card card, Vector2 to) {
        List<Card> hand = local(t).hand;
        Rectangle b = card.bounds;
        for (float x = b.lowerLeft.x + .2f; x < b.lowerLeft.x + b.width; x += .2f) {
            boolean covered = false;
            for (int j = hand.indexOf(card) + 1; j < hand.size(); j++)
                covered |= OverlapTester.pointInRectangle(hand.get(j).bounds, x, b.center.y);
            if (!covered) {
                s.d.drag(x, b.center.y, to.x, to.y);
                s.d.waitSeconds(.5f);
                assertFalse("card moved", hand.contains(card));
                return;
            }
        }
        fail("no free spot on the card");
    }

    static Card card(OnlineGameScreen t, int value, int color) {
        for (Card c : local(t).hand)
            if (c.value == value && c.color == color && c.type == 0)
                return c;
        throw new AssertionError("no " + value + "/" + color + " in hand");
    }

    /** The first card that is neither wild nor skip. */
    static Card plain(OnlineGameScreen t) {
        for (Card c : local(t).hand)
            if (c.type == 0)
                return c;
        throw new AssertionError("no plain card");
    }

    /** A card as the server has it. */
    static com.bridetia.phaseout.networking.models.Card nw(int value, int color) {
        return new com.bridetia.phaseout.networking.models.Card(value, color);
    }

    static com.bridetia.phaseout.networking.models.Card nw(Card legacy) {
        return new com.bridetia.phaseout.networking.models.Card(legacy);
    }

    void discard(OnlineGameScreen t, Card c) {
        move(t, c, new Vector2(33, 23));
    }

    /** Lays the stage: the cards (value, colour pairs) on meld 1's slots, then meld 2's. */
    void stage(OnlineGameScreen t, int[] meld1, int[] meld2) {
        s.d.tap(73.5f, 8.5f);
        s.waitFor("laying the stage", () -> local(t).state == 4);
        s.d.waitSeconds(1);
        Phase phase = local(t).phaseStack.get(local(t).curPhase);
        for (int i = 0; i < meld1.length; i += 2)
            move(t, card(t, meld1[i], meld1[i + 1]), phase.markers1.get(i / 2).center);
        for (int i = 0; i < meld2.length; i += 2)
            move(t, card(t, meld2[i], meld2[i + 1]), phase.markers2.get(i / 2).center);
        s.d.tap(73.5f, 8.5f);
        s.waitFor("the stage laid", () -> local(t).state == 3);
        s.d.waitSeconds(1);
    }

    /** Lobby -> a classic game made here with the opponent, who is invited by user name. */
    OnlineGameScreen createWith(Opponent other) {
        s.d.tap(66.65f, 40.95f);
        s.d.tap(40, 34);
        s.waitFor("create screen", () -> s.d.screen() instanceof CreateGameScreen);
        s.d.tap(27, 9);
        s.d.tap(40, 36);
        s.answer(other.name);
        s.waitFor("invited", () -> !((List<?>) field(s.d.screen(), "players")).isEmpty());
        s.d.tap(72.5f, 2.5f);
        return table();
    }

    @Test
    public void job14_playOnlineResignAndRematch() {
        s = new OnlineSteps();
        Opponent bob = new Opponent(unique("bob"));
        s.signUp(unique("ann"));
        OnlineGameScreen t = createWith(bob);
        long id = t.getGameModel().getId();

        // Rule: Ann's moves (first seat, so first turn) reach the server with her discard
        myTurn(t);
        draw(t);
        Card out = plain(t);
        discard(t, out);
        s.waitFor("moves sent", () -> bob.game(id).getCurrentHand().getTurn() == 1);
        Hand hand = bob.game(id).getCurrentHand();
        assertEquals(List.of(Move.DRAW_DECK, Move.DISCARD), List.of(hand.getMoves().get(0).getType(), hand.getMoves().get(1).getType()));
        assertEquals(nw(out), hand.getDiscardPile().get(0));
        assertEquals(10, hand.getSeat(0).getHand().size());
        assertEquals(1, hand.getCurrentPlayerIndex());

        // Rule: Bob's turn, played at the server, comes here by push and his seat replays it
        Game after = bob.drawAndDiscard(id);
        myTurn(t);
        assertEquals(after.getCurrentHand().getDiscardPile().get(0), nw(t.round.hand.discard.getTopCard()));
        assertEquals(10, t.round.players.get(1).hand.size());
        assertEquals(after.getCurrentHand().getDeck().size(), t.round.hand.deck.getDeck().size());
        assertEquals(2, s.game.getSharedPreferences("" + id, Context.MODE_PRIVATE).getInt("lastTurn", -1));

        // Rule: resigning (pause, RESIGN, YES) gives Bob the game; a rematch is offered
        s.d.back();
        s.d.tap(52, 2.5f);
        s.d.tap(30, 14);
        s.waitFor("the standings", () -> s.d.screen() instanceof OnlineStatsScreen);
        Game resigned = bob.game(id);
        assertTrue(resigned.isFinished() && resigned.didPlayerResign(s.me()));
        assertEquals("YOU LOST", field(s.d.screen(), "title"));
        s.d.tap(30, 14);
        OnlineGameScreen rematch = table();
        assertNotEquals(id, rematch.getGameModel().getId());
        assertEquals(resigned.getPlayers().size(), rematch.getGameModel().getPlayers().size());
    }

    @Test
    public void job15_chat() {
        s = new OnlineSteps();
        Opponent bob = new Opponent(unique("bob"));
        s.signUp(unique("ann"));
        long id = bob.newGame("classic", 0, s.me()).getId();
        SharedPreferences gamePrefs = s.game.getSharedPreferences("" + id, Context.MODE_PRIVATE);

        // Bob's message: the game shows in the lobby with the new-message mark
        bob.chat(id, "hello ann");
        LoggedInScreen lobby = (LoggedInScreen) s.d.screen();
        s.waitFor("the marked game", () -> gamePrefs.getBoolean("newMessages", false)
                && ((List<?>) field(lobby, "currentGames")).size() == 1);

        // From the table to the chat (once the message's banner, over the chat button, is gone):
        // read (the mark goes), answered, and a new message comes in
        s.d.tap(16, 24);
        OnlineGameScreen t = table();
        s.d.tap(40, 24);
        s.waitFor("no banner", () -> ((List<?>) field(s.game.notifs, "notifications")).isEmpty());
        s.d.tap(3.5f, 44.5f);
        s.waitFor("the chat", () -> s.d.screen() instanceof ChatScreen);
        ChatScreen chat = (ChatScreen) s.d.screen();
        List<?> bubbles = field(chat.scroll, "bubbles");
        s.waitFor("Bob's message", () -> bubbles.size() == 1);
        float top = ((ChatBubble) bubbles.get(0)).bounds.center.y;
        assertFalse(gamePrefs.getBoolean("newMessages", true));
        assertEquals(View.VISIBLE, s.game.findViewById(R.id.layout_chat_bar).getVisibility());
        ((EditText) s.game.findViewById(R.id.edittext_chat)).setText("hi bob");
        s.game.findViewById(R.id.button_chat_send).performClick();
        s.waitFor("Ann's message", () -> bubbles.size() == 2);
        bob.chat(id, "how are you");
        s.waitFor("Bob's second message", () -> bubbles.size() == 3);
        // Rule: each reload of the thread starts the bubbles at the same top margin
        assertEquals(top, ((ChatBubble) bubbles.get(0)).bounds.center.y, 0);
        List<String> texts = new ArrayList<>();
        for (var message : GSON.fromJson(bob.call("GET", "s/chat/thread/" + id, null), ChatService.ChatThreadResponse.class).getMessages())
            texts.add(message.getText());
        assertEquals(List.of("how are you", "hi bob", "hello ann"), texts);

        s.d.back();
        assertEquals(t, s.d.screen());
        s.d.frames(2);
        assertEquals(View.GONE, s.game.findViewById(R.id.layout_chat_bar).getVisibility());
    }

    /**
     * A game whose deals are rigged (the server shuffles nothing, so the first seat gets eight 1s
     * and two 2s, the second 2s and 3s) and two stages of two sets of four, high score wins: each
     * player goes out once, so after two hands both have completed every stage with a point each.
     */
    @Test
    public void job16_endOfHandAndGameAndTieBreaker() throws ReflectiveOperationException {
        Field shuffle = GameServer.class.getDeclaredField("random");
        shuffle.setAccessible(true);
        Object random = shuffle.get(GameServer.start());
        shuffle.set(GameServer.start(), new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1;
            }
        });
        try {
            s = new OnlineSteps();
            Opponent bob = new Opponent(unique("bob"));
            s.signUp(unique("ann"));
            Map<String, Integer> sets = Map.of("meld1Type", 2, "meld1Length", 4, "meld2Type", 2, "meld2Length", 4);
            long id = bob.newGame(Map.of("phases", List.of(sets, sets), "autoSkip", true, "highScoreWins", true,
                    "wildCardCount", 8, "skipCardCount", 4), 0, s.me()).getId();
            int[] twos = {2, 2, 2, 2, 2, 3, 2, 3}, threes = {3, 1, 3, 1, 3, 2, 3, 2};
            var ones1 = List.of(nw(1, 1), nw(1, 1), nw(1, 2), nw(1, 2));
            var ones2 = List.of(nw(1, 3), nw(1, 3), nw(1, 4), nw(1, 4));

            // Hand 1. Bob lays his stage; Ann opens the game from the lobby and lays hers
            bob.play(id, Move.draw(0, false, nw(3, 3)), Move.meld(0, ones1, ones2), Move.discard(0, nw(3, 3), -1));
            s.waitFor("the game", () -> ((List<?>) field(s.d.screen(), "currentGames")).size() == 1);
            s.d.tap(16, 24);
            OnlineGameScreen t = table();
            myTurn(t);
            draw(t);
            stage(t, twos, threes);
            discard(t, card(t, 3, 4));
            s.waitFor("Ann's turn sent", () -> bob.game(id).getCurrentHand().getTurn() == 2);
            assertEquals(List.of(nw(2, 4), nw(2, 4)), bob.game(id).getCurrentHand().getSeat(1).getHand());
            // Bob goes out on Ann's stage; replayed here, the hand ends and its summary follows
            bob.play(id, Move.draw(0, false, nw(3, 4)), Move.hit(0, 1, 0, List.of(nw(2, 1), nw(2, 1)), false),
                    Move.discard(0, nw(3, 4), -1));
            s.waitFor("the hand's summary", () -> s.d.screen() instanceof OnlineRoundScreen);
            Game game = bob.game(id);
            assertEquals(2, game.getHands().size());
            assertEquals(List.of(1, 0), List.of(game.getPlayerStats(0).getPoints(), game.getPlayerStats(1).getPoints()));
            assertEquals(1, game.getPlayerStats(1).getNextPhase());

            // Hand 2, Ann first. She lays her stage, Bob his, then Ann hits her own and goes out
            s.d.tap(71.5f, 2.5f);
            OnlineGameScreen t2 = table();
            myTurn(t2);
            draw(t2);
            stage(t2, twos, threes);
            discard(t2, card(t2, 3, 3));
            s.waitFor("Ann's turn sent", () -> bob.game(id).getCurrentHand().getTurn() == 1);
            bob.play(id, Move.draw(0, false, nw(3, 4)), Move.meld(0, ones1, ones2), Move.discard(0, nw(3, 4), -1));
            myTurn(t2);
            assertTrue(t2.round.players.get(0).phaseStack.get(1).isComplete);
            draw(t2);
            Rectangle area = local(t2).phaseArea;
            s.d.tap(area.center.x, area.center.y);
            s.waitFor("hitting", () -> local(t2).state == 5);
            s.d.waitSeconds(1);
            for (int i = 0; i < 2; i++)
                move(t2, card(t2, 2, 4), t2.round.hand.hitPhase.suffixBounds1.center);
            s.d.tap(73.5f, 8.5f);
            s.waitFor("the hits laid", () -> local(t2).state == 3);
            discard(t2, card(t2, 3, 4));

            // A tie: the game is over, and the standings offer a tie-breaker
            s.waitFor("game over", () -> s.d.screen() instanceof OnlineGameOverScreen);
            game = bob.game(id);
            assertTrue(game.isFinished() && game.isTie());
            assertEquals(2, game.getWinners().size());
            s.d.waitSeconds(2);
            s.d.tap(74, 2.5f);
            s.waitFor("the standings", () -> s.d.screen() instanceof OnlineStatsScreen);
            s.d.tap(30, 13);
            Game tieBreaker = table().getGameModel();
            assertNotEquals(id, tieBreaker.getId());
            assertEquals(1, tieBreaker.getConfig().getPhases().size());
            assertEquals(2, tieBreaker.getPlayers().size());
        } finally {
            shuffle.set(GameServer.start(), random);
        }
    }

    @Test
    public void job17_pushNotifications() {
        s = new OnlineSteps();
        Opponent bob = new Opponent(unique("bob"));
        s.signUp(unique("ann"));
        NotificationManager notifications = (NotificationManager) s.game.getSystemService(Context.NOTIFICATION_SERVICE);
        long id = bob.newGame("classic", 0, s.me()).getId();

        // In the game: Ann's turn is a banner, which leads to the lobby; no system notification
        LoggedInScreen lobby = (LoggedInScreen) s.d.screen();
        bob.drawAndDiscard(id);
        List<?> banners = field(s.game.notifs, "notifications");
        s.waitFor("the banner", () -> banners.size() == 1);
        s.waitFor("the game", () -> ((List<?>) field(lobby, "currentGames")).size() == 1);
        assertEquals(0, shadowOf(notifications).size());
        s.d.waitSeconds(.5f);
        s.d.tap(3, 45.2f);
        assertTrue(banners.isEmpty());
        assertTrue(s.d.screen() instanceof LoggedInScreen && s.d.screen() != lobby);

        // In the background: a system notification, whose tap opens the game again
        s.d.leave();
        bob.chat(id, "your move");
        s.d.deliverPushes();
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification("" + id, 1);
        assertEquals("your move", shadowOf(shown).getContentText().toString());
        assertEquals(PhaseOutGame.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        s.d.comeBack();
        s.d.frames(2);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(s.game.getSharedPreferences("" + id, Context.MODE_PRIVATE).getBoolean("newMessages", false));
        assertTrue(s.game.getSharedPreferences("notificationsPrefs", Context.MODE_PRIVATE).getAll().isEmpty());

        // The table left open in the background catches up with Bob's move when Ann comes back
        s.d.tap(16, 24);
        OnlineGameScreen t = table();
        myTurn(t);
        draw(t);
        discard(t, plain(t));
        s.waitFor("moves sent", () -> bob.game(id).getCurrentHand().getTurn() == 2);
        s.d.leave();
        Game after = bob.drawAndDiscard(id);
        s.d.deliverPushes();
        s.d.comeBack();
        myTurn(t);
        assertEquals(t, s.d.screen());
        assertEquals(after.getCurrentHand().getDiscardPile().get(0), nw(t.round.hand.discard.getTopCard()));
    }
}
