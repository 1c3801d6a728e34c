/*
 * Models a playing card that is either numbered and coloured or a wild or skip card, with a bounds
 * rectangle for its on-screen position and size. The two constructors split on kind: the numbered
 * one sets name and tag to the value's text, and the special one leaves color and value at 0 and
 * takes its name from the type. Three comparators order cards by screen x, by colour then value
 * then type, or by value then type.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

import java.util.Comparator;

public class Card {

    public static final int COLOR_RED = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_GREEN = 3;
    public static final int COLOR_YELLOW = 4;

    public static final int TYPE_WILD = -1;
    public static final int TYPE_SKIP = -2;

    /**
     * These static defaults size the bounds of every card created afterwards.
     */
    public static float width = 7.5f;
    public static float height = 11.5f;

    public String name;
    public String tag;

    public float angle;

    public int color, type, value;

    public Rectangle bounds;

    public Card(int value, int color) {
        angle = 0;
        this.value = value;
        this.color = color;
        bounds = new Rectangle(0, 0, width, height);

        // Concatenation gives the decimal text, so value 7 yields name and tag "7".
        name = "" + this.value;
        this.tag = name;
    }

    // Wild or Skip cards
    public Card(int type) {
        angle = 0;
        this.type = type;
        bounds = new Rectangle(0, 0, width, height);

        name = getType();
        // A type other than WILD or SKIP leaves tag null, and getType gives a null name as well.
        if (type == TYPE_WILD) tag = "W";
        else if (type == TYPE_SKIP) tag = "S";
    }

    public void setPosition(float x, float y) {
        bounds.set(x, y);
    }

    public void setPosition(float x, float y, float width, float height) {
        setPosition(x, y);
        setDimensions(width, height);
    }

    public void setDimensions(float width, float height) {
        bounds.setDimensions(width, height);
    }

    public float getX() {
        return bounds.center.x;
    }

    public float getY() {
        return bounds.center.y;
    }

    public float getWidth() {
        return bounds.width;
    }

    public float getHeight() {
        return bounds.height;
    }

    public String getColor() {
        switch (color) {
            case COLOR_RED:
                return "RED";
            case COLOR_BLUE:
                return "BLUE";
            case COLOR_GREEN:
                return "GREEN";
            case COLOR_YELLOW:
                return "YELLOW";
        }
        // Special cards keep color 0, so this returns null for them.
        return null;
    }

    public String getType() {
        switch (type) {
            case TYPE_WILD:
                return "WILD";
            case TYPE_SKIP:
                return "SKIP";
        }
        return null;
    }

    @Override
    public String toString() {
        String c = "";
        switch (color) {
            case COLOR_RED:
                c = "red " + value;
                break;
            case COLOR_BLUE:
                c = "blue " + value;
                break;
            case COLOR_GREEN:
                c = "green " + value;
                break;
            case COLOR_YELLOW:
                c = "yellow " + value;
                break;
            default:
                // Special cards have color 0, so they reach this inner switch.
                switch (type) {
                    case TYPE_WILD:
                        c = "wild card";
                        break;
                    case TYPE_SKIP:
                        c = "skip card";
                        break;
                    default:
                        c = "error";
                        break;
                }
                break;
        }
        // The default Object text is appended, so two cards with the same value and colour still
        // print differently.
        return c + " " + super.toString();
    }

    public static class XComparator implements Comparator<Card> {
        @Override
        public int compare(Card c1, Card c2) {
            // x is scaled by 10 before truncation, so centres 0.1 apart still order: 3.25 against
            // 3.1 gives (int)1.5 = 1. Gaps under 0.1 compare as equal.
            return (int) (c1.getX() * 10 - c2.getX() * 10);
        }
    }

    public static class ColorComparator implements Comparator<Card> {
        @Override
        public int compare(Card c1, Card c2) {
            int comparison = c1.color - c2.color;
            if (comparison == 0) {
                comparison = c1.value - c2.value;
                if (comparison == 0) {
                    // Special cards have color and value 0, so they sort before red and fall to
                    // this type check: skip (-2) comes before wild (-1).
                    return c1.type - c2.type;
                }
            }
            return comparison;
        }
    }

    public static class ValueComparator implements Comparator<Card> {
        @Override
        public int compare(Card c1, Card c2) {
            int comparison = c1.value - c2.value;
            if (comparison == 0) {
                // Value ties fall back to type, so a special card (type -1 or -2, value 0) sorts
                // before a numbered card of value 0, whose type is 0.
                return c1.type - c2.type;
            }
            return comparison;
        }
    }

}
