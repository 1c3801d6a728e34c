/*
 * Holds shared RGBA colour arrays (channels 0 to 1, alpha last) used for card borders, text and
 * buttons. It also holds one flashing colour whose alpha update() moves back and forth between 0.1
 * and 1 at flashRate units per second of delta.
 */
package com.bridetia.phaseout;

public class Colors {
	public static float 
	rRed = 221f/255,		rGreen = 1f/255,		rBlue = 0f/255,		rYellow = 248f/255,		rPurple = 100f/255,
	gRed = 4f/255,			gGreen = 126f/255,		gBlue = 51f/255,	gYellow = 190f/255,		gPurple = 0f/255,
	bRed = 4f/255,			bGreen = 10f/255,		bBlue = 215f/255,	bYellow = 0f/255,		bPurple = 201f/255,
	yellowR = 240f/255,		yellowG = 215f/255,		yellowB = 80f/255,
	redR = 238f/255,		redG = 114f/255,		redB = 114f/255,
	greenR = 133f/255,		greenG = 203f/255,		greenB = 130f/255,
	blueR = 148f/255,		blueG = 176f/255,		blueB = 224f/255,
	twR = 0f/255,	twG = 172f/255,    twB = 237f/255,
	fbR = 50f/255,  fbG = 82f/255,   fbB = 143f/255;
	
	/**
	 * Each array is filled once, at class initialisation, from one prefix group of the channel
	 * fields above. For example, RED takes rRed, rGreen and rBlue, giving 221, 1 and 0 out of 255,
	 * with full alpha.
	 */
	public static final float[] 
	RED = {rRed,rGreen,rBlue,1f},
	GREEN = {gRed,gGreen,gBlue,1f},
	BLUE = {bRed,bGreen,bBlue,1f},
	YELLOW = {rYellow,gYellow,bYellow,1f},
	PURPLE = {rPurple,gPurple,bPurple,1f},
	GREEN2 = {greenR,greenG,greenB,1f},
	RED2 = {redR,redG,redB,1f},
	BLUE2 = {blueR,blueG,blueB,1f},
	YELLOW2 = {yellowR,yellowG,yellowB,1f},
	GREY = {.7f,.7f,.7f,1f},
	FACEBOOK = {fbR,fbG,fbB,1f},
	TWITTER = {twR,twG,twB,1f};
	
	public static float[] Flashing = {1f,1f,1f,1f};
	public static float flashRate = 1f;
	
	public static void update (float delta){
		// The rate flips sign only when alpha sits exactly on a bound. The clamp below writes
		// those exact values, so a flip follows the call after alpha overshoots. Alpha starts at
		// 1, so the first call makes flashRate negative and fading begins.
		if (Flashing[3]== 1f || Flashing[3] == 0.1f) {
			flashRate = -flashRate;
		}
		Flashing[3] += flashRate * delta;
		
		if (Flashing[3] > 1f) {
			Flashing[3]= 1f;
		} else if (Flashing[3] < 0.1f) {
			Flashing[3] = 0.1f;
		}
	}
}
