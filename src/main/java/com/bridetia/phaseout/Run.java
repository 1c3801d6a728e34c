package com.bridetia.phaseout;

import java.util.List;

public class Run extends Contract {

	public Run(int length) {
		super(length);
		description = "RUN OF " + length;
		type = 1;
	}
	
	@Override
	public boolean checkMeld(List<Card> cards, boolean sameColor) {
		// Rejects empty lists, lists containing null, lists with no natural card, and lists
		// shorter than the contract.
		if (cards.size() == 0) return false;		
		if (cards.indexOf(null) != -1) return false;
		if (!(hasNaturalCard(cards))) return false;
		if (cards.size() < length) return false;
		
		Card cur = null;
		int i, base = 0;
		
		//Find the first natural card; type -1 stands in for any card, type -2 can't be melded
		for (i = 0; i < cards.size(); i++) {
			cur = cards.get(i);
			if (cur.type == Card.TYPE_SKIP) return false; 
			if (cur.type != Card.TYPE_WILD) break;
		}
                 
		int seed = cur.value;
		// the i leading wilds stand for the values just below seed, the lowest being 1
		if (seed - i < 1) return false;
		int color = 0;
		if (sameColor) color = cur.color;
		for (base = i, i = i + 1; i < cards.size(); i++) {
			cur = cards.get(i);
			if (sameColor) {
				if (cur.color != color && cur.type != Card.TYPE_WILD) return false;
			}
			// Each later natural card must equal seed plus its offset. Wilds fill any slot, but no
			// slot may reach 13: with seed 10, offset 3 is rejected.
			if ((cur.value != seed + (i - base) && cur.type != Card.TYPE_WILD) || 
					((i - base) + seed >= 13)) return false;
		}
		return true;
	}
	
	@Override
	public boolean checkMeld(List<Card> cards) {
		return checkMeld(cards, false);
	}

}
