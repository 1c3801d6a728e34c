/*
 * Plays a computer-controlled seat in a card game where each phase has one or two contracts: runs
 * (type 1), cards of one value (type 2) or cards of one color (type 3). update() runs a numbered
 * state machine each frame: refresh counts and ratings (1), draw (2), choose an action (3), meld
 * (4), hit or trade for a wild (5), pick a skip target (6) and discard (7). Decisions rest on
 * three tables: cardCount tracks unseen cards, handCount is rebuilt from the hand by resetHand
 * then listHand, and cardRank scores each color and value or, once the phase is complete, marks
 * hit targets with 10. getSuffix, getPrefix and getWildCard derive the card a group needs or a
 * wild stands for, using 0 to mean any color or any value, which compareCards honours. Card moves
 * go through rHand.mover, and states 4, 5 and 7 wait for them to end before advancing.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AIPlayer extends Player {

	/**
	 * Indices into row 0 of cardCount; countCard reaches the same row with a special card's type +
	 * 2.
	 */
	final int skip = 0;
	final int wild = 1;

	/**
	 * Rank of the lowest-ranked card in the hand for which isSafe holds, set by getLowestRank at
	 * the start of each turn.
	 */
	float lowestRank;
	/**
	 * Expected rank of a blind deck draw plus 1, from rateDeck; in hard mode updateDrawing takes
	 * the pile card only when its rank reaches this.
	 */
	float deckRating;

	/**
	 * Set in easy mode after melding or hitting; checkHitting refuses to hit while it is true, and
	 * state 1 clears it each turn.
	 */
	boolean hasHit;
	/**
	 * Easy mode only: a meld has been chosen but is held back until the hand's turn count reaches
	 * 3.
	 */
	boolean delay;
	/**
	 * True while cards placed by melding, hitting or trading are animating; it also lets update
	 * bypass the waitTime pause.
	 */
	public boolean moving;

	public GameOptions options;

	/**
	 * Cards picked for each contract by checkMelding; updateMelding pads them with wilds, lays
	 * them on the markers and clears them.
	 */
	public List<Card> cont1Cards;
	public List<Card> cont2Cards;
	/**
	 * Candidate groups built by getCandidates, which only appends; updatePlaying clears them after
	 * each meld check.
	 */
	List<List<Card>> candidates1;
	List<List<Card>> candidates2;

	// Cards not yet seen: row 0 holds skips and wilds, rows 1-4 hold the color total in column 0 and two of each value
	int cardCount[][] = {
					new int[] { 	0,			0 },
			        new int[] {     24, 		2,			2,			2,	      	2, 			2,			2, 				2,       	2, 			2, 			2,    		2, 				2 },
			        new int[] {     24, 		2,			2,			2,	      	2, 			2,			2, 				2,       	2, 			2, 			2,    		2, 				2 },
			        new int[] {     24, 		2,			2,			2,	      	2, 			2,			2, 				2,       	2, 			2, 			2,    		2, 				2 },
			        new int[] {     24, 		2,			2,			2,	      	2, 			2,			2, 				2,       	2, 			2, 			2,    		2, 				2 }
					};

	// Cards in hand: [color][value], row 0 per-value totals, column 0 per-color totals, column 13 skips (row 0) and wilds (row 1)
	int handCount[][] = new int[5][14];
			        
	/**
	 * Desirability of each [color][value] for this player, higher meaning more worth keeping;
	 * rankCards fills rows 1-4, columns 1-12, and 10 marks cards that can hit or replace a table
	 * wild.
	 */
	float[][] cardRank = new float[5][13];

	public Contract contract1, contract2;
	public boolean isEasy;
	/**
	 * Hand card chosen by checkTradePhase to replace a wild in a completed phase; trade consumes
	 * and clears it.
	 */
	public Card tradeCard;
	/**
	 * Card being discarded; while it is set, update does nothing but wait for its move to land.
	 */
	public Card disCard;
	public Hand rHand;						//reference Hand
	/**
	 * Set by hit so updateHitting plays the snap sound once after the card lands.
	 */
	public boolean release;
	/**
	 * Static, so every AI player moves cards at the same speed and pauses for the same time.
	 */
	public static int cardSpeed;
	public static float waitTime;
	/**
	 * Hand card that checkHitPhase found fitting a completed phase; hit clears it.
	 */
	Card hitCard;
	/**
	 * Easy mode: after a meld or hit, makes the next turn skip hitting once.
	 */
	boolean skipHit;

	/**
	 * Each instance has its own cardCount table, so row 0 is seeded here from the options' wild
	 * and skip totals.
	 */
	public AIPlayer(int id, GameOptions options) {
		super(id);
		isAI = true;
		this.options = options;
		cardCount[0][wild] = options.numWilds;
		cardCount[0][skip] = options.numSkips;
		cont1Cards = new ArrayList<Card>();
		cont2Cards = new ArrayList<Card>();
		candidates1 = new ArrayList<List<Card>>();
		candidates2 = new ArrayList<List<Card>>();
	}

	/**
	 * Unlike the other constructors, this one sets neither options, the cardCount seeds nor the
	 * card lists.
	 */
	protected AIPlayer(Player p) {
		super(p);
		isAI = true;
	}

	public AIPlayer(Player p, GameOptions options) {
		super(p);
		isAI = true;
		this.options = options;
		cardCount[0][wild] = options.numWilds;
		cardCount[0][skip] = options.numSkips;
		cont1Cards = new ArrayList<Card>();
		cont2Cards = new ArrayList<Card>();
		candidates1 = new ArrayList<List<Card>>();
		candidates2 = new ArrayList<List<Card>>();
	}

	/**
	 * Caches the current phase's contracts, then rates and sorts the hand best-first so the
	 * lowest-ranked cards sit at the end, where discards are taken from.
	 */
	public void startHand(Hand hand) {
		rHand = hand;
		contract1 = phaseStack.get(curPhase).contract1;
		contract2 = phaseStack.get(curPhase).contract2;

		reRateHand();
		Collections.sort(this.hand, new CompareRank());

		// Clears per-hand flags and any contract picks left from the previous hand.
		skipHit = false;
		delay = false;
		cont1Cards.clear();
		cont2Cards.clear();
	}

	/**
	 * Called each frame with the elapsed time; a pending discard takes priority over every state.
	 */
	public void update(float delta) {
		stateTime += delta;

		// Waits until the mover no longer tracks the discard's center, then moves it from hand to
		// pile; an empty hand ends the hand, otherwise the player returns to state 0 unless state
		// 6 still has to pick a skip target.
		if (disCard != null) {
			if (!rHand.mover.getObjects().contains(disCard.bounds.center)) {
				rHand.discard.add(disCard);
				hand.remove(disCard);
				disCard.angle = 0;
				disCard = null;
				if (hand.size() == 0) {
					rHand.state = Hand.HAND_OVER;
				} else if (state != 6) {
					state = 0;
				}
			}
			return;
		}

		// Pauses each state for waitTime seconds, except while cards are moving or the discard is
		// being picked.
		if (stateTime < waitTime && !moving && state != 7) {
			return;
		}

		switch (state) {
		// Turn start: unseen counts are reset before countAll subtracts the known cards, hand
		// counts are rebuilt before rankCards reads them, and ranks exist before rateDeck weighs
		// them.
		case 1:
			hasHit = false;
			getLowestRank();
			resetCount();
			countAll();
			resetHand();
			listHand();
			rankCards();
			rateDeck();
			changeState(2);
			// falls through to drawing
		case 2:
			updateDrawing();
			break;
		case 3:
			updatePlaying();
			break;
		case 4:
			updateMelding();
			break;
		case 5:
			updateHitting();
			break;
		case 6:
			updateSkipping();
			break;
		case 7:
			pickDiscard();
			discard();
			break;
		}
	}

	/**
	 * Takes the pile's top card or a blind deck card; willDiscard rejects a pile card that would
	 * just be thrown back.
	 */
	public void updateDrawing() {
		Card card = rHand.discard.getTopCard();
		if (isEasy && phaseStack.get(curPhase).isComplete) {
			// A random value in [0, 2) is at most .66 about one time in three.
			if ((float) Math.random() * 2 <= .66f && !willDiscard(card)) {
				drawCard(rHand.discard);
			} else {
				drawCard(rHand.deck);
			}
		} else {
			// A wild is always taken; hard mode also takes any card ranked 10, which can hit.
			// Otherwise the card must reach deckRating (hard) or exceed 4 (easy), and a skip is
			// never taken.
			if (card.type == Card.TYPE_WILD || (cardRank[card.color][card.value] == 10 && !isEasy)) {
				drawCard(rHand.discard);
			} else if ((cardRank[card.color][card.value] >= deckRating && !isEasy || cardRank[card.color][card.value] > 4 && isEasy)
					&& card.type != Card.TYPE_SKIP
					&& !willDiscard(card)) {
				drawCard(rHand.discard);
			} else {
				drawCard(rHand.deck);
			}
		}
		Assets.playSound(Assets.flip);
		changeState(3);
	}

	/**
	 * Chooses the action: one card left means discard it, an incomplete phase tries trading then
	 * melding, a complete phase tries hitting; each failure leads to discarding in state 7.
	 */
	public void updatePlaying() {
		resetHand();
		listHand();
		if (hand.size() == 1) {
			changeState(7);
		} else if (!phaseStack.get(curPhase).isComplete) {
			// checkTrading already switches to state 5 when it finds a trade, so nothing more
			// happens this frame.
			if (options.reuseWild && checkTrading()) {
				return;
			}
			if (!checkMelding()) {
				changeState(7);
			} else {
				rHand.moveSeats(rHand.mover);
				// Marking a hit as made stops hitting this turn and, through skipHit, on the next
				// turn too.
				if (isEasy) {
					hasHit = true;
					skipHit = true;
				}
			}
			// Only the outer lists are cleared; cont1Cards and cont2Cards may still refer to inner
			// lists taken from them.
			candidates1.clear();
			candidates2.clear();
		} else if (skipHit && !hasHit) {
			skipHit = false;
			changeState(7);
		} else {
			// checkHitting sets rHand.hitPhase; after each hit, state 3 runs checkHitting again,
			// so hard mode keeps hitting until nothing fits.
			if (!checkHitting()) {
				changeState(7);
			} else {
				changeState(5);
				rHand.moveSeats(rHand.mover);
			}
		}
	}

	public void updateSkipping() {
		List<Player> sortedPlayers = new ArrayList<Player>();
		sortedPlayers.addAll(rHand.players);
		// Shuffling first randomizes the order of players that CompareHands ranks equal, since
		// Collections.sort is stable.
		Collections.shuffle(sortedPlayers);
		Collections.sort(sortedPlayers, new Player.CompareHands(options));
		
		// Skips the first listed player who is neither this one nor already skipped, then returns
		// to state 0.
		for (int i = 0; i < sortedPlayers.size(); i++) {
			Player p = sortedPlayers.get(i);
			if (!p.isSkipped && p != this) {
				p.isSkipped = true;
				changeState(0);
				return;
			}
		}
	}

	/**
	 * Lays the chosen contract cards on this player's phase markers, then waits for the moves to
	 * finish before re-ranking and returning to state 3.
	 */
	public void updateMelding() {
		if (rHand.hitPhase == null) {
			rHand.hitPhase = phaseStack.get(curPhase);
		}

		if (cont1Cards != null && cont1Cards.size() != 0) {
			Phase phase = phaseStack.get(curPhase);
			// Pads a short pick with hand wilds: appended while getSuffix still finds a next
			// value, otherwise put in front, so a run already reaching 12 grows downward.
			while (cont1Cards.size() < contract1.length) {
				if (getSuffix(contract1, cont1Cards) != null) {
					cont1Cards.add(removeWild());
				} else {
					cont1Cards.add(0, removeWild());
				}
			}
			// Each marker gets the card at the same index; the card is animated there, stored in
			// the phase and taken out of the hand.
			for (int i = 0; i < phase.markers1.size(); i++) {
				Rectangle r = phase.markers1.get(i);
				Card card = cont1Cards.get(i);

				rHand.mover.add(card.bounds.center, r.center, cardSpeed);
				phase.contCards1.set(i, card);
				hand.remove(card);
				card.angle = 0;
				Assets.playSound(Assets.flip);
			}
			cont1Cards.clear();
			if (phase.contract2 != null) {
				while (cont2Cards.size() < contract2.length) {
					if (getSuffix(contract2, cont2Cards) != null) {
						cont2Cards.add(removeWild());
					} else {
						cont2Cards.add(0, removeWild());
					}
				}
				for (int i = 0; i < phase.markers2.size(); i++) {
					Rectangle r = phase.markers2.get(i);
					Card card = cont2Cards.get(i);

					rHand.mover.add(card.bounds.center, r.center, cardSpeed);
					phase.contCards2.set(i, card);
					hand.remove(card);
					card.angle = 0;
					Assets.playSound(Assets.flip);
				}
				cont2Cards.clear();
			}

			resetHand();
			listHand();
			moving = true;
			return;
		}

		// After the last move ends, waits a further waitTime before consolidating; the phase is
		// now complete, so rankCards switches to marking hit targets.
		if (rHand.mover.getObjects().size() == 0) {
			if (stateTime > waitTime + .3f) {
				phaseStack.get(curPhase).consolidate();
				resetRank();
				rankCards();
				changeState(3);
				rHand.moveSeatsBack(rHand.mover);
				moving = false;
			}
		} else {
			// Holding stateTime at .3 while cards move restarts the wait from the moment the last
			// move ends.
			stateTime = .3f;
		}
	}

	/**
	 * Carries out one hit or wild trade on rHand.hitPhase per pass, then waits for the move to
	 * finish.
	 */
	public void updateHitting() {
		// Same waiting pattern as updateMelding; easy mode then records that it has hit.
		if (moving) {
			if (rHand.mover.getObjects().size() == 0) {
				if (stateTime > waitTime + .3f) {
					rHand.hitPhase.consolidate();
					if (isEasy)
						hasHit = skipHit = true;
					changeState(3);
					rHand.moveSeatsBack(rHand.mover);
					moving = false;
				} else if (release) {
					Assets.playSound(Assets.snap);
					release = false;
				}
			} else {
				stateTime = .3f;
			}
			return;
		}
		if (phaseStack.get(curPhase).isComplete) {
			// Ends are tried in order: contract1's suffix, then its run prefix, then the same for
			// contract2.
			if (hitCard != null) {
				if (compareCards(hitCard, getSuffix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1))) {
					hit(rHand.hitPhase.suffix1, rHand.hitPhase.suffixBounds1);
					return;
				} else if (rHand.hitPhase.contract1.type == 1 && (compareCards(hitCard, getPrefix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1)))) {
					hit(rHand.hitPhase.prefix1, rHand.hitPhase.prefixBounds1);
					return;
				}
				if (rHand.hitPhase.contract2 != null) {
					if (compareCards(hitCard, getSuffix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2))) {
						hit(rHand.hitPhase.suffix2, rHand.hitPhase.suffixBounds2);
						return;
					} else if (rHand.hitPhase.contract2.type == 1 && (compareCards(hitCard, getPrefix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2)))) {
						hit(rHand.hitPhase.prefix2, rHand.hitPhase.prefixBounds2);
						return;
					}
				}
			} else if (handCount[1][13] > 0){
				if (rHand.hitPhase.contract1.type == 1) {
					if (getSuffix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1) != null) {
						// Holding the card just below the prefix sends the wild to the prefix so
						// that card can follow later; e.g. run 5-8 with a 3 in hand puts the wild
						// before 5 as a 4.
						if (!hasPreviousCard(getPrefix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1))) {
							hit(rHand.hitPhase.suffix1, rHand.hitPhase.suffixBounds1);
						} else {
							hit(rHand.hitPhase.prefix1, rHand.hitPhase.prefixBounds1);
						}
						return;
					} else if (getPrefix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1) != null) {
						hit(rHand.hitPhase.prefix1, rHand.hitPhase.prefixBounds1);
						return;
					}
				}
				// A full run takes no wild, so the other contract is tried
				if (rHand.hitPhase.contract2 != null && rHand.hitPhase.contract2.type == 1) {
					if (getSuffix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2) != null) {
						if (!hasPreviousCard(getPrefix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2))) {
							hit(rHand.hitPhase.suffix2, rHand.hitPhase.suffixBounds2);
						} else {
							hit(rHand.hitPhase.prefix2, rHand.hitPhase.prefixBounds2);
						}
						return;
					} else if (getPrefix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2) != null) {
						hit(rHand.hitPhase.prefix2, rHand.hitPhase.prefixBounds2);
						return;
					}
				}
				if (rHand.hitPhase.contract1.type != 1) {
					hit(rHand.hitPhase.suffix1, rHand.hitPhase.suffixBounds1);
				} else {
					hit(rHand.hitPhase.suffix2, rHand.hitPhase.suffixBounds2);
				}
				return;
			} else {
				changeState(3);
				rHand.moveSeatsBack(rHand.mover);
				return;
			}
		} else if (tradeCard != null) {
			for (int i = 0; i < rHand.hitPhase.contCards1.size(); i++) {
				Card wild = rHand.hitPhase.contCards1.get(i);
				if (wild.type == Card.TYPE_WILD) {
					if (compareCards(tradeCard, getWildCard(wild, rHand.hitPhase.contract1, rHand.hitPhase.contCards1))) {
						trade(wild, rHand.hitPhase.contCards1);
						return;
					}
				}
			}
			if (rHand.hitPhase.contract2 != null) {
				for (int i = 0; i < rHand.hitPhase.contCards2.size(); i++) {
					Card wild = rHand.hitPhase.contCards2.get(i);
					if (wild.type == Card.TYPE_WILD) {
						if (compareCards(tradeCard, getWildCard(wild, rHand.hitPhase.contract2, rHand.hitPhase.contCards2))) {
							trade(wild, rHand.hitPhase.contCards2);
							return;
						}
					}
				}
			}
		} else {
			changeState(3);
			rHand.moveSeatsBack(rHand.mover);
		}
	}

	/**
	 * Simulates adding card to the hand and running pickDiscard, then reports whether that same
	 * card would be chosen.
	 */
	public boolean willDiscard(Card card) {
		float[][] saveRank = new float[5][13];
		for (int i = 0; i < 5; i++) {
			System.arraycopy(cardRank[i], 0, saveRank[i], 0, 13);
		}
		List<Card> saveHand = new ArrayList<Card>();
		saveHand.addAll(hand);
		hand.add(card);
		pickDiscard();
		// pickDiscard re-rates and re-sorts, so the saved rank table and the saved hand list
		// replace the altered ones, and counts are rebuilt.
		cardRank = saveRank;
		hand = saveHand;
		resetHand();
		listHand();
		// disCard is cleared either way so the simulation never starts update's discard move.
		if (disCard == card) {
			disCard = null;
			return true;
		}
		disCard = null;
		return false;
	}

	/**
	 * Value 1 has no lower card, so the answer is false; with colorRuns the lower card must also
	 * share the color.
	 */
	public boolean hasPreviousCard(Card card) {
		if (card != null && card.value != 1) {
			for (int i = 0; i < hand.size(); i++) {
				Card c = hand.get(i);
				if (options.colorRuns && c.color == card.color && c.value == card.value - 1
						|| !options.colorRuns && c.value == card.value - 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves the card into a prefix or suffix list of rHand.hitPhase, removes it from the hand and
	 * flags the move for updateHitting.
	 */
	public void hit(List<Card> list, Rectangle rect) {
		Card card = hitCard;
		// Without a hitCard a wild is used; the loop runs to the end, so it is the last wild in
		// hand order.
		if (card == null) {
			for (int i = 0; i < hand.size(); i++) {
				Card c = hand.get(i);
				if (c.type == Card.TYPE_WILD) {
					--handCount[1][13];
					card = c;
				}
			}
		}
		rHand.mover.add(card.bounds.center, rect.center, cardSpeed);
		// Prefix lists grow at the front, keeping the run in value order.
		if (list == rHand.hitPhase.prefix1 || list == rHand.hitPhase.prefix2) {
			list.add(0, card);
		} else {
			list.add(card);
		}
		Assets.playSound(Assets.flip);
		hand.remove(card);
		card.angle = 0;
		hitCard = null;
		release = true;
		moving = true;
	}

	/**
	 * Swaps tradeCard with the wild: tradeCard moves to the wild's place in the group and the wild
	 * moves toward the last hand card.
	 */
	public void trade(Card wild, List<Card> list) {
		int index = list.indexOf(wild);
		rHand.mover.add(tradeCard.bounds.center, wild.bounds.center, cardSpeed);
		rHand.mover.add(wild.bounds.center, hand.get(hand.size() - 1).bounds.center, cardSpeed);
		// set returns the displaced wild, which joins the hand in the same step.
		hand.add(list.set(index, tradeCard));
		hand.remove(tradeCard);
		tradeCard.angle = 0;
		Assets.playSound(Assets.flip);
		tradeCard = null;
		moving = true;
	}

	/**
	 * Looks for a completed phase, this player's or another's, to hit on; returns false at once
	 * while hasHit is set.
	 */
	public boolean checkHitting() {
		if (hasHit) {
			return false;
		}
		List<Phase> phaseList = new ArrayList<Phase>();
		for (int i = 0; i < rHand.players.size(); i++) {
			Player p = rHand.players.get(i);
			Phase phase = p.phaseStack.get(p.curPhase);
			if (phase.isComplete) {
				phaseList.add(phase);
			}
		}
		// Phases are tried in CompareDifficulty order, and the first one a hand card fits is
		// chosen.
		Collections.sort(phaseList, new Phase.CompareDifficulty());
		for (int i = 0; i < phaseList.size(); i++) {
			Phase p = phaseList.get(i);
			if (checkHitPhase(p)) {
				rHand.hitPhase = p;
				return true;
			}
		}
		// With a wild in hand, any group works unless it is a run of 12 cards, which spans values
		// 1 to 12 and cannot grow.
		if (handCount[1][13] > 0 && phaseList.size() > 0) {
			for (int i = 0; i < phaseList.size(); i++) {
				Phase p = phaseList.get(i);
				if (p.contCards1.size() < 12 || p.contract1.type != 1) {
					rHand.hitPhase = p;
					return true;
				} else if (p.contract2 != null && (p.contCards2.size() < 12 || p.contract2.type != 1)) {
					rHand.hitPhase = p;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets hitCard to the first hand card that fits an open end of either contract in p.
	 */
	public boolean checkHitPhase(Phase p) {
		Contract contract1, contract2;
		List<Card> compList1, compList2;

		// Puts p's run first when p.contract1 is a run; otherwise the locals are swapped and the
		// local contract1 may be null.
		if (p.contract1.type == 1) {
			contract1 = p.contract1;
			contract2 = p.contract2;
			compList1 = p.contCards1;
			compList2 = p.contCards2;
		} else {
			contract1 = p.contract2;
			contract2 = p.contract1;
			compList1 = p.contCards2;
			compList2 = p.contCards1;
		}

		Card c1 = null;
		Card c2 = null;
		Card c3 = null;
		Card c4 = null;
		boolean containsC1 = false, containsC2 = false, containsC3 = false, containsC4 = false;

		// Get cards needed to hit
		if (contract1 != null) {
			c1 = getSuffix(contract1, compList1);
			if (contract1.type == 1) {
				c2 = getPrefix(contract1, compList1);
			}
		}
		if (contract2 != null) {
			c3 = getSuffix(contract2, compList2);
			if (contract2.type == 1) {
				c4 = getPrefix(contract2, compList2);
			}
		}

		// Check if you have a potential card
		for (int i = 0; i < hand.size(); i++) {
			Card c = hand.get(i);
			containsC1 = compareCards(c, c1);
			containsC2 = compareCards(c, c2);
			containsC3 = compareCards(c, c3);
			containsC4 = compareCards(c, c4);
			if (containsC1 || containsC2 || containsC3 || containsC4) {
				hitCard = c;
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans every player's completed phase for a wild this hand can replace; on success sets
	 * hitPhase, enters state 5 and moves the seats.
	 */
	public boolean checkTrading() {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player p = rHand.players.get(i);
			Phase phase = p.phaseStack.get(p.curPhase);
			if (phase.isComplete) {
				if (checkTradePhase(phase)) {
					rHand.hitPhase = phase;
					changeState(5);
					rHand.moveSeats(rHand.mover);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For each wild, works out the card it stands for and looks for a matching hand card.
	 */
	public boolean checkTradePhase(Phase p) {
		// Check for wilds and see if you have the same card
		for (int i = 0; i < p.contCards1.size(); i++) {
			Card card = p.contCards1.get(i);
			if (card.type == Card.TYPE_WILD) {
				Card wild = getWildCard(card, p.contract1, p.contCards1);

				reRateHand();
				Collections.sort(hand, new CompareRank());

				// The hand is re-rated and sorted best-first, so scanning from the end offers the
				// lowest-ranked matching card.
				for (int j = hand.size() - 1; j >= 0; j--) {
					Card handCard = hand.get(j);
					if (compareCards(handCard, wild)) {
						tradeCard = handCard;
						return true;
					}
				}
			}
		}
		if (p.contract2 == null) {
			return false;
		}
		for (int i = 0; i < p.contCards2.size(); i++) {
			Card card = p.contCards2.get(i);
			if (card.type == Card.TYPE_WILD) {
				Card wild = getWildCard(card, p.contract2, p.contCards2);

				reRateHand();
				Collections.sort(hand, new CompareRank());
				
				for (int j = hand.size() - 1; j >= 0; j--) {
					Card handCard = hand.get(j);
					if (compareCards(handCard, wild)) {
						tradeCard = handCard;
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Picks cards for the phase's contracts; true means state 4 was entered and melding starts.
	 */
	public boolean checkMelding() {
		// Easy mode defers a found meld until rHand.turn reaches 3, then melds the cards already
		// stored in cont1Cards and cont2Cards.
		if (delay) {
			if (rHand.turn >= 3) {
				delay = false;
				rHand.hitPhase = phaseStack.get(curPhase);
				changeState(4);
				return true;
			} else {
				return false;
			}
		}
		
		int type2 = 0;
		if (contract2 != null) {
			type2 = contract2.type;
		}
		// When contract2 is a run it is built first and contract1 from what is left; otherwise
		// contract1 comes first.
		if (type2 != 1) {
			getCandidates(contract1, candidates1);
			if (candidates1.size() == 0) {
				return false;
			}
			// CompareCandidates puts candidates needing the fewest wilds, net of open ends the
			// hand can fill, first.
			Collections.sort(candidates1, new CompareCandidates(contract1));
			for (int i = 0; i < candidates1.size(); i++) {
				List<Card> list1 = candidates1.get(i);
				if (contract2 == null) {
					cont1Cards = list1;
					if (isEasy) {
						delay = true;
						return false;
					} else {
						changeState(4);
						return true;
					}
				} else {
					// Candidate cards leave the hand so contract2 is searched only among the rest;
					// they are then put back and counts rebuilt.
					hand.removeAll(list1);
					getCandidates(contract2, candidates2);
					if (candidates2.size() > 0) {
						Collections.sort(candidates2, new CompareCandidates(contract2));
						cont1Cards = list1;
						cont2Cards = candidates2.get(0);
						if (isEasy) {
							delay = true;
						} else {
							changeState(4);
						}
					}
					hand.addAll(list1);
					resetHand();
					listHand();
				}
				// A pairing that worked ends the search; otherwise the next contract1 candidate is
				// tried.
				if (state == 4) {
					rHand.hitPhase = phaseStack.get(curPhase);
					return true;
				}
				else if (delay) {
					return false;
				}
			}
		} else {
			getCandidates(contract2, candidates2);

			if (candidates2.size() == 0) {
				return false;
			}

			Collections.sort(candidates2, new CompareCandidates(contract2));

			for (int i = 0; i < candidates2.size(); i++) {
				List<Card> list2 = candidates2.get(i);
				hand.removeAll(list2);
				getCandidates(contract1, candidates1);
				if (candidates1.size() > 0) {
					Collections.sort(candidates1, new CompareCandidates(contract1));
					cont1Cards = candidates1.get(0);
					cont2Cards = list2;
					if (isEasy) {
						delay = true;
					} else {
						changeState(4);
					}
				}
				hand.addAll(list2);
				resetHand();
				listHand();
				
				if (state == 4) {
					rHand.hitPhase = phaseStack.get(curPhase);
					return true;
				}
				else if (delay) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Appends to list every group of contract.length cards that could meet the contract, filling
	 * gaps with wilds; the hand keeps its cards, but its wilds end up at the front, and for runs
	 * it is re-sorted by value.
	 */
	public void getCandidates(Contract contract, List<List<Card>> list) {
		resetHand();
		listHand();
		if (contract.type == 3) {// Cards of one color
			// If any color is here
			for (int i = 1; i < 5; i++) {
				if (handCount[i][0] != 0) {
					List<Card> cands = new ArrayList<Card>();
					// Fill cands with same color
					for (int j = 0; j < hand.size(); j++) {
						Card card = hand.get(j);
						if (card.color == i) {
							cands.add(card);
						}
						if (cands.size() == contract.length) {
							break;
						}
					}
					int numAdd = contract.length - cands.size();
					// Wilds are borrowed only when enough remain to finish the group; removeWild
					// lowers the count, and the borrowed wilds and count are restored right after.
					if (numAdd > 0 && handCount[1][13] >= numAdd) {
						List<Card> wilds = new ArrayList<Card>();
						// Add the needed amount of wild cards
						for (int j = 0; j < numAdd; j++) {
							Card w = removeWild();
							cands.add(w);
							wilds.add(w);
						}
						// Add the wild cards to the very front of hand and add
						// it to wild count
						hand.addAll(0, wilds);
						handCount[1][13] += wilds.size();
					}
					if (contract.length == cands.size()) {
						list.add(cands);
					}
				}
			}
		} else if (contract.type == 2) {// Cards of one value
			// If any value is here
			for (int i = 1; i < 13; i++) {
				if (handCount[0][i] != 0) {
					List<Card> cands = new ArrayList<Card>();
					// Fill cands with same value
					for (int j = 0; j < hand.size(); j++) {
						Card card = hand.get(j);
						if (card.value == i) {
							cands.add(card);
						}
						if (cands.size() == contract.length) {
							break;
						}
					}
					int numAdd = contract.length - cands.size();
					if (numAdd > 0 && handCount[1][13] >= numAdd) {
						List<Card> wilds = new ArrayList<Card>();
						// Add the needed amount of wild cards
						for (int j = 0; j < numAdd; j++) {
							Card w = removeWild();
							cands.add(w);
							wilds.add(w);
						}
						// Add the wild cards to the very front of hand and add
						// it to wild count
						hand.addAll(0, wilds);
						handCount[1][13] += wilds.size();

					}
					if (contract.length == cands.size()) {
						list.add(cands);
					}
				}
			}
		} else {// Runs, filling gaps with wilds
			// Each start index k begins a new run scan, per color when colorRuns is set; every
			// complete run found is a separate candidate.
			Collections.sort(hand, new Card.ValueComparator());
			if (options.colorRuns) {
				for (int j = 1; j < 5; j++) {
					for (int k = 0; k < hand.size(); k++) {
						List<Card> cands = new ArrayList<Card>();
						List<Card> wilds = new ArrayList<Card>();

						for (int i = k; i < hand.size(); i++) {
							Card card = hand.get(i);
							if (card.type < 0 || card.color != j) {
								continue;
							}
							// A card extends the run when its value is the first value plus the
							// current length; a repeat of the last value is passed over.
							if (cands.size() == 0 || card.value == cands.get(0).value + cands.size()) {
								cands.add(card);
							} else if (card.value == cands.get(cands.size() - 1).value) {
							} else if (handCount[1][13] > 0) {// Add wild
								Card w = removeWild();
								cands.add(w);
								wilds.add(w);
								// removeWild shifts later cards left by one when the wild it
								// removes lies before i, so subtracting 2 lets the loop revisit
								// the same card at i - 1; e.g. 3, 4 then 6 becomes 3, 4, wild, 6.
								i -= 2;
							} else {
								break;
							}
							// Stops once the run is long enough or would pass 12; e.g. a run
							// starting at 10 stops at three cards since 10 + 3 > 12.
							if (cands.size() == contract.length || (cands.size() > 0 && cands.get(0).value + cands.size() > 12)) {
								break;
							}
						}
						hand.addAll(0, wilds);
						handCount[1][13] += wilds.size();
						if (contract.length == cands.size()) {
							list.add(cands);
						}
					}
				}
			} else {
				for (int k = 0; k < hand.size(); k++) {
					List<Card> cands = new ArrayList<Card>();
					List<Card> wilds = new ArrayList<Card>();

					for (int i = k; i < hand.size(); i++) {
						Card card = hand.get(i);
						if (card.type < 0) {
							continue;
						}
						if (cands.size() == 0 || card.value == cands.get(0).value + cands.size()) {
							cands.add(card);
						} else if (card.value == cands.get(cands.size() - 1).value) {
						} else if (handCount[1][13] > 0) {// Add wild
							Card w = removeWild();
							cands.add(w);
							wilds.add(w);
							i -= 2;
						} else {
							break;
						}
						if (cands.size() == contract.length || (cands.size() > 0 && cands.get(0).value + cands.size() > 12)) {
							break;
						}
					}
					hand.addAll(0, wilds);
					handCount[1][13] += wilds.size();
					if (contract.length == cands.size()) {
						list.add(cands);
					}
				}
			}
		}
	}

	/**
	 * Scans from the lowest-ranked end for the first card for which isSafe holds, and records its
	 * rank only when that card is not the last one.
	 */
	public void getLowestRank() {
		for (int i = hand.size() - 1; i >= 0; i--) {
			Card card = hand.get(i);
			if (isSafe(card)) {
				if (i < hand.size() - 1) {
					lowestRank = cardRank[card.color][card.value];
				}
				break;
			}
		}
	}

	/**
	 * Starts the draw move at the deck's position toward the current last hand card, then adds the
	 * drawn card and updates handCount incrementally rather than rebuilding it.
	 */
	@Override
	public void drawCard(Deck deck) {
		deck.getTopCard().setPosition(deck.getX(), deck.getY());
		rHand.mover.add(deck.getTopCard().bounds.center, hand.get(hand.size() - 1).bounds.center, cardSpeed);
		Card card = deck.drawTopCard();
		hand.add(card);
		if (card.type < 0) {
			++handCount[card.type + 2][13];
		} else {
			++handCount[card.color][card.value];
			++handCount[0][card.value];
			++handCount[card.color][0];
		}
		changeState(3);
	}

	/**
	 * Sends disCard to the pile; a skip either picks a target in state 6 or, with chooseSkip off
	 * or at most two players, skips the next player directly.
	 */
	public void discard() {
		if (disCard.type == Card.TYPE_SKIP) {
			if (options.chooseSkip && rHand.players.size() > 2) {
				changeState(6);
			} else {
				rHand.players.get(rHand.getNextPlayer()).isSkipped = true;
			}
		}
		rHand.mover.add(disCard.bounds.center, rHand.discard.getX(), rHand.discard.getY(), cardSpeed);
		Assets.playSound(Assets.flip);
	}

	/**
	 * Chooses disCard; a lone card or any skip comes first, then rank or value order decides.
	 */
	public void pickDiscard() {
		resetHand();
		listHand();

		disCard = null;
		if (hand.size() == 1) {
			disCard = hand.get(0);
		}
		for (int i = 0; i < hand.size(); i++) {
			Card card = hand.get(i);
			if (card.type == Card.TYPE_SKIP) {
				disCard = card;
				break;
			}
		}

		if (!phaseStack.get(curPhase).isComplete) {
			reRateHand();
			// With a single run contract, the first and last ordinary cards in value order ranked
			// above .8, not counting 1 or 12, drop to .8 plus the color bonus; e.g. 8 cards of
			// that color with colorRuns give .8 + 8/20 = 1.2.
			if (contract1.type == 1 && contract2 == null) {
				Collections.sort(hand, new Card.ValueComparator());
				for (int i = 0; i < hand.size(); i++) {
					Card c = hand.get(i);
					if (c.type < 0 || c.value == 1) {
						continue;
					} else if (cardRank[c.color][c.value] > .8f) {
						cardRank[c.color][c.value] = .8f + (options.colorRuns ? ((float) handCount[c.color][0]) / 20 : 0);
						break;
					}
				}
				for (int i = hand.size() - 1; i >= 0; i--) {
					Card c = hand.get(i);
					if (c.type < 0 || c.value == 12) {
						continue;
					} else if (cardRank[c.color][c.value] > .8f) {
						cardRank[c.color][c.value] = .8f + (options.colorRuns ? ((float) handCount[c.color][0]) / 20 : 0);
						break;
					}
				}
			}
			Collections.sort(hand, new CompareRank());
		} else {
			// Once the phase is complete the hand is ordered by value instead of rank.
			Collections.sort(hand, new Card.ValueComparator());
		}

		if (disCard == null) {
			Player next = rHand.players.get(rHand.getNextPlayer());
			// Easy mode takes the last card not picked for a contract, passing over wilds; a wild
			// at the front is replaced by the next card.
			if (isEasy) {
				for (int i = hand.size() - 1; i >= 0; i--) {
					disCard = hand.get(i);
					if (phaseStack.get(curPhase).isComplete) {
						checkHitting();
						// checkHitting sets hitCard; a card that could hit is kept and the card
						// just before it is discarded instead.
						if (hitCard == disCard && i > 0) {
							disCard = hand.get(i - 1);
							break;
						}
					}
					if (disCard.type == Card.TYPE_WILD && hand.size() > 1) {
						if (i == 0) {
							disCard = hand.get(i + 1);
							break;
						}
					} else if (cont1Cards.indexOf(disCard) == -1 && cont2Cards.indexOf(disCard) == -1) {
						break;
					}
				}
				hitCard = null;
				return;
			} else if (next.phaseStack.get(next.curPhase).isComplete) {
				for (int i = hand.size() - 1; i >= 0; i--) {
					disCard = hand.get(i);
					if (i < hand.size() - 1 && ((cardRank[disCard.color][disCard.value] > 3 && i < 8) || disCard.type == Card.TYPE_WILD)) {
						disCard = hand.get(i + 1);
						break;
					} else if (isSafe(disCard)) {
						break;
					}
				}
				return;
			}
			// With its own phase complete the player keeps cards isTrade accepts and drops the
			// last card that is not one.
			if (phaseStack.get(curPhase).isComplete) {
				for (int i = hand.size() - 1; i >= 0; i--) {
					disCard = hand.get(i);
					if (isTrade(disCard)) {
					} else {
						break;
					}
				}
			} else {
				disCard = hand.get(hand.size() - 1);
			}
		}
	}

	/**
	 * True when any completed phase holds a wild standing for a card that matches this one.
	 */
	public boolean isTrade(Card card) {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player p = rHand.players.get(i);
			Phase phase = p.phaseStack.get(p.curPhase);
			if (phase.isComplete) {
				for (int j = 0; j < phase.contCards1.size(); j++) {
					Card c = phase.contCards1.get(j);
					if (c.type == Card.TYPE_WILD && compareCards(card, getWildCard(c, phase.contract1, phase.contCards1))) {
						return true;
					}
				}
				if (phase.contract2 == null) {
					continue;
				}
				for (int j = 0; j < phase.contCards2.size(); j++) {
					Card c = phase.contCards2.get(j);
					if (c.type == Card.TYPE_WILD && compareCards(card, getWildCard(c, phase.contract2, phase.contCards2))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns false once the card matches a suffix, or a run prefix, of any completed phase,
	 * meaning someone could hit with it; true otherwise, including when no phase is complete.
	 */
	public boolean isSafe(Card card) {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player p = rHand.players.get(i);
			Phase phase = p.phaseStack.get(p.curPhase);
			if (phase.isComplete) {
				if (compareCards(card, getSuffix(phase.contract1, phase.contCards1))) {
					return false;
				}
				if (phase.contract1.type == 1 && compareCards(card, getPrefix(phase.contract1, phase.contCards1))) {
					return false;
				}
				if (phase.contract2 != null) {
					if (compareCards(card, getSuffix(phase.contract2, phase.contCards2))) {
						return false;
					}
					if (phase.contract2.type == 1 && compareCards(card, getPrefix(phase.contract2, phase.contCards2))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Re-rates each ordinary card as if it were not held: it is taken out, handCount rebuilt,
	 * prioritize called and the card put back at the same index; ranks of 10 stay.
	 */
	public void reRateHand() {
		for (int i = 0; i < hand.size(); i++) {
			// Without removal prioritize would count the card itself, so under a lone run contract
			// every card would look like a duplicate scoring .01.
			Card c = hand.remove(i);
			if (c.type < 0) {
				hand.add(i, c);
				continue;
			}
			resetHand();
			listHand();
			if (cardRank[c.color][c.value] != 10) {
				cardRank[c.color][c.value] = prioritize(c.value, c.color);
			}
			hand.add(i, c);
		}
	}

	/**
	 * Expected rank of a random unseen card: each color and value's rank weighted by its share of
	 * unseen cards, with wilds counted at 10; e.g. 4 wilds among 100 unseen add .4.
	 */
	public void rateDeck() {
		float deckNum = getDeck();
		float rating = 0;

		for (int i = 1; i < 5; i++) {
			for (int j = 1; j < 13; j++) {
				float cardNum = cardCount[i][j];
				float chance = cardNum / deckNum;
				rating += cardRank[i][j] * chance;
			}
		}
		rating += cardCount[0][wild] / deckNum * 10;
		// Adding 1 makes a pile card beat a blind draw by a margin before hard mode takes it.
		rating += 1;
		deckRating = rating;
	}

	public void resetRank() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 13; j++) {
				cardRank[i][j] = 0;
			}
		}
	}

	/**
	 * A complete phase zeroes all ranks and marks only hit targets with 10; otherwise prioritize
	 * scores each color and value, and with reuseWild the cards table wilds stand for rise to 10.
	 */
	public void rankCards() {
		if (phaseStack.get(curPhase).isComplete) {
			resetRank();
			prioritizeCompl();
			return;
		}
		for (int i = 1; i < 5; i++) {
			for (int j = 1; j < 13; j++) {
				cardRank[i][j] = prioritize(j, i);
			}
		}
		if (options.reuseWild) {
			prioritizeWilds();
		}
	}

	/**
	 * Scores how much this value and color helps the current contracts; set and color scores
	 * combine by maximum, and a run score then builds on that value.
	 */
	public float prioritize(int value, int color) {
		float rating = 0;
		int type1 = contract1.type;
		int type2 = 0;
		if (contract2 != null) {
			type2 = contract2.type;
		}
		// Set score is the held share of the needed count times 10; e.g. a set of 3 with two of
		// this value held gives about 6.67. Two sets already covered divide by three times the
		// count, giving 3.33.
		if (type1 == 2 || type2 == 2) {
			float valueNum = handCount[0][value];
			if (type2 == type1 && type1 == 2) {
				rating += valueNum >= contract1.length && valueNum >= contract2.length ?
						valueNum * 3 : Math.max(contract1.length, contract2.length);
			} else if (type1 == 2) {
				rating += contract1.length;
			} else if (type2 == 2) {
				rating += contract2.length;
			}
			rating = (valueNum / rating) * 10;
		}
		// Color score works the same way with the color's count; e.g. 5 of a color toward 7 gives
		// about 7.14.
		if (type1 == 3 || type2 == 3) {
			float colorNum = handCount[color][0];
			float toRate = 0;
			if (type2 == type1 && type1 == 3) {
				toRate += colorNum >= contract1.length && colorNum >= contract2.length ?
						colorNum * 3 : Math.max(contract1.length, contract2.length);
			} else if (type1 == 3) {
				toRate += contract1.length;
			} else if (type2 == 3) {
				toRate += contract2.length;
			}
			toRate = (colorNum / toRate) * 10;
			rating = Math.max(rating, toRate);
		}
		if (type1 == 1 || type2 == 1) {
			float distBonus = options.colorRuns ? ((float) handCount[color][0]) / 20 : 0;
			// With a run as the only contract, a value already held scores .01, and 1 or 12, which
			// can only extend one way, gets .7.
			if (contract2 == null) {
				if ((options.colorRuns ? handCount[color][value] : handCount[0][value]) > 0) {
					return .01f;
				}
				if (value == 1 || value == 12) {
					return .7f + distBonus;
				}
				rating = .5f + distBonus;
			}

			
			// qtyRuns counts the unbroken held values just below, each held more often than this
			// value; fitTry counts held neighbours below and above regardless of count; qtyRuns2
			// mirrors qtyRuns above.
			int val = value - 1;
			float qtyRuns = 0;
			while (val > 0 && handCount[options.colorRuns ? color : 0][val] >= (options.colorRuns ? handCount[color][value] : handCount[0][value]) + 1) {
				qtyRuns += 1;
				--val;
			}
			
			val = value - 1;
			float fitTry = 0;
			while (val > 0 && handCount[options.colorRuns ? color : 0][val] > 0) {
				fitTry += 1;
				--val;
			}
			
			val = value + 1;			
			float qtyRuns2 = 0;
			while (val < 13 && handCount[options.colorRuns ? color : 0][val] >= (options.colorRuns ? handCount[color][value] : handCount[0][value]) + 1) {
				qtyRuns2 += 1;
				++val;
			}
			val = value + 1;
			while (val < 13 && handCount[options.colorRuns ? color : 0][val] > 0) {
				++fitTry;
				++val;
			}
			float availRun = qtyRuns + qtyRuns2;
			
			float totalQty = 0;
			// totalQty is the run length aimed for; two runs both covered by availRun aim at
			// contract1's length.
			if (type2 == type1 && type1 == 1) {
				totalQty += availRun >= contract1.length && availRun >= contract2.length ?
						contract1.length : Math.max(contract1.length, contract2.length);
			} else if (type1 == 1) {
				totalQty += contract1.length;
			} else if (type2 == 1) {
				totalQty += contract2.length;
			}
			
			// Partial fit: e.g. a lone run of 8 without colorRuns, rating a 5 with 3, 4 and 6
			// held, gives availRun 3, fitTry 3 and 3 / 8 * 10 + .5 / 5 = 3.85.
			if (fitTry > 1 && fitTry < totalQty) {
				float runQty = 0;
				if (availRun >= fitTry || (handCount[options.colorRuns ? color : 0][value] >= 3) || (type1 == 1 && type2 == 1)) {
					runQty = availRun;
				}
				rating = runQty / totalQty * 10 + rating / 5 + distBonus;
			} else if (fitTry >= totalQty) {
				if (value == 12 || value == 1) {
					rating = Math.max(rating, .999f);
				} else if (qtyRuns != 0 && qtyRuns2 != 0) {
					rating = Math.max(rating, 3);
				} else {
					rating = Math.max(rating, 1.2f);
				}
			} else {
				// At most one neighbour held: the score comes from availRun plus a smaller share
				// of the earlier rating.
				rating = Math.max(rating, availRun / totalQty * 10 + rating / 20 + distBonus);
			}
		}
		
		return rating;
	}

	/**
	 * Marks with 10 each card fitting an open end of any completed phase; a target with color 0
	 * marks that value in all colors, one with value 0 marks the whole color.
	 */
	public void prioritizeCompl() {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player p = rHand.players.get(i);
			Phase phase = p.phaseStack.get(p.curPhase);
			if (phase.isComplete) {
				Card card = getSuffix(phase.contract1, phase.contCards1);
				if (card != null) {
					if (card.color > 0 && card.value > 0) {
						cardRank[card.color][card.value] = 10;
					} else if (card.color == 0) {
						for (int j = 1; j < 5; j++) {
							cardRank[j][card.value] = 10;
						}
					} else if (card.value == 0) {
						for (int j = 1; j < 13; j++) {
							cardRank[card.color][j] = 10;
						}
					}
				}
				if (phase.contract1.type == 1) {
					card = getPrefix(phase.contract1, phase.contCards1);
					if (card != null) {
						if (card.color > 0 && card.value > 0) {
							cardRank[card.color][card.value] = 10;
						} else if (card.color == 0) {
							for (int j = 1; j < 5; j++) {
								cardRank[j][card.value] = 10;
							}
						}
					}
				}
				if (phase.contract2 == null) {
					continue;
				}

				card = getSuffix(phase.contract2, phase.contCards2);
				if (card != null) {
					if (card.color > 0 && card.value > 0) {
						cardRank[card.color][card.value] = 10;
					} else if (card.color == 0) {
						for (int j = 1; j < 5; j++) {
							cardRank[j][card.value] = 10;
						}
					} else if (card.value == 0) {
						for (int j = 1; j < 13; j++) {
							cardRank[card.color][j] = 10;
						}
					}
				}
				if (phase.contract2.type == 1) {
					card = getPrefix(phase.contract2, phase.contCards2);
					if (card != null) {
						if (card.color > 0 && card.value > 0) {
							cardRank[card.color][card.value] = 10;
						} else if (card.color == 0) {
							for (int j = 1; j < 5; j++) {
								cardRank[j][card.value] = 10;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Marks with 10 the cards that table wilds stand for, so they are kept for trading.
	 */
	public void prioritizeWilds() {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player p = rHand.players.get(i);
			Phase phase = p.phaseStack.get(p.curPhase);
			// The loop stops entirely at this player or at the first incomplete phase, so only
			// players listed before that point are scanned.
			if (p == this || !phase.isComplete) {
				break;
			}
			for (int j = 0; j < phase.contCards1.size(); j++) {
				Card card = phase.contCards1.get(j);
				if (card.type == Card.TYPE_WILD) {
					Card wild = getWildCard(card, phase.contract1, phase.contCards1);
					if (wild.value > 0 && wild.color > 0) {
						cardRank[wild.color][wild.value] = 10;
					} else if (wild.color > 0) {
						for (int k = 1; k < 13; k++) {
							cardRank[wild.color][k] = 10;
						}
					} else {
						for (int k = 1; k < 5; k++) {
							cardRank[k][wild.value] = 10;
						}
					}
				}
			}
			if (phase.contract2 == null) {
				continue;
			}
			for (int j = 0; j < phase.contCards2.size(); j++) {
				Card card = phase.contCards2.get(j);
				if (card.type == Card.TYPE_WILD) {
					Card wild = getWildCard(card, phase.contract2, phase.contCards2);
					if (wild.value > 0 && wild.color > 0) {
						cardRank[wild.color][wild.value] = 10;
					} else if (wild.color > 0) {
						for (int k = 1; k < 13; k++) {
							cardRank[wild.color][k] = 10;
						}
					} else {
						for (int k = 1; k < 5; k++) {
							cardRank[k][wild.value] = 10;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the card that extends the group at its end, read from the first non-wild card: its
	 * value for a set, its color for a color group, or for a run the value after the last
	 * position, null past 12.
	 */
	public Card getSuffix(Contract contract, List<Card> cards) {
		int color = 0;
		int value = 0;
		Card card = null;
		for (int i = 0; i < cards.size(); i++) {
			card = cards.get(i);
			if (card.type == Card.TYPE_WILD) {
				continue;
			}
			if (contract.type == 2) {
				value = card.value;
			} else if (contract.type == 3) {
				color = card.color;
			} else {
				// e.g. [wild, 5, 6]: 5 at index 1 of three cards gives 5 + 2 = 7.
				value = card.value + (cards.size() - i);
				if (value > 12) {
					return null;
				} else if (options.colorRuns) {
					color = card.color;
				}
			}
			break;
		}
		return new Card(value, color);
	}

	public Card getPrefix(Contract contract, List<Card> cards) {
		int color = 0;
		int value = 0;
		Card card = null;
		for (int i = 0; i < cards.size(); i++) {
			card = cards.get(i);
			if (card.type == Card.TYPE_WILD) {
				continue;
			}
			// e.g. [wild, 5, 6]: 5 at index 1 gives 5 - 2 = 3, the value before the wild's 4;
			// below 1 there is no prefix.
			value = card.value - (i + 1);
			if (value < 1) {
				return null;
			}  else if (options.colorRuns) {
				color = card.color;
			}
			break;
		}
		return new Card(value, color);
	}

	/**
	 * Works out what a wild stands for from the first non-wild card; for a run it adds the
	 * position offset, e.g. [wild, 5, 6] gives 5 + (0 - 1) = 4.
	 */
	public Card getWildCard(Card card, Contract contract, List<Card> cards) {
		int color = 0;
		int value = 0;
		Card readingCard = null;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).type == Card.TYPE_WILD) {
			} else {
				readingCard = cards.get(i);
				break;
			}
		}
		if (contract.type == 2) {
			value = readingCard.value;
		} else if (contract.type == 3) {
			color = readingCard.color;
		} else {
			value = readingCard.value + (cards.indexOf(card) - cards.indexOf(readingCard));
			if (options.colorRuns) {
				color = readingCard.color;
			}
		}
		return new Card(value, color);
	}

	/**
	 * Takes the first wild out of the hand and lowers the wild count; null when none is held.
	 */
	public Card removeWild() {
		for (int i = 0; i < hand.size(); i++) {
			Card card = hand.get(i);
			if (card.type == Card.TYPE_WILD) {
				hand.remove(card);
				--handCount[1][13];
				return card;
			}
		}
		return null;
	}

	/**
	 * Adds the hand to handCount without clearing it, so each use follows resetHand.
	 */
	public void listHand() {
		for (int i = 0; i < hand.size(); i++) {
			Card card = hand.get(i);

			if (card.type < 0) {
				++handCount[card.type + 2][13];
			} else {
				++handCount[card.color][card.value];
				++handCount[0][card.value];
				++handCount[card.color][0];
			}
		}
	}

	public void resetHand() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 14; j++) {
				handCount[i][j] = 0;
			}
		}
	}

	/**
	 * Subtracts every visible card, from the pile, the own hand and completed phases, from
	 * cardCount; resetCount must run first.
	 */
	public void countAll() {
		countDiscard();
		countHand();
		countPhases();
	}

	public void countDiscard() {
		Deck discard = rHand.discard;
		for (int i = 0; i < discard.getSize(); i++) {
			countCard(discard.getCard(i));
		}
	}

	public void countHand() {
		for (int i = 0; i < hand.size(); i++) {
			countCard(hand.get(i));
		}
	}

	public void countPhases() {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player p = rHand.players.get(i);
			Phase phase = p.phaseStack.get(p.curPhase);

			if (phase.isComplete) {
				for (int j = 0; j < phase.contCards1.size(); j++) {
					countCard(phase.contCards1.get(j));
				}
				if (phase.contract2 == null) {
					continue;
				}
				for (int j = 0; j < phase.contCards2.size(); j++) {
					countCard(phase.contCards2.get(j));
				}
			}
		}
	}

	public void countCard(Card card) {
		if (card.type < 0) {
			--cardCount[0][card.type + 2];
			// Counts stop at zero when more copies are seen than the starting table allows.
			if (cardCount[0][card.type + 2] < 0) {
				cardCount[0][card.type + 2] = 0;
			}
		} else {
			--cardCount[card.color][card.value];
			--cardCount[card.color][0];
			if (cardCount[card.color][card.value] < 0) {
				cardCount[card.color][card.value] = 0;
			}
			if (cardCount[card.color][0] < 0) {
				cardCount[card.color][0] = 0;
			}
		}
	}

	/**
	 * Unseen copies of one value across the four colors.
	 */
	public int getTotal(int value) {
		return cardCount[1][value] + cardCount[2][value] + cardCount[3][value] + cardCount[4][value];
	}

	/**
	 * Total unseen cards, wilds and skips included; column 0's color totals are left out so
	 * nothing counts twice.
	 */
	public int getDeck() {
		int total = 0;
		total += cardCount[0][wild] + cardCount[0][skip];
		for (int i = 1; i < 5; i++) {
			for (int j = 1; j < 13; j++) {
				total += cardCount[i][j];
			}
		}
		return total;
	}

	/**
	 * Restores full unseen counts: 2 of each value per color, 24 per color, and the option totals
	 * for wilds and skips.
	 */
	public void resetCount() {
		cardCount[0][skip] = options.numSkips;
		cardCount[0][wild] = options.numWilds;
		for (int i = 1; i < 5; i++) {
			cardCount[i][0] = 24;
			for (int j = 1; j < 13; j++) {
				cardCount[i][j] = 2;
			}
		}
	}

	/**
	 * Matches two cards where a 0 in either stands for any color or any value; special cards and
	 * null never match. E.g. a set suffix Card(7, 0) matches a 7 of any color.
	 */
	public boolean compareCards(Card c1, Card c2) {
		if (c1 == null || c2 == null || c1.type < 0 || c2.type < 0) {
			return false;
		}
		if (c1.value == c2.value && c1.color == c2.color || c1.value == c2.value && (c2.color == 0 || c1.color == 0) || c1.color == c2.color && (c2.value == 0 || c1.value == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Entering melding also points rHand.hitPhase at this player's own phase.
	 */
	@Override
	public void changeState(int state) {
		if (state == 4) {
			rHand.hitPhase = phaseStack.get(curPhase);
		}
		super.changeState(state);
	}

	/**
	 * Orders candidate groups by wilds used minus hand cards that fit their open ends, lowest
	 * first; an inner class so it can read the hand.
	 */
	public class CompareCandidates implements Comparator<List<Card>> {

		Contract contract;

		public CompareCandidates(Contract contract) {
			this.contract = contract;
		}

		public int compare(List<Card> list1, List<Card> list2) {
			int amt1 = 0;
			int amt2 = 0;
			for (int i = 0; i < list1.size(); i++) {
				Card c = list1.get(i);
				if (c.type == Card.TYPE_WILD) {
					amt1++;
				}
			}
			for (int i = 0; i < list2.size(); i++) {
				Card c = list2.get(i);
				if (c.type == Card.TYPE_WILD) {
					amt2++;
				}
			}
			Card suffix1 = getSuffix(contract, list1);
			Card suffix2 = getSuffix(contract, list2);
			Card prefix1 = null;
			Card prefix2 = null;
			if (contract.type == 1) {
				prefix1 = getPrefix(contract, list1);
				prefix2 = getPrefix(contract, list2);
			}
			for (int i = 0; i < hand.size(); i++) {
				Card c = hand.get(i);
				if (compareCards(c, prefix1) || compareCards(c, suffix1)) {
					amt1--;
				}
				if (compareCards(c, prefix2) || compareCards(c, suffix2)) {
					amt2--;
				}
			}

			// e.g. one wild plus a hand card fitting its suffix scores 0 and sorts ahead of two
			// wilds with no fit, at 2.
			return (amt1 - amt2);
		}

	}

	/**
	 * Sorts best first: skips rank 0, wilds 11, other cards by cardRank.
	 */
	public class CompareRank implements Comparator<Card> {

		public int compare(Card c1, Card c2) {
			float x = c1.type == Card.TYPE_SKIP ? 0 : c1.type == Card.TYPE_WILD ? 11 : cardRank[c1.color][c1.value];
			float y = c2.type == Card.TYPE_SKIP ? 0 : c2.type == Card.TYPE_WILD ? 11 : cardRank[c2.color][c2.value];
			// Scaled by 1000 before truncation so ranks differing by .001 or more still order;
			// smaller gaps compare equal.
			return (int) ((y - x) * 1000);
		}

	}

}
