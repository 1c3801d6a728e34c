package com.bridetia.phaseout.networking.models;

import java.util.List;

/**
 * One action of a player's turn, as sent to the server and replayed on the other devices.
 */
public class Move {
    public static final int DRAW_DECK = 1, DRAW_DISCARD = 2, MELD = 3, HIT = 4, TRADE = 5, DISCARD = 6;

    private int type;
    // Seat index of the player who moved
    private int playerIndex;
    // DRAW_*: the card drawn; TRADE: the natural card put in the meld; DISCARD: the card
    private Card card;
    // MELD: the cards laid for the own stage (meld2 null for one-meld stages)
    private List<Card> meld1, meld2;
    // HIT: the cards added
    private List<Card> cards;
    // HIT/TRADE: whose laid stage; DISCARD of a skip: who is skipped (-1 = next player)
    private int targetPlayerIndex = -1;
    // HIT/TRADE: 0 = meld 1, 1 = meld 2
    private int meldIndex;
    // TRADE: position of the wild in that meld (the wild goes to the mover's hand)
    private int index;
    // HIT: cards go before the meld's first card (else after the last)
    private boolean atStart;

    public Move() {
    }

    private Move(int type, int playerIndex, Card card) {
        this.type = type;
        this.playerIndex = playerIndex;
        this.card = card;
    }

    public static Move draw(int player, boolean fromDiscard, Card card) {
        return new Move(fromDiscard ? DRAW_DISCARD : DRAW_DECK, player, card);
    }

    public static Move meld(int player, List<Card> m1, List<Card> m2) {
        Move move = new Move(MELD, player, null);
        move.meld1 = m1;
        move.meld2 = m2;
        return move;
    }

    public static Move hit(int player, int target, int meldIndex, List<Card> cards, boolean atStart) {
        Move move = new Move(HIT, player, null);
        move.targetPlayerIndex = target;
        move.meldIndex = meldIndex;
        move.cards = cards;
        move.atStart = atStart;
        return move;
    }

    public static Move trade(int player, int target, int meldIndex, int index, Card card) {
        Move move = new Move(TRADE, player, card);
        move.targetPlayerIndex = target;
        move.meldIndex = meldIndex;
        move.index = index;
        return move;
    }

    public static Move discard(int player, Card card, int skipped) {
        Move move = new Move(DISCARD, player, card);
        move.targetPlayerIndex = skipped;
        return move;
    }

    public int getType() {
        return type;
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public Card getCard() {
        return card;
    }

    public List<Card> getMeld1() {
        return meld1;
    }

    public List<Card> getMeld2() {
        return meld2;
    }

    public List<Card> getCards() {
        return cards;
    }

    public int getTargetPlayerIndex() {
        return targetPlayerIndex;
    }

    public int getMeldIndex() {
        return meldIndex;
    }

    public int getIndex() {
        return index;
    }

    public boolean isAtStart() {
        return atStart;
    }
}
