/*
 * Stage 1: one Set(3) as first contract and another Set(3) as second.
 */
package com.bridetia.phaseout;

public class Phase1 extends Phase {
	public Phase1() {
		setNumber(1);
		addContract(new Set(3), 1);
		addContract(new Set(3), 2);
	}
}
