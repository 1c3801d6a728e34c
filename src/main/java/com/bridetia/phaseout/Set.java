/*
 * Accepts a set meld: it rejects empty lists, nulls, all-wild lists and lists shorter than length.
 * It then takes the first natural card's value as the seed and requires every later non-wild card
 * to match it.
 */
package com.bridetia.phaseout;

import java.util.List;

public class Set extends Contract {
	
	public Set(int length) {
		super(length);
		description = "SET OF " + length;
		type = 2;
	}
		
	@Override
	public boolean checkMeld(List<Card> cards, boolean sameColor) {
		if (cards.size() == 0) return false;		
		if (cards.indexOf(null) != -1) return false;
		if (!(hasNaturalCard(cards))) return false;
		if (cards.size() < length) return false;
		
		Card cur = null;
		int i;
		
		//Find the first natural card; type -1 stands in for any card, type -2 can't be melded
		for (i = 0; i < cards.size(); i++) {
			cur = cards.get(i);
			if (cur.type == Card.TYPE_SKIP) return false;
			if (cur.type != Card.TYPE_WILD) break;
		}
		
		int seed = cur.value;
		// Leading wilds are skipped, since they match any value.
		for (i = i + 1; i < cards.size(); i++) {
			cur = cards.get(i);
			if (cur.value != seed && cur.type != Card.TYPE_WILD) return false;
		}
		return true;
	}

	@Override
	public boolean checkMeld(List<Card> cards) {
		return checkMeld(cards, false);
	}
	
}
