package com.bridetia.phaseout.networking.models;

import java.util.Date;
import java.util.List;

/**
 * An online game: players in seat order with their stats (same order), the hands dealt so far
 * (the last one is the current hand; earlier ones may be sent unloaded), open seats, the result
 * and the rules.
 */
public class Game {
    private long id;

    private List<User> players;

    private List<PlayerStats> playerStats;

    private List<Hand> hands;

    private int openSeats;

    private boolean isFinished;

    private boolean isTie;

    private List<User> winners;

    private User creator;

    private GameConfig config;

    private Date created;

    private Date updated;

    public Game() {
    }

    public long getId() {
        return id;
    }

    public List<User> getPlayers() {
        return players;
    }

    public User getPlayer(int index) {
        return players.get(index);
    }

    /**
     * -1 when the user holds no seat in this game.
     */
    public int getPlayerIndex(long userId) {
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getId() == userId) {
                return i;
            }
        }
        return -1;
    }

    public List<PlayerStats> getPlayerStats() {
        return playerStats;
    }

    public PlayerStats getPlayerStats(int index) {
        return playerStats.get(index);
    }

    public boolean didPlayerResign(int playerIndex) {
        return playerStats.get(playerIndex).isResigned();
    }

    public boolean didPlayerResign(long userId) {
        int index = getPlayerIndex(userId);
        return index >= 0 && didPlayerResign(index);
    }

    public int getActivePlayersCount() {
        int count = 0;
        for (PlayerStats stats : playerStats) {
            if (!stats.isResigned()) {
                count++;
            }
        }
        return count;
    }

    public List<Hand> getHands() {
        return hands;
    }

    /**
     * The last hand dealt, or null while the game waits for players.
     */
    public Hand getCurrentHand() {
        return hands.isEmpty() ? null : hands.get(hands.size() - 1);
    }

    /**
     * -1 when no hand has that id.
     */
    public int getHandIndex(long handId) {
        for (int i = 0; i < hands.size(); i++) {
            if (hands.get(i).getId() == handId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The player whose turn it is in the current hand; before the first deal, the creator.
     */
    public User getCurrentPlayer() {
        Hand hand = getCurrentHand();
        if (hand == null) {
            return creator != null ? creator : players.get(0);
        }
        return players.get(hand.getCurrentPlayerIndex());
    }

    public int getOpenSeats() {
        return openSeats;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isTie() {
        return isTie;
    }

    public List<User> getWinners() {
        return winners;
    }

    public User getCreator() {
        return creator;
    }

    public GameConfig getConfig() {
        return config;
    }

    public Date getCreated() {
        return created;
    }

    public Date getUpdated() {
        return updated;
    }
}
