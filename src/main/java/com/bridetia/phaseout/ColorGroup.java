/*
 * Decides whether a list of cards forms a valid same-colour meld of at least the contract's
 * length. Wild cards may stand in for any colour, and the colour to match comes from the first
 * card that is not wild.
 */
package com.bridetia.phaseout;

import java.util.List;

public class ColorGroup extends Contract {

	public ColorGroup(int length) {
		super(length);
		description = length + " OF THE SAME COLOR";
		type = 3;
	}

	@Override
	public boolean checkMeld(List<Card> cards, boolean sameColor) {
		if (cards.size() == 0 || cards.indexOf(null) != -1)
			return false;
		if (! hasNaturalCard(cards))
			return false;
		if (cards.size() < length)
			return false;
		Card card=null;
		int colorPos = 0;
		// Scans leading wild cards to find the reference colour. A skip card met before any
		// natural card rejects the meld at once, and the loop stops at the first non-wild card.
		for(int i = 0; i < cards.size(); i++){
			card = cards.get(i);
			if (card.type == Card.TYPE_SKIP)
				return false;
			if (card.type != Card.TYPE_WILD) {
				colorPos = i;
				break;
			}
		}
		int color = card.color;		
		
		for(int i = colorPos+1; i < cards.size(); i++){
			card = cards.get(i);
			if(card.color != color && card.type != Card.TYPE_WILD)
				return false;
		}
		return true;
	}

	@Override
	public boolean checkMeld(List<Card> cards) {
		return checkMeld(cards, false);
	}
	
}
