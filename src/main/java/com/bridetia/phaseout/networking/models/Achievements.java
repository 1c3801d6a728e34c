package com.bridetia.phaseout.networking.models;

import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.Round;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The achievements earned on this device (kept in GameState and in step with the server), and the
 * counters they are decided from. A game is won when a human player wins it; flags once earned
 * stay earned.
 */
public class Achievements implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean hobbyist, enthusiast, addict,
            classic, broke, tradition, different,
            verySpecial, specialist, experimenter,
            tweakHead, controlFreak, classicChamp,
            todaysSpecial, domainMaster, wellRounded,
            socialite, auNatural, noFrills, loser,
            perfect, bomb, groundRunning, novice,
            intermediate, professional, expert,
            master, goOut, heatUp, onRoll,
            unbeatable, noContest;

    private int gamesPlayed, gamesWon, winStreak, classicPlayed, specialPlayed, customPlayed;

    public Achievements() {
    }

    /**
     * Copies every flag and counter of other into this object.
     */
    public void setFields(Achievements other) {
        try {
            for (Field field : Achievements.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(this, field.get(other));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // The draw pile ran out during a hand and the discards were shuffled back in
    public void setGoOut() {
        goOut = true;
    }

    // Decides the achievements of a game that has just ended
    public void checkOver(Round round) {
        Player winner = round.winner;
        boolean won = winner != null && !winner.isAI;
        GameOptions options = round.options;

        gamesPlayed++;
        hobbyist |= gamesPlayed >= 10;
        enthusiast |= gamesPlayed >= 50;
        addict |= gamesPlayed >= 100;

        switch (options.type) {
            case GameOptions.CLASSIC:
                classicPlayed++;
                classic = true;
                broke |= classicPlayed >= 10;
                tradition |= classicPlayed >= 25;
                classicChamp |= won;
                break;
            case GameOptions.SPECIAL:
                specialPlayed++;
                different = true;
                verySpecial |= specialPlayed >= 10;
                specialist |= specialPlayed >= 25;
                todaysSpecial |= won;
                break;
            case GameOptions.CUSTOM:
                customPlayed++;
                experimenter = true;
                tweakHead |= customPlayed >= 10;
                controlFreak |= customPlayed >= 25;
                domainMaster |= won;
                break;
        }
        wellRounded |= classicChamp && todaysSpecial && domainMaster;

        int humans = 0;
        boolean othersScoreless = true, othersStageless = true;
        for (Player player : round.players) {
            if (!player.isAI) {
                humans++;
                bomb |= player.points >= 500;
            }
            if (player != winner) {
                othersScoreless &= player.points == 0;
                othersStageless &= player.curPhase == 0;
            }
        }
        socialite |= humans >= 2;
        loser |= winner != null && winner.isAI;

        if (!won) {
            winStreak = 0;
            return;
        }
        gamesWon++;
        winStreak++;
        groundRunning |= gamesPlayed == 1;
        auNatural |= options.numWilds == 0;
        noFrills |= options.numWilds == 0 && options.numSkips == 0;
        // Went out in every hand: no points of its own when points go to the loser, none for
        // anyone else when they go to the winner
        perfect |= options.scoreToWin ? othersScoreless : winner.points == 0;
        noContest |= othersStageless;
        novice = true;
        intermediate |= gamesWon >= 5;
        professional |= gamesWon >= 10;
        expert |= gamesWon >= 25;
        master |= gamesWon >= 50;
        heatUp |= winStreak >= 3;
        onRoll |= winStreak >= 5;
        unbeatable |= winStreak >= 10;
    }
}
