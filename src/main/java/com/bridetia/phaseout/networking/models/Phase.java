/*
 * Describes the meld requirements of one phase as up to two pairs of type and minimum length, and
 * checks card lists against them. The int constructor fills the pairs from a fixed table of ten
 * phases. isMeldValid tests a candidate meld, and areMeldsValid applies it to both melds at once.
 * getAcceptableTradeIndex finds the wild card in a laid-down meld that a given card could replace.
 * All three read only the four meld fields, so those fields must be set first, by the constructor
 * or the setters.
 */
package com.bridetia.phaseout.networking.models;

import java.util.List;

public class Phase {
    /**
     * TYPE_NONE marks an unused meld slot: isMeldValid rejects any non-null list under it, even an
     * empty one, and getAcceptableTradeIndex returns -1.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_RUN = 1;
    public static final int TYPE_SET = 2;
    public static final int TYPE_COLOR_GROUP = 3;

    private int meld1Type;
    private int meld1Length;
    private int meld2Type;
    private int meld2Length;

    public Phase() {
        super();
    }

    /**
     * Indices 0 to 9 pick a row of the table; any other index matches no case and leaves both
     * melds at TYPE_NONE with length 0. Phases 3, 4, 5 and 7 set only meld 1, so meld 2 keeps that
     * zero state.
     */
    public Phase(int phaseIndex) {
        this();
        switch (phaseIndex) {
            case 0:
                this.setMeld1(TYPE_SET, 3);
                this.setMeld2(TYPE_SET, 3);
                break;
            case 1:
                this.setMeld1(TYPE_SET, 3);
                this.setMeld2(TYPE_RUN, 4);
                break;
            case 2:
                this.setMeld1(TYPE_SET, 4);
                this.setMeld2(TYPE_RUN, 4);
                break;
            case 3:
                this.setMeld1(TYPE_RUN, 7);
                break;
            case 4:
                this.setMeld1(TYPE_RUN, 8);
                break;
            case 5:
                this.setMeld1(TYPE_RUN, 9);
                break;
            case 6:
                this.setMeld1(TYPE_SET, 4);
                this.setMeld2(TYPE_SET, 4);
                break;
            case 7:
                this.setMeld1(TYPE_COLOR_GROUP, 7);
                break;
            case 8:
                this.setMeld1(TYPE_SET, 5);
                this.setMeld2(TYPE_SET, 2);
                break;
            case 9:
                this.setMeld1(TYPE_SET, 5);
                this.setMeld2(TYPE_SET, 3);
                break;
        }
    }

    public int getMeld1Type() {
        return meld1Type;
    }

    public void setMeld1Type(int meld1Type) {
        this.meld1Type = meld1Type;
    }

    public int getMeld1Length() {
        return meld1Length;
    }

    public void setMeld1Length(int meld1Length) {
        this.meld1Length = meld1Length;
    }

    public void setMeld1(int type, int length) {
        this.meld1Type = type;
        this.meld1Length = length;
    }

    public int getMeld2Type() {
        return meld2Type;
    }

    public void setMeld2Type(int meld2Type) {
        this.meld2Type = meld2Type;
    }

    public int getMeld2Length() {
        return meld2Length;
    }

    public void setMeld2Length(int meld2Length) {
        this.meld2Length = meld2Length;
    }

    public void setMeld2(int type, int length) {
        this.meld2Type = type;
        this.meld2Length = length;
    }

    public boolean isMeldValid(int meldIndex,
                               List<Card> cardsHand1,
                               List<Card> cardsHand2,
                               List<Card> cardsHand3,
                               boolean runsSameColor) {
        // Any meldIndex other than 0 reads meld 2, so 1 and 5 give the same requirement.
        int satisfyType = (meldIndex == 0 ? this.meld1Type : this.meld2Type);
        int satisfyLength = (meldIndex == 0 ? this.meld1Length : this.meld2Length);

        int cards1len = (cardsHand1 == null ? 0 : cardsHand1.size());
        int cards2len = (cardsHand2 == null ? 0 : cardsHand2.size());
        int cards3len = (cardsHand3 == null ? 0 : cardsHand3.size());
        // The length is a minimum over all three lists together, with null lists counting as
        // empty; extra cards beyond it are allowed.
        if (cards1len + cards2len + cards3len < satisfyLength) {
            return false;
        }

        // prevValue and prevColor live outside the list loop, so the three lists are checked as
        // one sequence and a run may carry on from cardsHand1 into cardsHand2. A value of -1 means
        // no non-wild card has been seen yet.
        int prevValue = -1, prevColor = -1;
        for (int h = 0; h < 3; h++) {
            List<Card> cards = null;
            if (h == 0) {
                cards = cardsHand1;
            } else if (h == 1) {
                cards = cardsHand2;
            } else {
                cards = cardsHand3;
            }
            if (cards == null) {
                continue;
            }

            switch (satisfyType) {
                case TYPE_RUN:
                    // A wild after a non-wild card takes the next value. Ex: 5, wild, 7 passes; 5,
                    // wild, 6 fails.
                    for (Card card : cards) {
                        if (card.isWild()) {
                            // Leading wilds change nothing because the run's start is not yet
                            // known. Ex: wild, wild, 5, 6 passes with no value checked for the two
                            // wilds.
                            if (prevValue >= 0) {
                                prevValue += 1;
                            }
                            continue;
                        }
                        if (card.isSkip()) {
                            return false;
                        }

                        if (prevValue >= 0) {
                            prevValue += 1;
                            if (card.getValue() != prevValue) {
                                return false;
                            } else if (runsSameColor && card.getColor() != prevColor) {
                                return false;
                            }
                        }
                        prevColor = card.getColor();
                        prevValue = card.getValue();
                    }
                    break;
                case TYPE_SET:
                    for (Card card : cards) {
                        if (card.isWild()) {
                            continue;
                        }
                        if (card.isSkip()) {
                            return false;
                        }
                        // The first non-wild value becomes the set's value for all three lists; a
                        // list holding only wilds passes.
                        if (prevValue < 0) {
                            prevValue = card.getValue();
                        }
                        if (card.getValue() != prevValue) {
                            return false;
                        }
                    }
                    break;
                case TYPE_COLOR_GROUP:
                    for (Card card : cards) {
                        if (card.isWild()) {
                            continue;
                        }
                        if (card.isSkip()) {
                            return false;
                        }
                        if (prevColor < 0) {
                            prevColor = card.getColor();
                        }
                        if (card.getColor() != prevColor) {
                            return false;
                        }
                    }
                    break;
                // TYPE_NONE or an unknown type fails once a non-null list is reached; with every
                // list null the loop never gets here, and the method returns true when the
                // required length is 0.
                default:
                    return false;
            }
        }
        return true;
    }

    public boolean areMeldsValid(List<Card> cardsMeld1,
                                 List<Card> cardsMeld2,
                                 boolean runsSameColor) {
        // Each meld is passed as the middle list alone. In a single-meld phase, meld 2 is
        // TYPE_NONE with length 0, so cardsMeld2 must be null: even an empty list reaches the
        // default case and fails.
        return isMeldValid(0, null, cardsMeld1, null, runsSameColor) &&
                isMeldValid(1, null, cardsMeld2, null, runsSameColor);
    }

    /**
     * @return The index of the card in the meld that the trade card can replace,
     * 0 for a run made only of wild cards, or -1 if the card can't be traded in.
     */
    public int getAcceptableTradeIndex(int meldIndex,
                                       List<Card> cards,
                                       Card tradeCard,
                                       boolean runsSameColor) {
        int satisfyType = (meldIndex == 0 ? this.meld1Type : this.meld2Type);
        int satisfyLength = (meldIndex == 0 ? this.meld1Length : this.meld2Length);

        // A length of 0 marks an unused slot, such as meld 2 of a single-meld phase or any slot of
        // an unknown phase index, so nothing can be traded into it.
        if (satisfyLength < 1) {
            return -1;
        }

        switch (satisfyType) {
            case TYPE_SET:
                // If the meld holds only wilds, setValue stays -1 and the test below compares the
                // trade card's value with -1.
                int setValue = -1;
                for (Card card : cards) {
                    if (!card.isWild()) {
                        setValue = card.getValue();
                        break;
                    }
                }
                if (tradeCard.getValue() == setValue) {
                    // Gives the index of the first card equal to new Card(Card.WILD) as Card.equals
                    // decides, or -1 if the meld holds none.
                    return cards.indexOf(new Card(Card.WILD));
                } else {
                    return -1;
                }
            case TYPE_COLOR_GROUP:
                // Works the same way as the set case, keyed on the colour of the first non-wild
                // card instead of its value.
                int prevColor = -1;
                for (Card card : cards) {
                    if (!card.isWild()) {
                        prevColor = card.getColor();
                        break;
                    }
                }
                if (tradeCard.getColor() == prevColor) {
                    return cards.indexOf(new Card(Card.WILD));
                } else {
                    return -1;
                }
            case TYPE_RUN:
                // The trunk variables stay -1 until the first non-wild card. Wilds before it are
                // checked by the second loop, because their slot values are known only once the
                // trunk is found.
                int trunkValue = -1, trunkColor = -1, trunkIdx = -1;
                for (int c = 0; c < cards.size(); c++) {
                    Card card = cards.get(c);
                    if (card.isWild()) {
                        if (trunkValue >= 0) { // Check the range after trunk
                            // Ex: in the meld wild, 4, wild, wild, trunkValue is 3, so index 2
                            // accepts a 5 and index 3 accepts a 6.
                            if (tradeCard.getValue() == trunkValue + c) {
                                // Match! But exception for same color rule...
                                if (!runsSameColor || tradeCard.getColor() == trunkColor) {
                                    return c;
                                }
                            }
                        }
                    } else if (trunkIdx == -1) {
                        // Keep track of the trunk value, which decides whether a trade matches.
                        // The trunk value is the first non-wild card's value minus its index.
                        // Ex: if card 3 is 6, card 4 will match value of 7 as well as
                        // a wild card. Thus, trunkValue = 3
                        // Also will keep track of trunk color (using only first card)
                        trunkValue = card.getValue() - c;
                        trunkColor = card.getColor();
                        trunkIdx = c;
                    }
                }

                // With no non-wild card every position is open, and index 0 is returned.
                if (trunkIdx == -1) { // All wild cards, meld accepts any
                    return 0;
                }

                // Ex: in the same meld wild, 4, wild, wild, index 0 accepts a 3. Each position
                // accepts one value, so at most one wild can match a given trade card.
                for (int k = 0; k < trunkIdx; k++) { // Check the range before trunk
                    Card wildCard = cards.get(k);
                    if (wildCard.isWild()) {
                        if (tradeCard.getValue() == trunkValue + k) {
                            // Match! (and exception for same color, again)
                            if (!runsSameColor || tradeCard.getColor() == trunkColor) {
                                return k;
                            }
                        }
                    }
                }
        }

        // Reached by a run with no matching wild, and by TYPE_NONE or unknown types.
        return -1;
    }
}
