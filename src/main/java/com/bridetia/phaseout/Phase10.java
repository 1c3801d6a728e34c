/*
 * Stage 10: a Set(5) as first contract and a Set(3) as second.
 */
package com.bridetia.phaseout;

public class Phase10 extends Phase {
	public Phase10() {
		setNumber(10);
		addContract(new Set(5), 1);
		addContract(new Set(3), 2);
	}
}
