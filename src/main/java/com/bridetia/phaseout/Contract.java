package com.bridetia.phaseout;

import java.util.List;

/**
 * What one side of a stage asks for. type is 1 for a run, 2 for a set, 3 for a colour group.
 * Contracts hold no cards, so phases copied from one another share them.
 */
public abstract class Contract {
	public int length;
	public int type;
	public String description;

	public Contract(int length) {
		this.length = length;
	}

	public abstract boolean checkMeld(List<Card> cards, boolean sameColor);

	public abstract boolean checkMeld(List<Card> cards);

	/**
	 * A meld of wilds alone is not allowed: at least one numbered card (type 0) is needed.
	 */
	protected boolean hasNaturalCard(List<Card> cards) {
		for (Card c : cards) {
			if (c.type == 0)
				return true;
		}
		return false;
	}
}
