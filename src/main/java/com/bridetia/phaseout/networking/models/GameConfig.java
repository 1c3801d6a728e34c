/*
 * Converts rules in both directions: the constructor builds the server's form from a custom mode's
 * GameOptions, and toGameOptions rebuilds GameOptions for an offline Round. Phases travel as type
 * and length pairs for one or two melds. Most option flags copy straight across, but the skip flag
 * is inverted on the way in and on the way out.
 */
package com.bridetia.phaseout.networking.models;

import com.bridetia.phaseout.ColorGroup;
import com.bridetia.phaseout.Contract;
import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.Run;
import com.bridetia.phaseout.Set;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of an online game: its stages and the options, the online form of GameOptions.
 */
public class GameConfig {
    private List<Phase> phases;

    private boolean autoSkip;

    private boolean tradingAllowed;

    private boolean sameColorRuns;

    private boolean shufflePhases;

    private boolean highScoreWins;

    private int wildCardCount;

    private int skipCardCount;

    public GameConfig() {
    }

    /**
     * The config of a custom mode, for a new game.
     */
    public GameConfig(GameOptions options) {
        // Each legacy phase becomes a server Phase holding the type and length of its contracts.
        // The second meld is set only when contract2 exists.
        phases = new ArrayList<>();
        for (com.bridetia.phaseout.Phase legacy : options.phases) {
            Phase phase = new Phase();
            phase.setMeld1(legacy.contract1.type, legacy.contract1.length);
            if (legacy.contract2 != null) {
                phase.setMeld2(legacy.contract2.type, legacy.contract2.length);
            }
            phases.add(phase);
        }
        // autoSkip is the inverse of chooseSkip: a mode where the player picks whom to skip sends
        // autoSkip false.
        autoSkip = !options.chooseSkip;
        tradingAllowed = options.reuseWild;
        sameColorRuns = options.colorRuns;
        shufflePhases = options.shufflePhases;
        highScoreWins = options.scoreToWin;
        wildCardCount = options.numWilds;
        skipCardCount = options.numSkips;
    }

    /**
     * The offline options for a Round; numPlayers is left for the caller to set.
     */
    public GameOptions toGameOptions() {
        GameOptions options = new GameOptions();
        // Cleared first so that the list holds only the server's phases, whatever a new
        // GameOptions may already contain.
        options.phases.clear();
        for (int i = 0; i < phases.size(); i++) {
            Phase phase = phases.get(i);
            com.bridetia.phaseout.Phase legacy = new com.bridetia.phaseout.Phase();
            legacy.addContract(toContract(phase.getMeld1Type(), phase.getMeld1Length()), 1);
            // A second contract is added only when meld 2 has a real type, so a one-meld stage
            // keeps a single contract.
            if (phase.getMeld2Type() != Phase.TYPE_NONE) {
                legacy.addContract(toContract(phase.getMeld2Type(), phase.getMeld2Length()), 2);
            }
            // Stage numbers are 1-based in list order, so the third server phase becomes stage 3.
            legacy.setNumber(i + 1);
            options.phases.add(legacy);
        }
        options.numPhases = phases.size();
        options.chooseSkip = !autoSkip;
        options.reuseWild = tradingAllowed;
        options.colorRuns = sameColorRuns;
        options.shufflePhases = shufflePhases;
        options.scoreToWin = highScoreWins;
        options.numWilds = wildCardCount;
        options.numSkips = skipCardCount;
        // GameConfig carries no deal size, so every online game deals 10 cards.
        options.dealCount = 10;
        return options;
    }

    private static Contract toContract(int type, int length) {
        switch (type) {
            case Phase.TYPE_RUN:
                return new Run(length);
            case Phase.TYPE_SET:
                return new Set(length);
            // Any type other than run or set, an unknown value included, becomes a colour group.
            default:
                return new ColorGroup(length);
        }
    }

    public List<Phase> getPhases() {
        return phases;
    }

    public Phase getPhase(int index) {
        return phases.get(index);
    }

    public boolean isAutoSkip() {
        return autoSkip;
    }

    public boolean isTradingAllowed() {
        return tradingAllowed;
    }

    public boolean isSameColorRuns() {
        return sameColorRuns;
    }

    public boolean isShufflePhases() {
        return shufflePhases;
    }

    public boolean isHighScoreWins() {
        return highScoreWins;
    }

    public int getWildCardCount() {
        return wildCardCount;
    }

    public int getSkipCardCount() {
        return skipCardCount;
    }
}
