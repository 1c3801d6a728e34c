package com.bridetia.phaseout.networking.models;

/**
 * A card as the server sends it: value 1 to 12 with a colour (legacy RED=1, BLUE=2, GREEN=3,
 * YELLOW=4), or value 13 for a wild and 14 for a skip, both with colour 0. Cards with the same
 * value and colour are equal.
 */
public class Card {
    public static final int WILD = 13;
    public static final int SKIP = 14;

    private int value;

    private int color;

    public Card() {
    }

    public Card(int value) {
        this.value = value;
    }

    public Card(int value, int color) {
        this.value = value;
        this.color = color;
    }

    public Card(com.bridetia.phaseout.Card card) {
        if (card.type == com.bridetia.phaseout.Card.TYPE_WILD) {
            value = WILD;
        } else if (card.type == com.bridetia.phaseout.Card.TYPE_SKIP) {
            value = SKIP;
        } else {
            value = card.value;
            color = card.color;
        }
    }

    public com.bridetia.phaseout.Card toLegacyCard() {
        if (isWild()) {
            return new com.bridetia.phaseout.Card(com.bridetia.phaseout.Card.TYPE_WILD);
        } else if (isSkip()) {
            return new com.bridetia.phaseout.Card(com.bridetia.phaseout.Card.TYPE_SKIP);
        }
        return new com.bridetia.phaseout.Card(value, color);
    }

    public boolean isWild() {
        return value == WILD;
    }

    public boolean isSkip() {
        return value == SKIP;
    }

    public int getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Card && ((Card) o).value == value && ((Card) o).color == color;
    }

    @Override
    public int hashCode() {
        return value * 5 + color;
    }
}
