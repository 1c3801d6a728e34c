package com.bridetia.phaseout;

/**
 * A screen with a quit overlay: the overlay closes itself with setState(0) and saves the round
 * from getRound().
 */
public interface Quittable {
	void setState(int state);

	Round getRound();
}
