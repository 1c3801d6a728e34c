/*
 * Holds the settings for one game: player count, scoring and deal choices, wild and skip counts,
 * and the ordered list of phases. The constructor fills the list with the ten standard phases.
 * setPhases either appends blank numbered phases or trims from the end, and renamePhases renumbers
 * by list position; both set numPhases to the list size.
 */
package com.bridetia.phaseout;

import java.util.ArrayList;
import java.util.List;

//customizable game options
public class GameOptions {
	//constants
	public static final int CLASSIC = 1, SPECIAL = 2, CUSTOM = 3;
	/**
	 * Upper limits for the wild and skip counts.
	 */
	public static final int maxSkips = 50, maxWilds = 50;
	//variables
	public int type;

	public int numPlayers;
	public boolean colorRuns;
	public boolean scoreToWin;
	public int dealCount;
	
	//Phases
	public List<Phase> phases;
	public int numPhases;
	public boolean shufflePhases;

	public int numWilds;
	public int numSkips;
	public boolean chooseSkip;
	public boolean reuseWild;
	
	//misc
	int slot;

	//CONSTRUCTOR
	public GameOptions() {
		phases = new ArrayList<Phase>();
        phases.add(new Phase1());
        phases.add(new Phase2());
        phases.add(new Phase3());
        phases.add(new Phase4());
        phases.add(new Phase5());
        phases.add(new Phase6());
        phases.add(new Phase7());
        phases.add(new Phase8());
        phases.add(new Phase9());
        phases.add(new Phase10());
        numPhases = phases.size();
	}

	//setPhases: sets total number of Phases, creates custom Phases if > 10, removes if < 10
	public void setPhases(int count) {
		// Both loops count from 10, so they assume the list holds ten phases when called. Example:
		// count 12 appends new phases numbered 11 and 12; count 7 removes indexes 9, 8 and 7,
		// leaving seven. A count of 10 changes nothing.
		if (count > 10) {
			int nxt = 10;
			while (nxt < count) {
				Phase p = new Phase();
				nxt++;
				p.setNumber(nxt);
				phases.add(p);
			}
		}
		else if (count < 10) {
			int num = 10;
			while (num > count) {
				phases.remove(num-1);
				num--;
			}
		}
		numPhases = phases.size();
	}

	public void renamePhases() {
		// Numbers phases 1, 2, 3 and so on in their current list order.
		int n = 1;
		for (Phase p : phases) {
			p.setNumber(n);
			n++;
		}
		numPhases = phases.size();
	}

	public void setPlayers(int num) {
		this.numPlayers = num;
	}

	public void setColorRuns(boolean oneColor) {
		this.colorRuns = oneColor;
	}

	public void setScoring(boolean scoreToWin) {
		this.scoreToWin = scoreToWin;
	}

	public void setDealCount(int count) {
		this.dealCount = count;
	}

	public void setPhaseShuffle(boolean shuffle) {
		this.shufflePhases = shuffle;
	}

	public void setWilds(int num) {
		this.numWilds = num;
	}

	public void setSkips(int num) {
		this.numSkips = num;
	}

	public void setSkipping(boolean choose) {
		this.chooseSkip = choose;
	}

	public void setWildTrading(boolean reuseWild) {
		this.reuseWild = reuseWild;
	}

	public Phase getPhase(int pos) {
		return phases.get(pos);
	}
}
