/*
 * Stage 7: one Set(4) as first contract and another Set(4) as second.
 */
package com.bridetia.phaseout;

public class Phase7 extends Phase {
	public Phase7() {
		setNumber(7);
		addContract(new Set(4), 1);
		addContract(new Set(4), 2);
	}
}
