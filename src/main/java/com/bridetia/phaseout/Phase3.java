/*
 * Stage 3: a Set(4) as first contract and a Run(4) as second.
 */
package com.bridetia.phaseout;

public class Phase3 extends Phase {
	public Phase3() {
		setNumber(3);
		addContract(new Set(4), 1);
		addContract(new Run(4), 2);
	}
}
