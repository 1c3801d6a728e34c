/*
 * Stage 6 has only one contract, a Run(9) in the first slot.
 */
package com.bridetia.phaseout;

public class Phase6 extends Phase {
	public Phase6() {
		setNumber(6);
		addContract(new Run(9), 1);
	}
}
