/*
 * Picks the tutorial drawing for the screen's place field, calling one drawN method for each place
 * from 0 to 20; any other place draws nothing.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.gl.SpriteBatcher;

public class TutorialRenderer {

	float[] color;	
	int r = 0;
	int g = 1;
	int b = 2;
	int a = 3;
	
	SpriteBatcher batcher;
	TutorialScreen screen;
	Round round;
	Hand hand;
	
	public TutorialRenderer (SpriteBatcher batcher, TutorialScreen screen) {
		this.batcher = batcher;
		this.screen = screen;
		// round and hand are read once here, so the screen's round and that round's hand must
		// exist when the renderer is built, and a later replacement of either is not seen.
		this.round = screen.round;
		this.hand = round.hand;
	}
	
	public void render() {
		
		// place is read on each call, so a change to it takes effect on the next render.
		switch (screen.place) {
		case 0:
			draw0();
			break;
		case 1:
			draw1();
			break;
		case 2:
			draw2();
			break;
		case 3:
			draw3();
			break;
		case 4:
			draw4();
			break;
		case 5:
			draw5();
			break;
		case 6:
			draw6();
			break;
		case 7:
			draw7();
			break;
		case 8:
			draw8();
			break;
		case 9:
			draw9();
			break;
		case 10:
			draw10();
			break;
		case 11:
			draw11();
			break;
		case 12:
			draw12();
			break;
		case 13:
			draw13();
			break;
		case 14:
			draw14();
			break;
		case 15:
			draw15();
			break;
		case 16:
			draw16();
			break;
		case 17:
			draw17();
			break;
		case 18:
			draw18();
			break;
		case 19:
			draw19();
			break;
		case 20:
			draw20();
			break;
		}
	}
	
	public void draw0() {
		
	}
	
	public void draw1() {
		
	}
	
	public void draw2() {
		
	}
	
	public void draw3() {
		
	}
	
	public void draw4() {
		
	}

	public void draw5() {
		
	}
	
	public void draw6() {
		
	}
	
	public void draw7() {
		
	}
	
	public void draw8() {
		
	}
	
	public void draw9() {
		
	}
	
	public void draw10() {
		
	}
	
	public void draw11() {
		
	}
	
	public void draw12() {
		
	}
	
	public void draw13() {
		
	}
	
	public void draw14() {
		
	}
	
	public void draw15() {
		
	}
	
	public void draw16() {
		
	}
	
	public void draw17() {
		
	}
	
	public void draw18() {
		
	}
	
	public void draw19() {
		
	}
	
	public void draw20() {
		
	}
}
