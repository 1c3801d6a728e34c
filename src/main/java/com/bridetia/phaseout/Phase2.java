/*
 * Stage 2: a Set(3) as first contract and a Run(4) as second.
 */
package com.bridetia.phaseout;

public class Phase2 extends Phase {
	public Phase2() {
		setNumber(2);
		addContract(new Set(3), 1);
		addContract(new Run(4), 2);
	}
}
