/*
 * Checks that the table replays moves an opponent made at the server. A Round is built from a
 * Gson-parsed Game, and the opponent seat gets a move list. The round and its card mover are then
 * stepped by hand with fixed time steps until that turn is over. A move appended to the same list
 * afterwards must also be played, so the list is read as the game runs and not copied once.
 */
package com.bridetia.phaseout.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.phaseout.AIPlayer;
import com.bridetia.phaseout.Hand;
import com.bridetia.phaseout.Phase;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.Round;
import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Move;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OnlinePlayerTest {

    // Two seats, stage "set of 3"; seat 1 (the opponent) is to play, deck top first
    private static final String GAME = "{\"id\":9,\"players\":[{\"id\":1,\"userName\":\"ANN\"},{\"id\":2,\"userName\":\"BOB\"}],"
            + "\"playerStats\":[{\"phaseStack\":[0]},{\"phaseStack\":[0]}],"
            + "\"config\":{\"phases\":[{\"meld1Type\":2,\"meld1Length\":3}],\"skipCardCount\":1},"
            + "\"hands\":[{\"id\":5,\"currentPlayerIndex\":1,\"turn\":1,\"moves\":[{\"type\":6}],"
            + "\"seats\":[{\"hand\":[{\"value\":1,\"color\":1},{\"value\":2,\"color\":1}],\"meld1\":[]},"
            + "{\"hand\":[{\"value\":5,\"color\":1},{\"value\":9,\"color\":4},{\"value\":5,\"color\":2},{\"value\":14},"
            + "{\"value\":5,\"color\":3}],\"meld1\":[]}],"
            + "\"deck\":[{\"value\":7,\"color\":1},{\"value\":3,\"color\":2}],\"discardPile\":[{\"value\":2,\"color\":3}]}]}";

    @Test
    public void opponentsQueuedMovesArePlayedOnTheTable() {
        // Fast cards and a short wait let the whole replay finish within the loop's budget of 400
        // steps of 0.05 s (20 s of game time).
        AIPlayer.cardSpeed = 150;
        AIPlayer.waitTime = .1f;
        Hand.vel = 150;
        Game game = new Gson().fromJson(GAME, Game.class);
        Round round = new Round(game, game.getCurrentHand());
        // The mover is advanced by hand next to round.update in each loop below.
        round.hand.mover = new ObjMover();
        List<Move> moves = new ArrayList<>();
        moves.add(Move.draw(1, false, new Card(7, 1)));
        moves.add(Move.meld(1, List.of(new Card(5, 1), new Card(5, 2), new Card(5, 3)), null));
        moves.add(Move.discard(1, new Card(14), -1));
        // Seat 0 is the local player, so seat 1 becomes the OnlinePlayer that plays this list.
        round.setPlayers(0, moves);

        Player bob = round.players.get(1);
        assertTrue(bob instanceof OnlinePlayer);
        assertEquals(1, bob.state);
        // Stops once Bob is back to two cards, still current and waiting (state 1). The counts:
        // five cards, plus 7/1, minus three 5s, minus 14, gives 9/4 and 7/1.
        for (int i = 0; i < 400 && !(bob.hand.size() == 2 && round.hand.curPlayer == 1 && bob.state == 1); i++) {
            round.update(.05f);
            round.hand.mover.update(.05f);
        }

        // Drawn from the deck, stage laid, skip discarded: ANN's turn is skipped and BOB waits
        // for moves that are not there yet
        assertEquals(1, round.hand.deck.getSize());
        // Both sides are wrapped in the server Card type so equality compares value and colour
        // only.
        assertEquals(new Card(14), new Card(round.hand.discard.getTopCard()));
        assertEquals(new Card(9, 4), new Card(bob.hand.get(0)));
        assertEquals(new Card(7, 1), new Card(bob.hand.get(1)));
        Phase stage = bob.phaseStack.get(0);
        assertTrue(stage.isComplete);
        assertEquals(new Card(5, 3), new Card(stage.contCards1.get(2)));
        assertEquals(1, round.hand.curPlayer);
        assertEquals(1, bob.state);
        assertFalse(round.players.get(0).isSkipped);
        assertEquals(0, round.players.get(0).state);

        // A move queued later is played in its turn
        moves.add(Move.draw(1, true, new Card(14)));
        // A draw adds a third card, so the loop ends as soon as the hand grows, within 40 steps (2
        // s).
        for (int i = 0; i < 40 && bob.hand.size() == 2; i++) {
            round.update(.05f);
            round.hand.mover.update(.05f);
        }
        assertEquals(new Card(14), new Card(bob.hand.get(2)));
    }
}
