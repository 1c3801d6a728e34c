/*
 * Tests model classes without a server: Achievements.checkOver over a series of finished games,
 * GameConfig converting to GameOptions and back, Card converting to and from the offline Card, and
 * Phase and Seat meld handling. ended() builds a two-player Round with the human in seat 0 and a
 * computer opponent in seat 1. In the achievements test the games add up on one Achievements
 * object, so the order of the checkOver calls decides which achievements hold.
 */
package com.bridetia.phaseout.networking.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.Round;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ModelsTest {

    // A finished two-player game: seat 0 is the human, seat 1 the computer
    private static Round ended(int type, int wilds, boolean humanWins, int humanPoints, int aiStages) {
        // The human always finishes on curPhase 10; the computer always has 60 points and aiStages
        // stages.
        GameOptions options = new GameOptions();
        options.type = type;
        options.numPlayers = 2;
        options.numWilds = wilds;
        Round round = new Round(options);
        Player me = round.players.get(0), ai = round.players.get(1);
        ai.isAI = true;
        ai.points = 60;
        ai.curPhase = aiStages;
        me.points = humanPoints;
        me.curPhase = 10;
        round.winner = humanWins ? me : ai;
        return round;
    }

    @Test
    public void achievementsAreDecidedAtTheEndOfAGame() {
        Achievements a = new Achievements();
        // First game: classic, no wilds, a win with 0 points while the computer reached 3 stages.
        a.checkOver(ended(GameOptions.CLASSIC, 0, true, 0, 3));
        assertTrue(a.classic && a.classicChamp && a.novice && a.groundRunning && a.auNatural && a.noFrills && a.perfect);
        assertFalse(a.noContest || a.loser || a.hobbyist || a.socialite || a.different || a.heatUp);

        // Second game: special with 4 wilds, lost; loser and different hold, todaysSpecial does
        // not.
        a.checkOver(ended(GameOptions.SPECIAL, 4, false, 30, 10));
        assertTrue(a.loser && a.different);
        assertFalse(a.todaysSpecial);

        // A win streak starts again after the loss; custom wins with wilds are not "natural"
        a.checkOver(ended(GameOptions.CUSTOM, 4, true, 20, 3));
        a.checkOver(ended(GameOptions.CUSTOM, 4, true, 20, 3));
        assertFalse(a.heatUp || a.noContest || a.wellRounded || a.intermediate);
        // The third win in a row, with the computer on 0 stages, brings heatUp and noContest.
        a.checkOver(ended(GameOptions.CUSTOM, 4, true, 20, 0));
        assertTrue(a.heatUp && a.noContest && a.experimenter && a.domainMaster);
        assertFalse(a.onRoll || a.tweakHead);

        // Counters travel with setFields: the tenth game played earns hobbyist
        Achievements copy = new Achievements();
        // By now a has 5 games; the 4 below make 9 for the copy, so hotSeat is its tenth.
        copy.setFields(a);
        for (int i = 0; i < 4; i++) {
            copy.checkOver(ended(GameOptions.CLASSIC, 4, true, 20, 3));
        }
        assertFalse(copy.hobbyist);
        Round hotSeat = ended(GameOptions.CLASSIC, 4, true, 20, 3);
        // A human opponent in seat 1 is what earns socialite here.
        hotSeat.players.get(1).isAI = false;
        copy.checkOver(hotSeat);
        assertTrue(copy.hobbyist && copy.socialite && copy.onRoll && copy.intermediate);
        // Games played on the copy leave a's counters unchanged.
        assertFalse(a.hobbyist);
    }

    @Test
    public void gameConfigBecomesGameOptionsAndBack() {
        String json = "{\"phases\":[{\"meld1Type\":2,\"meld1Length\":3,\"meld2Type\":1,\"meld2Length\":4},"
                + "{\"meld1Type\":3,\"meld1Length\":7,\"meld2Type\":0,\"meld2Length\":0}],\"autoSkip\":true,"
                + "\"tradingAllowed\":true,\"sameColorRuns\":false,\"shufflePhases\":true,\"highScoreWins\":false,"
                + "\"wildCardCount\":6,\"skipCardCount\":2}";
        Gson gson = new Gson();
        GameOptions options = gson.fromJson(json, GameConfig.class).toGameOptions();
        // autoSkip true becomes chooseSkip false; the false sameColorRuns and highScoreWins become
        // false colorRuns and scoreToWin.
        assertFalse(options.chooseSkip || options.colorRuns || options.scoreToWin);
        assertTrue(options.reuseWild && options.shufflePhases);
        assertEquals(6, options.numWilds);
        assertEquals(2, options.numSkips);
        // No deal count is in the JSON, yet toGameOptions gives 10.
        assertEquals(10, options.dealCount);
        assertEquals(2, options.numPhases);
        assertEquals(2, options.phases.get(0).contract1.type);
        assertEquals(4, options.phases.get(0).contract2.length);
        assertEquals(7, options.phases.get(1).contract1.length);
        // meld2Length 0 leaves the second stage without a second contract.
        assertNull(options.phases.get(1).contract2);
        assertEquals(2, options.phases.get(1).number);
        // Compared as JSON trees, so the order of keys does not matter.
        assertEquals(JsonParser.parseString(json), gson.toJsonTree(new GameConfig(options)));
    }

    @Test
    public void cardsConvertToAndFromTheOfflineCards() {
        com.bridetia.phaseout.Card wild = new Card(13).toLegacyCard();
        com.bridetia.phaseout.Card skip = new Card(14).toLegacyCard();
        com.bridetia.phaseout.Card seven = new Card(7, com.bridetia.phaseout.Card.COLOR_GREEN).toLegacyCard();
        assertEquals(com.bridetia.phaseout.Card.TYPE_WILD, wild.type);
        assertEquals(com.bridetia.phaseout.Card.TYPE_SKIP, skip.type);
        assertEquals(0, seven.type);
        assertEquals(7, seven.value);
        assertEquals("GREEN", seven.getColor());
        assertTrue(new Card(wild).isWild() && new Card(skip).isSkip());
        // The green seven equals Card(7, 3) and not Card(7, 2).
        assertEquals(new Card(7, 3), new Card(seven));
        assertFalse(new Card(7, 2).equals(new Card(seven)));
        // A wild is sent as value 13 with color 0.
        assertEquals("{\"value\":13,\"color\":0}", new Gson().toJson(new Card(wild)));
    }

    @Test
    public void serverRunsCountWildsAndMeldsLeaveTheOtherCopies() {
        Phase runOfSeven = new Phase(3);
        Card wild = new Card(13);
        // The wild takes the 5 between 4 and 6, so 3 to 9 is a run of seven.
        assertTrue(runOfSeven.areMeldsValid(List.of(new Card(3, 1), new Card(4, 2), wild, new Card(6, 1),
                new Card(7, 3), new Card(8, 4), new Card(9, 1)), null, false));
        // Here the wild would have to be a 5, but a real 5 follows it, so the run is refused.
        assertFalse(runOfSeven.areMeldsValid(List.of(new Card(3, 1), new Card(4, 2), wild, new Card(5, 1),
                new Card(6, 3), new Card(7, 4), new Card(8, 1)), null, false));

        // A set of 5s laid from a hand holding two red 5s keeps the second one
        Seat seat = new Seat();
        seat.setHand(new ArrayList<>(List.of(new Card(5, 1), new Card(5, 1), new Card(5, 2), new Card(5, 3), new Card(9, 2))));
        seat.setMeld1(new ArrayList<>());
        // Only one copy of each melded card leaves the hand, so one red 5 and the 9 remain.
        seat.applyMelds(List.of(new Card(5, 1), new Card(5, 2), new Card(5, 3)), null);
        assertEquals(List.of(new Card(5, 1), new Card(9, 2)), seat.getHand());
    }
}
