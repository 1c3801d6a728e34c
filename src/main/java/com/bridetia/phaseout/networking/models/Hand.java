package com.bridetia.phaseout.networking.models;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one hand of play: seats in turn order, deck, discard pile and moves. Getters and
 * setters pass these lists through as they are, so changes made by a caller show up here.
 */
public class Hand {
    private long id;

    private int dealerIndex;

    private int currentPlayerIndex;

    private int turn;

    private boolean isOver;

    private List<Seat> seats;

    private List<Card> deck;

    private List<Card> discardPile;

    private List<Move> moves;

    /**
     * Seats are what marks a hand as loaded. getSeat and the turn methods call seats.size(), so
     * they throw on a hand that isn't loaded.
     */
    public boolean isLoaded() {
        return seats != null;
    }

    public long getId() {
        return id;
    }

    public int getDealerIndex() {
        return dealerIndex;
    }

    public void setDealerIndex(int dealerIndex) {
        this.dealerIndex = dealerIndex;
    }

    public int getCurrentPlayerIndex() {
        return currentPlayerIndex;
    }

    public void setCurrentPlayerIndex(int currentPlayerIndex) {
        this.currentPlayerIndex = currentPlayerIndex;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean over) {
        isOver = over;
    }

    /**
     * Returns null rather than throwing for an index outside the seat list. A seat entry can also
     * be null.
     */
    public Seat getSeat(int index) {
        if (index < 0 || index >= seats.size()) {
            return null;
        }
        return seats.get(index);
    }

    public List<Seat> getSeats() {
        return seats;
    }

    public void setSeats(List<Seat> seats) {
        this.seats = seats;
    }

    public List<Card> getDeck() {
        return deck;
    }

    public void setDeck(List<Card> deck) {
        this.deck = deck;
    }

    public List<Card> getDiscardPile() {
        return discardPile;
    }

    public void setDiscardPile(List<Card> discardPile) {
        this.discardPile = discardPile;
    }

    public List<Move> getMoves() {
        return moves;
    }

    // Marks the next seated, non-skipped and non-resigned player after the discarding player
    // as skipped.
    public void skipNextPlayer(Game game, int discardingPlayerIndex) {
        int totalPlayers = getSeats().size();

        // Wraps past the last seat. Ex: with 4 seats and the discarder at 3, the first candidate
        // is seat 0. An empty seat list makes this modulo throw ArithmeticException.
        int nextPlayerIndex = (discardingPlayerIndex + 1) % totalPlayers;
        Seat nextSeat = getSeat(nextPlayerIndex);
        while (nextSeat == null || nextSeat.isSkipped() || game.didPlayerResign(nextPlayerIndex)) {
            nextPlayerIndex = (nextPlayerIndex + 1) % totalPlayers;

            // If all players have resigned or been skipped, there's no point looping infinitely
            if (nextPlayerIndex == discardingPlayerIndex) {
                return;
            }
            nextSeat = getSeat(nextPlayerIndex);
        }

        nextSeat.setSkipped(true);
    }

    // Skip over any resigned players and empty seats, as well as skipped players (whose skip
    // is cleared as they are passed over).
    public void advanceToNextPlayer(Game game) {
        int startingPlayerIndex = getCurrentPlayerIndex();
        int totalPlayers = getSeats().size();

        // Each pass clears the skip of a skipped seat and moves on, so a skip costs exactly one
        // turn. If the loop gets back to the starting index, that player stays current.
        do {
            setCurrentPlayerIndex((getCurrentPlayerIndex() + 1) % totalPlayers);
            Seat currentSeat = getSeats().get(getCurrentPlayerIndex());

            // Current player has looped around the whole game
            if (getCurrentPlayerIndex() == startingPlayerIndex) {
                break;
            }

            // Can't be current if player no longer playing (resigned) or has no seat.
            if (game.getPlayerStats(getCurrentPlayerIndex()).isResigned() ||
                    currentSeat == null) {
                continue;
            }

            if (currentSeat.isSkipped()) {
                // Clear the skip and move on to the following player
                currentSeat.setSkipped(false);
            } else {
                break;
            }
        } while (true);
    }

    @Override
    public Hand clone() {
        // Seats are cloned one by one, an empty seat staying null. Deck, discard pile and moves get
        // new lists holding the same Card and Move objects. Throws if any of these lists is unset.
        Hand cloneHand = new Hand();

        cloneHand.id = this.id;
        cloneHand.dealerIndex = this.dealerIndex;
        cloneHand.currentPlayerIndex = this.currentPlayerIndex;
        cloneHand.turn = this.turn;
        cloneHand.isOver = this.isOver();

        cloneHand.seats = new ArrayList<>();
        for (Seat seat : this.seats) {
            cloneHand.seats.add(seat == null ? null : seat.clone());
        }

        cloneHand.deck = new ArrayList<>();
        cloneHand.deck.addAll(this.deck);

        cloneHand.discardPile = new ArrayList<>();
        cloneHand.discardPile.addAll(this.discardPile);

        cloneHand.moves = new ArrayList<>();
        cloneHand.moves.addAll(this.moves);

        return cloneHand;
    }
}
