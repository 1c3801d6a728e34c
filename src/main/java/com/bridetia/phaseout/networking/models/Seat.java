/*
 * Holds one player's state within a hand: cards held, points, phase index, two laid-down melds and
 * a skip flag. handContains checks on a copy of the hand that proposed melds can be taken from it.
 * applyMelds then appends them to the melds and removes them from the hand, so the check is meant
 * to run first. clone gives new lists that hold the same Card objects.
 */
package com.bridetia.phaseout.networking.models;

import java.util.ArrayList;
import java.util.List;

public class Seat {
    private List<Card> hand;

    private int points;

    private int phaseIndex;

    private List<Card> meld1;
    private List<Card> meld2;

    private boolean isSkipped;

    public List<Card> getHand() {
        return hand;
    }

    public void setHand(List<Card> hand) {
        this.hand = hand;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPhaseIndex() {
        return phaseIndex;
    }

    public void setPhaseIndex(int phaseIndex) {
        this.phaseIndex = phaseIndex;
    }

    /**
     * Index 0 and 1 map to meld1 and meld2; any other index gives null.
     */
    public List<Card> getMeld(int index) {
        if (index == 0) {
            return meld1;
        } else if (index == 1) {
            return meld2;
        } else {
            return null;
        }
    }

    public List<Card> getMeld1() {
        return meld1;
    }

    public void setMeld1(List<Card> meld1) {
        this.meld1 = meld1;
    }

    public List<Card> getMeld2() {
        return meld2;
    }

    public void setMeld2(List<Card> meld2) {
        this.meld2 = meld2;
    }

    public boolean isSkipped() {
        return isSkipped;
    }

    public void setSkipped(boolean isSkipped) {
        this.isSkipped = isSkipped;
    }

    public boolean handContains(List<Card> cards) {
        return handContains(cards, null);
    }

    public boolean handContains(List<Card> meld1, List<Card> meld2) {
        // Working on a copy leaves the real hand unchanged. Each meld card removes one equal card
        // from the copy, so duplicates need as many copies in the hand, and one card cannot serve
        // both melds. Ex: hand 5, 5, 7 holds meld 5, 5 but not 5, 5, 5.
        List<Card> simHand = new ArrayList<>(hand.size());
        simHand.addAll(hand);

        for (int h = 0; h < 2; h++) {
            List<Card> meld = (h == 0 ? meld1 : meld2);
            if (meld == null) {
                continue;
            }
            for (Card meldCard : meld) {
                int index = simHand.indexOf(meldCard);
                if (index < 0) {
                    return false;
                } else {
                    simHand.remove(index);
                }
            }
        }
        return true;
    }

    public void addToHand(Card card) {
        hand.add(card);
    }

    public void removeFromHand(Card card) {
        // List.remove(Object) takes out only the first equal card, or nothing if no card is equal.
        hand.remove(card);
    }

    public void removeFromHand(List<Card> cards) {
        // One hand card for each listed card: of two equal cards, a list naming one takes one.
        for (Card card : cards) {
            hand.remove(card);
        }
    }

    // NOTE: This assumes that the move is valid! Please use isMeldValid() first.
    public void applyMelds(List<Card> meld1, List<Card> meld2) {
        if (meld1 != null) {
            // this.meld1 and this.meld2 must already be lists, since addAll on a null field
            // throws.
            this.meld1.addAll(meld1);
            removeFromHand(meld1);
        }
        if (meld2 != null) {
            this.meld2.addAll(meld2);
            removeFromHand(meld2);
        }
    }

    @Override
    public Seat clone() {
        Seat cloneSeat = new Seat();

        cloneSeat.hand = new ArrayList<>();
        cloneSeat.hand.addAll(this.hand);
        cloneSeat.points = this.points;
        cloneSeat.phaseIndex = this.phaseIndex;
        cloneSeat.isSkipped = this.isSkipped;

        // A null meld stays null in the clone instead of becoming an empty list.
        if (this.meld1 != null) {
            cloneSeat.meld1 = new ArrayList<>();
            cloneSeat.meld1.addAll(this.meld1);
        }

        if (this.meld2 != null) {
            cloneSeat.meld2 = new ArrayList<>();
            cloneSeat.meld2.addAll(this.meld2);
        }

        return cloneSeat;
    }
}
