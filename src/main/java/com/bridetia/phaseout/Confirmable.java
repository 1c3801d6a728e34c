package com.bridetia.phaseout;

/**
 * A screen whose message box (InfoSubScreen) calls confirm() when it is dismissed.
 */
public interface Confirmable {
	void confirm();

	void setState(int state);
}
