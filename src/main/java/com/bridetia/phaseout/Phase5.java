/*
 * Stage 5 has only one contract, a Run(8) in the first slot.
 */
package com.bridetia.phaseout;

public class Phase5 extends Phase {
	public Phase5() {
		setNumber(5);
		addContract(new Run(8), 1);
	}
}
