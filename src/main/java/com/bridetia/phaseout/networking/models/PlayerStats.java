package com.bridetia.phaseout.networking.models;

/**
 * One player's standing over a whole game: total points, stages completed (also the index into
 * phaseStack of the next stage), the stage order, and whether and when the player resigned.
 * Equality stays by identity, as the stats screen looks entries up with indexOf.
 */
public class PlayerStats {
    private int points;

    private int nextPhase;

    // Indexes into the game config's phases, in play order
    private int[] phaseStack;

    private boolean isResigned;

    private int lastHandPlayed;

    public PlayerStats() {
    }

    public int getPoints() {
        return points;
    }

    public int getNextPhase() {
        return nextPhase;
    }

    public int[] getPhaseStack() {
        return phaseStack;
    }

    public boolean isResigned() {
        return isResigned;
    }

    public int getLastHandPlayed() {
        return lastHandPlayed;
    }
}
