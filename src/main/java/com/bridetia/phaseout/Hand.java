/*
 * Runs one hand of play through three states (dealing, play, hand over); update dispatches on
 * state each frame. Dealing passes cards round the table from the deck and flips the first
 * discard. Once a timer passes 20, play starts and the first player gets a turn. During play the
 * current player's own state value decides what happens next, and state 0 passes the turn on past
 * skipped and resigned players. Seat positions are laid out relative to curPlayer, or to the main
 * player when the round is stationary, and seat animations are queued on an ObjMover.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class Hand {
	/**
	 * Values for state; update picks its per-frame method from these.
	 */
	public static final int TO_DEAL = 0;
	public static final int IN_PLAY = 1;
	public static final int HAND_OVER = 2;
	
	GameOptions options;
	Round round;
	public boolean newTurn;
	public boolean save;
	int sort;
	public int turn, state, curPlayer;
	int dealer;
	public float stateTime;
	public boolean dealt;
	public ObjMover mover;
	public Random rand;
	/**
	 * scalar divides seat-to-seat distances into mover times in rotateSeats, and vel is the mover
	 * time used by moveSeats; both are static, so every hand shares them.
	 */
	public static float scalar, vel;
	public EmptyDeck discard;
	public Deck deck;
	public Phase hitPhase;
	public List<Player> players;
	public GameState gState;
	
	protected Hand() {
	}
	
	/**
	 * The deck is built from the option counts of wilds and skips and shuffled twice, and the deck
	 * and discard piles are placed side by side. The current player starts one seat after the
	 * dealer, so dealing begins there: with 4 players and dealer 3, curPlayer becomes 0.
	 */
	public Hand(Round round) {
		this.options = round.options;
		this.round = round;
		this.players = round.players;
		rand = new Random();
		discard = new EmptyDeck();
		deck = new Deck(options.numWilds, options.numSkips);
		deck.shuffle();
		deck.shuffle();
		deck.setPosition(47, 23);
		discard.setPosition(33, 23);
		this.curPlayer = this.dealer = round.dealer;
		// Must run before setPositions, which lays out seats starting from curPlayer.
		goToNextPlayer();
		round.setMotion();
		setPositions();
		turn = 0;
		state = TO_DEAL;
	}
	
	/**
	 * Rebuilds a hand from a networking model, adding each card at index 0 of its pile; no shuffle
	 * is applied. turn comes from the model's move counter: 4 players and getTurn 9 give 9/4+1 =
	 * 3. dealt is set true so updateDeal does not deal again.
	 */
	public Hand(Round round, com.bridetia.phaseout.networking.models.Hand nwHand) {
		this.options = round.options;
		this.round = round;
		this.players = round.players;
		rand = new Random();
		
		discard = new EmptyDeck();
		for (com.bridetia.phaseout.networking.models.Card c : nwHand.getDiscardPile()) {
			Card card = c.toLegacyCard();
			discard.add(0, card);
		}
		
		deck = new EmptyDeck();
        for (com.bridetia.phaseout.networking.models.Card c : nwHand.getDeck()) {
            Card card = c.toLegacyCard();
            deck.add(0, card);
        }
		deck.setPosition(47, 23);
		
		discard.setPosition(33, 23);
		this.dealer = round.dealer;
		this.curPlayer = nwHand.getCurrentPlayerIndex();
		turn = (nwHand.getTurn() / players.size()) + 1;
		// HAND_OVER if the model says so, IN_PLAY once any move is recorded, otherwise TO_DEAL.
		if (nwHand.isOver()) {
			state = HAND_OVER;
		} else if (nwHand.getMoves().size() != 0) {
			state = IN_PLAY;
		} else {
			state = TO_DEAL;
		}
		dealt = true;
		round.setMotion();
		setPositions();
	}
		
	public void update(float deltaTime) {
		switch (state) {
		case TO_DEAL:
			updateDeal(deltaTime);
			break;
		case IN_PLAY:
			updateInPlay(deltaTime);
			break;
		case HAND_OVER:
			updateOver(deltaTime);
			break;
		}
	}
	/**
	 * On the first frame (stateTime 0 and not dealt) each player receives options.dealCount cards,
	 * one at a time around the table from curPlayer. Each pass covers players.size() seats, so
	 * curPlayer ends where it began. The timer starts at 1. Once it exceeds 20, AI players are
	 * started, and the current player gets state 2 if it is the stationary non-AI main player,
	 * otherwise state 1.
	 */
	public void updateDeal(float deltaTime) {
		if (stateTime == 0 && !dealt) {
			// A discard pile that already holds cards means the hand was dealt, so only the timer
			// is started.
			if (discard.deck.size() > 0) {
				dealt = true;
				stateTime = 1;
				return;
			}
			for (int r=0; r<options.dealCount; r++) {
				for (int i=0; i<players.size(); i++) {
					Player p = players.get(curPlayer);
					Card card = deck.drawTopCard();
					p.hand.add(card);
					goToNextPlayer();
				}
			}
			if (round.stationary)
				players.get(round.mainPlayer).updateHand(40, 4, 40);
			flipDiscard();
			stateTime = 1;
			dealt = true;
		}
		stateTime += deltaTime;
		if (round.stationary)
			players.get(round.mainPlayer).updateHand(40, 4, 40);
		else
			players.get(curPlayer).updateHand(40, 4, 40);
		updateHud();
		if (stateTime > 20) {
			state = IN_PLAY;
			for (int i=0; i<players.size(); i++) {
				Player p = players.get(i);
				if (p.isAI)
					((AIPlayer)p).startHand(this);
			}
			if (round.stationary && curPlayer == round.mainPlayer && !players.get(curPlayer).isAI)
				players.get(curPlayer).changeState(2);
			else
				players.get(curPlayer).changeState(1);
			turn = 1;
		}
	}
	
	/**
	 * Per-frame play step. The current player's state decides the action: 0 ends the turn, 1 and 2
	 * clear newTurn, 3 refills the deck once the player has been in it for 0.3, 4 lays out the
	 * player's current phase, and 5 and 8 lay out hitPhase.
	 */
	public void updateInPlay(float deltaTime) {
		Player p;
		if (round.stationary) {
			players.get(round.mainPlayer).updateHand(40, 4, 40);
			p = players.get(curPlayer);
		} else {
			p = players.get(curPlayer);
			p.updateHand(40, 4, 40);
		}
		if (p.isAI) {
			AIPlayer ai = (AIPlayer)p;
			if (ai.rHand == null)
				ai.startHand(this);
			ai.update(deltaTime);
		}
		updateHud();
		
		// An AI update just above may end the hand; returning keeps the turn from being passed
		// after that.
		if (state == HAND_OVER)
			return;
		
		switch (p.state) {
		case 0:
			// current player's turn is over: pass to the next active player
			checkDeck();
			
			if (!round.stationary)
				rotateSeats(mover);
			
			// Flags that a turn other than the main player's has just ended.
			if (curPlayer != round.mainPlayer)
				newTurn = true;
			advancePlayer();
			// Passing a skipped player clears their skip, so they miss exactly one turn; resigned
			// players are just passed.
			while (players.get(curPlayer).isSkipped || players.get(curPlayer).isResigned) {
				players.get(curPlayer).isSkipped = false;
				advancePlayer();
			}
			
			if (round.stationary && curPlayer == round.mainPlayer && !players.get(curPlayer).isAI)
				players.get(curPlayer).changeState(2);
			else
				players.get(curPlayer).changeState(1);
			// The next sortHand call after a turn change sorts by value.
			sort = 0;
			break;
			
		case 1:
		case 2:
			newTurn = false;
			break;
		
		case 3:
			if (p.stateTime >= 0.3f) {
				checkDeck();
			}
			break;
			
		case 4:
			p.phaseStack.get(p.curPhase).updatePhase(40, 37, options.colorRuns);
			break;
			
		case 5:
		case 8:
			hitPhase.updatePhase(40, 37, options.colorRuns);
			break;
		}
	}
	
	public void updateOver(float deltaTime) {
		if (round.stationary)
			players.get(round.mainPlayer).updateHand(40, 4, 40);
		else
			players.get(curPlayer).updateHand(40, 4, 40);
		updateHud();
	}
	
	/**
	 * Fans every hand around its seat except the one shown in the player's own area. That is the
	 * current player when not stationary, or the main player when stationary, as the condition on
	 * the next line works out. Completed phases are fanned in the phase area; with two contracts,
	 * the first sits 2.7 above centre and the second 2.66 below.
	 */
	public void updateHud() {
		for (int i=0; i<players.size(); i++) {
			Player p = players.get(i);
			if ((i != curPlayer || round.stationary) && (i != round.mainPlayer || !round.stationary))			Sorting.arcCards(p.hand, p.getX(), p.getY() - 4.5f, 10);
			if (p.phaseStack.get(p.curPhase).isComplete) {
				ArrayList<Card> phase1CardsToRender = p.phaseStack.get(p.curPhase).contCards1;
				if (p.phaseStack.get(p.curPhase).contract2 != null) {
					Sorting.arcCards(phase1CardsToRender, p.phaseArea.center.x, p.phaseArea.center.y + 2.7f, 10);
					Sorting.arcCards(p.phaseStack.get(p.curPhase).contCards2, p.phaseArea.center.x, p.phaseArea.center.y - 2.66f, 10);
				} else {
					Sorting.arcCards(phase1CardsToRender, p.phaseArea.center.x, p.phaseArea.center.y, 10);
				}
			}
			
		}
	}
	
	/**
	 * Alternates between value order and colour order on each call. For each slot i it queues a
	 * move from the card at i toward the card currently in the slot that card will take once
	 * sorted, then swaps in the sorted list. sort only holds 0 or 1, so a comparator is always
	 * chosen.
	 */
	public void sortHand() {
		Comparator<Card> c = null;
		if (sort == 0) {
			c = new Card.ValueComparator();
			sort = 1;
		} else if (sort == 1) {
			c = new Card.ColorComparator();
			sort = 0;
		}
		Player p;
		if (round.stationary)
			p = players.get(round.mainPlayer);
		else
			p = players.get(curPlayer);
				
		List<Card> sortedHand = new ArrayList<Card>();
		sortedHand.addAll(p.hand);
		Collections.sort(sortedHand, c);
		for (int i=0; i<sortedHand.size(); i++) {
			Card start = p.hand.get(i);
			Card result = p.hand.get(sortedHand.indexOf(start));
			mover.add(start.bounds.center, result.bounds.center, 110);
		}
		p.hand = sortedHand;
	}
	
	/**
	 * When the draw pile is empty, the discard pile is moved into it, reshuffled, and a new
	 * discard is flipped. gState must be set before this runs.
	 */
	public void checkDeck() {
		if (deck.getDeck().size() == 0) {
			deck.add(discard);
			discard.clear();
			deck.shuffle(rand);
			Assets.playSound(Assets.shuffle);
			flipDiscard();
			gState.achievements.setGoOut();
		}
	}
	
	public int getActivePlayerCount() {
		int c = 0;
		for (Player p : players) {
			if (!p.isResigned)
				c++;
		}
		return c;
	}
	
	/**
	 * Skip cards drawn here are put back at index 0 of the deck's list and the next card is drawn,
	 * so the first discard is not a skip.
	 */
	public void flipDiscard() {
		Card c = deck.drawTopCard();
		while (c.type == Card.TYPE_SKIP) {
			deck.getDeck().add(0, c);
			c = deck.drawTopCard();
		}
		discard.add(c);
	}
	
	/**
	 * Wraps an index by the player count: with 4 players, 5 gives 1. The size check avoids a
	 * modulo by zero on an empty list.
	 */
	public int getPlayer(int player) {
		if (player > players.size()-1 && players.size() != 0)
			player = player%players.size();
		return player;
	}
	
	public int getPlayerAfter(int player) {
		player++;
		if (player > players.size()-1 && players.size() != 0)
			player = player%players.size();
		return player;
	}
	
	/**
	 * Finds the next non-resigned seat without moving curPlayer: with 4 players, curPlayer 3 and
	 * player 0 resigned, it returns 1.
	 */
	public int getNextPlayer() {
		int p = curPlayer;
		do {
			p++;
			if (p > players.size()-1 && players.size() != 0)
				p = p%players.size();
		} while (players.get(p).isResigned);
		return p;
	}
	
	/**
	 * Only moves the index; advancePlayer also resets the round timer and, on wrapping to seat 0,
	 * calls advanceTurn, which sets save from turn 2 on.
	 */
	public void goToNextPlayer() {
		curPlayer++;
		if (curPlayer > players.size()-1 && players.size() != 0) {
			curPlayer = curPlayer%players.size();
		}

	}
	
	public void advancePlayer() {
		curPlayer++;
		round.stateTime = 0;
		if (curPlayer > players.size()-1 && players.size() != 0) {
			curPlayer = curPlayer%players.size();
			advanceTurn();
		}
	}
	
	public void advanceTurn() {
		turn++;
		if (turn > 1)
			save = true;
	}
	
	/**
	 * Marks the first player after curPlayer who is neither skipped nor resigned; if the search
	 * wraps back to curPlayer, nobody is marked.
	 */
	public void skipNextPlayer() {
		int pX = curPlayer + 1;
		int size = players.size();
		pX = pX%size;
		Player player = players.get(pX);
		while (player == null || player.isSkipped || player.isResigned) {
			pX++;
			pX = pX%size;
			player = players.get(pX);
			if (pX == curPlayer)
				return;
		}
		player.isSkipped = true;
	}
	
	/**
	 * Seats active players in order from curPlayer, or from the main player when stationary. The
	 * first goes bottom-left; with 2 players the second goes to the top; with 3 the others go left
	 * and right; with 4 they go left, top and right. Resigned players are stepped over by undoing
	 * i. curPlayer is walked with goToNextPlayer and restored at the end.
	 */
	public void setPositions() {
		int savedPlayer = curPlayer;
		if (round.stationary)
			curPlayer = round.mainPlayer;
		
		Vector2 a1 = new Vector2(12, 8);
		Vector2 a2 = new Vector2(70, 15);
		
		Vector2 b1 = new Vector2(7, 37);
		Vector2 b2 = new Vector2(16, 29.5f);
		
		Vector2 c1 = new Vector2(34.5f, 43.6f);
		Vector2 c2 = new Vector2(45.2f, 41.2f);
		
		Vector2 d1 = new Vector2(73, 37);
		Vector2 d2 = new Vector2(62.5f, 32);
		
		int count = 0;
		for (Player p : players) {
			if (!p.isResigned)
				count++;
		}
		
		for (int i=0; i<count; i++) {
			Player p = players.get(curPlayer);
			if (p.isResigned) {
				i--;
				goToNextPlayer();
				continue;
			}
			if (i == 0) {
				p.set(a1);
				p.phaseArea.set(a2);
			} else if (i == 1 && count == 2) {
				p.set(c1);
				p.phaseArea.set(c2);
			} else if (i == 1) {
				p.set(b1);
				p.phaseArea.set(b2);
			} else if (i == 2 && count == 3) {
				p.set(d1);
				p.phaseArea.set(d2);
			} else if (i == 2) {
				p.set(c1);
				p.phaseArea.set(c2);
			} else if (i == 3) {
				p.set(d1);
				p.phaseArea.set(d2);
			}
			goToNextPlayer();
		}
		curPlayer = savedPlayer;
			
	}
	
	//starts moving the seats towards the next player's turn
	public void rotateSeats(ObjMover mover) {	
		//quits if the next three players are all skipped
		if (players.get(getNextPlayer()).isSkipped && players.get(getPlayerAfter(getNextPlayer())).isSkipped && players.get(getPlayerAfter(getPlayerAfter(getNextPlayer()))).isSkipped)
			return;
		
		// offset counts skipped players right after the next one. Each seat i is paired with seat
		// i+offset+1 and a move between them is queued over distance/scalar. With 4 players and
		// offset 1, seat 2 pairs with seat 0.
		int offset = 0;
		// With 3 players and two skipped, or 2 players and one skipped, no rotation is queued.
		if ((players.get(getNextPlayer()).isSkipped) && (players.get(getPlayerAfter(getNextPlayer())).isSkipped)) {
			offset = 2;
			//quits for a 3 player game
			if (players.size() == 3)
				return;
		}
		else if (players.get(getNextPlayer()).isSkipped) {
			offset = 1;
			//quits for a 2 player game
			if (players.size() == 2)
				return;
		}
		//moves every seat and phase area to its new place
		for (int i=0; i<players.size(); i++) {
			int pX = getPlayerAfter(i + offset);
			float dist = players.get(pX).bounds.center.dist(players.get(i).bounds.center);
			float time = dist/scalar;
			mover.add(players.get(pX).bounds.center, players.get(i).bounds.center, time);
			dist = players.get(pX).phaseArea.center.dist(players.get(i).phaseArea.center);
			mover.add(players.get(pX).phaseArea.center, players.get(i).phaseArea.center, dist/scalar);
		}
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
	/**
	 * Pushes every seat except the focused one off its screen edge over vel: left seats to x -14,
	 * top seats to y 63.6, right seats to x 93. moveSeatsBack returns them to x 7, y 43.6 or x 73
	 * over 80.
	 */
	public void moveSeats(ObjMover mover) {
		for (int i=0; i<players.size(); i++) {
			if ((i == curPlayer  && !round.stationary) || (i == round.mainPlayer && round.stationary))
				continue;
			Player p = players.get(i);
			if (p.getX() < 10) {
				mover.add(p.bounds.center, -14, p.bounds.center.y, vel);
			} else if (p.getY() > 42) {
				mover.add(p.bounds.center, p.bounds.center.x, 63.6f, vel);
			} else if (p.getX() > 70) {
				mover.add(p.bounds.center, 93, p.bounds.center.y, vel);
			}
		}
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
	public void moveSeatsBack(ObjMover mover) {
		for (int i=0; i<players.size(); i++) {
			if ((i == curPlayer  && !round.stationary) || (i == round.mainPlayer && round.stationary))
				continue;
			Player p = players.get(i);
			if (p.getX() < 10) {
				mover.add(p.bounds.center, 7, p.bounds.center.y, 80);
			} else if (p.getY() > 42) {
				mover.add(p.bounds.center, p.bounds.center.x, 43.6f, 80);
			} else if (p.getX() > 70) {
				mover.add(p.bounds.center, 73, p.bounds.center.y, 80);
			}
		}
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
}
