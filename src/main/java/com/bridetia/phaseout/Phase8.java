/*
 * Stage 8 has only one contract, a ColorGroup(7) in the first slot.
 */
package com.bridetia.phaseout;

public class Phase8 extends Phase {
	public Phase8() {
		setNumber(8);
		addContract(new ColorGroup(7), 1);
	}
}
