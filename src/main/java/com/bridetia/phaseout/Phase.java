/*
 * Models one stage of the game with one or two contracts, each laid out as a row of marker slots
 * for cards, plus prefix and suffix card lists that extend the row on the left and right.
 * addContract builds a side's lists. updatePhase positions markers, cards and the prefix and
 * suffix boxes, then calls updateHits and checkContracts, which sets isReady once every contract's
 * combined cards pass checkMeld. consolidate folds the prefix and suffix into the contract cards
 * and sets isComplete, after which updatePhase spreads cards instead of placing them on markers.
 * CompareDifficulty orders phases by their count of type-1 contracts.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Phase {
    public Phase() {}

    /**
     * Copies the contracts by reference but builds fresh empty card lists and bounds through
     * addContract, so no cards, isReady or isComplete carry over; number and name are copied after
     * addContract.
     */
    public Phase(Phase copy) {
        this();
        this.addContract(copy.contract1, 1);
        if (copy.contract2 != null) {
            this.addContract(copy.contract2, 2);
        }
        this.number = copy.number;
        this.name = copy.name;
    }

    public Contract contract1;
    public Contract contract2;
    public List<Rectangle> markers1, markers2;
    public List<Card> prefix1, suffix1, prefix2, suffix2;
    public ArrayList<Card> contCards1, contCards2;
    public boolean isReady;
	public int number;
	public boolean isComplete;
	public Rectangle prefixBounds1;
	public Rectangle prefixBounds2;
	public Rectangle suffixBounds1;
	public Rectangle suffixBounds2;
	/**
	 * Whether each side's last checkMeld passed; checkContracts derives isReady from these.
	 */
	boolean contComp1, contComp2;
    /**
     * Horizontal gap between the outermost marker or card and the prefix or suffix box.
     */
    float gap = .8f;
	String name;

	public void setNumber(int n) {
		number = n;
		// The display name follows the number, e.g. 3 gives "STAGE 3".
		name = "STAGE " +n;
	}

    /**
     * Only sides 1 and 2 are handled; any other value changes nothing. The contract card list is
     * filled with c.length nulls so slot i lines up with marker i, and checkContracts treats a
     * null as an empty, unmet slot.
     */
    public void addContract(Contract c, int side) {
        if (side == 1) {
            contract1 = c;
            contCards1 = new ArrayList<>();
            contCards1.ensureCapacity(c.length);
            prefix1 = new ArrayList<>();
            suffix1 = new ArrayList<>();
            // The 12 by 12 boxes start at the origin and are moved later by updatePhase or
            // setHitBounds.
            prefixBounds1 = new Rectangle(0,0,12, 12);
            suffixBounds1 = new Rectangle(0,0,12, 12);
            markers1 = new ArrayList<>();
            for (int i = 0; i < c.length; i++) {
                markers1.add(new Rectangle(0, 0, 6.5f, 10.5f));
                contCards1.add(null);
            }
        } else if (side == 2) {
            this.contract2 = c;
            contCards2 = new ArrayList<>();
            contCards2.ensureCapacity(c.length);
            prefix2 = new ArrayList<>();
            suffix2 = new ArrayList<>();
            prefixBounds2 = new Rectangle(0,0,12, 12);
            suffixBounds2 = new Rectangle(0,0,12, 12);
            markers2 = new ArrayList<>();
            for (int i = 0; i < c.length; i++) {
                markers2.add(new Rectangle(0, 0, 6.5f, 10.5f));
                contCards2.add(null);
            }
        }
    }

    public void updatePhase(float x, float y, boolean colorRuns) {


        // After consolidate the cards are spread across a width of 50, with the second row 17
        // units lower, and the prefix and suffix boxes are placed from the outer cards.
        if (isComplete) {
            Sorting.spreadCards(contCards1, x,  y, 50);
            if (contract2 != null) Sorting.spreadCards(contCards2, x,  y-17, 50);
            setHitBounds();
        } else {
            // initialize positions
            float center = markers1.size() * 7f / 2f - 3.5f;
            float mX = x - center;
            prefixBounds1.set(mX - (Card.width/2.0f) - prefixBounds1.width/2.0f - gap, y);
            for (int i = 0; i < markers1.size(); i++) {
                markers1.get(i).set(mX, y);
                if (contCards1.get(i) != null)
                    contCards1.get(i).setPosition(mX, y);
                mX += 7;
            }

            // The loop leaves mX one step past the last marker, so this steps back before placing
            // the suffix box beyond it.
            mX -= 7;
            suffixBounds1.set(mX + (Card.width /2.0f) + suffixBounds1.width/2.0f + gap, y);
            if (markers2 != null) {
                // second row is centered on x as well
                mX -= center;
                center = markers2.size() * 7f / 2f - 3.5f;
                mX -= center;
                prefixBounds2.set(mX - (Card.width / 2.0f) - prefixBounds2.width/2.0f - gap, y-17);
                for (int i = 0; i < markers2.size(); i++) {
                    markers2.get(i).set(mX, y-17);
                    if (contCards2.get(i) != null)
                        contCards2.get(i).setPosition(mX, y-17);
                    mX += 7;
                }

                mX -= 7;
                suffixBounds2.set(mX + (Card.width / 2.0f) + suffixBounds2.width/2.0f + gap, y-17);
            }
        }
        updateHits();
        checkContracts(colorRuns);
    }

    public void setHitBounds() {
        // Needs at least one card in each used contract list, since get(0) throws on an empty
        // list. The boxes are placed just outside the first and last card, using each card's own
        // width.
        Card c = contCards1.get(0);
        prefixBounds1.set(c.getX() - (c.getWidth()/2) - prefixBounds1.width/2.0f - gap, c.getY());
        c = contCards1.get(contCards1.size()-1);
        suffixBounds1.set(c.getX() + (c.getWidth()/2) + suffixBounds1.width/2.0f + gap, c.getY());
        if (contract2 != null) {
            c = contCards2.get(0);
            prefixBounds2.set(c.getX() - (c.getWidth()/2) - prefixBounds2.width/2.0f - gap, c.getY());
            c = contCards2.get(contCards2.size()-1);
            suffixBounds2.set(c.getX() + (c.getWidth()/2) + suffixBounds2.width/2.0f + gap, c.getY());
        }
    }

    public void updateHits() {
        // Prefix cards are spread leftward from half a card width inside the box's right edge, and
        // suffix cards rightward from half a card inside its left edge; right holds that start x
        // in both cases.
        float right = prefixBounds1.center.x + prefixBounds1.width/2 - Card.width/2;
        Sorting.spreadCardsLeft(prefix1, right, prefixBounds1.center.y, prefixBounds1.width);
        right = suffixBounds1.center.x - suffixBounds1.width/2 + Card.width/2;
        Sorting.spreadCardsRight(suffix1, right, suffixBounds1.center.y, suffixBounds1.width);
        if (contract2 != null) {
            right = prefixBounds2.center.x + prefixBounds2.width/2 - Card.width/2;
            Sorting.spreadCardsLeft(prefix2, right, prefixBounds2.center.y, prefixBounds2.width);
            right = suffixBounds2.center.x - suffixBounds2.width/2 + Card.width/2;
            Sorting.spreadCardsRight(suffix2, right, suffixBounds2.center.y, suffixBounds2.width);
        }
    }

    public void checkContracts(boolean colorRuns) {
        List<Card> buffer = getBuffer(1);
        // A null in the combined buffer means a marker slot is still empty, so that side fails
        // without calling checkMeld. isReady needs side 1 met and either side 2 met or no second
        // contract.
        if (buffer.indexOf(null)==-1) {
            if (contract1.checkMeld(buffer, colorRuns)) contComp1=true;
            else contComp1=false;
        }
        else contComp1 = false;

        if (markers2 != null) {
            buffer = getBuffer(2);
            if (buffer.indexOf(null) == -1) {
                if (contract2.checkMeld(buffer, colorRuns)) contComp2 = true;
                else contComp2 = false;
            }
            else contComp2 = false;
        }
        if ((contComp1 && contComp2) || (contComp1 && contract2 == null))
            isReady = true;
        else isReady = false;
    }

    /**
     * Returns a new list of the prefix, contract cards and suffix in left-to-right order; any side
     * other than 1 or 2 gives null.
     */
    public List<Card> getBuffer(int i) {
        List<Card> c = new ArrayList<>();
        if (i == 1) {
            c.addAll(prefix1);
            c.addAll(contCards1);
            c.addAll(suffix1);
            return c;
        }
        if (i == 2) {
            c.addAll(prefix2);
            c.addAll(contCards2);
            c.addAll(suffix2);
            return c;
        }
        return null;
    }

    /**
     * Afterwards the contract lists can hold more cards than there are markers, and the prefix and
     * suffix lists are empty; setting isComplete switches updatePhase to the spreading layout.
     */
    public void consolidate() {
        List<Card> buffer = getBuffer(1);
        contCards1.clear();
        contCards1.addAll(buffer);
        prefix1.clear();
        suffix1.clear();
        if (contract2 != null) {
            buffer = getBuffer(2);
            contCards2.clear();
            contCards2.addAll(buffer);
            prefix2.clear();
            suffix2.clear();
        }
        isComplete = true;
    }

    public static class CompareDifficulty implements Comparator<Phase> {

        @Override
        public int compare(Phase phaseOne, Phase phaseTwo) {
            int runs1 = 0;
            if (phaseOne.contract1.type == 1) runs1++;
            if (phaseOne.contract2 != null && phaseOne.contract2.type == 1) runs1++;
            int runs2 = 0;
            if (phaseTwo.contract1.type == 1) runs2++;
            if (phaseTwo.contract2 != null && phaseTwo.contract2.type == 1) runs2++;

            // More type-1 contracts sorts earlier: phaseOne with 2 against phaseTwo with 0 gives
            // -2, and equal counts give 0.
            return runs2-runs1;
        }
    }

}
