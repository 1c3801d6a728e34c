/*
 * Stage 9: a Set(5) as first contract and a Set(2) as second.
 */
package com.bridetia.phaseout;

public class Phase9 extends Phase {
	public Phase9() {
		setNumber(9);
		addContract(new Set(5), 1);
		addContract(new Set(2), 2);
	}
}
