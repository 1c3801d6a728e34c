/*
 * Stage 4 has only one contract, a Run(7) in the first slot.
 */
package com.bridetia.phaseout;

public class Phase4 extends Phase {
	public Phase4() {
		setNumber(4);
		addContract(new Run(7), 1);
	}
}
