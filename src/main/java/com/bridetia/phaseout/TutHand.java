/*
 * Runs one scripted tutorial hand on top of the normal Hand flow. The constructor stacks a fixed
 * run of cards onto a shuffled deck and seats the players, then update dispatches on state. The
 * in-play step forces the moves of the players at indices 1 and 2, so the tutorial's key plays
 * happen on fixed turns. The shared turn counter, raised by advancePlayer each time play wraps
 * past the last index, picks which scripted move runs. Seats are placed once by setPositions and
 * then animated through the mover by rotateSeats at the end of each turn.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;

import java.util.ArrayList;

public class TutHand extends Hand {
	
	public TutHand(TutRound tutRound) {
		options = tutRound.options;
		players = tutRound.players;
		// The discard pile starts empty; updateDeal seeds its first card.
		discard = new EmptyDeck();
		deck = new Deck(options.numWilds, options.numSkips);
		// Shuffling happens before the fixed cards are added, so only the cards beneath them are
		// randomized.
		deck.shuffle();
		deck.shuffle();
		
		Card topcards[] = new Card[] {					//Fixed cards placed on top of the shuffled deck, in order.
			new Card(5, 2),
			new Card(1, 1),
			new Card(Card.TYPE_SKIP),
			new Card(1, 2),
			new Card (1, 3),
			new Card(1, 2),
			new Card(9, 2),
		};
		for (Card card : topcards)
			deck.add(card);
		
		deck.setPosition(47,23);
		discard.setPosition(33,23);

		// curPlayer starts at the dealer and is advanced once, so play and the seat layout begin
		// with the player after the dealer; setPositions reads this value and leaves it unchanged
		// after its full loop.
		dealer = tutRound.dealer;
		curPlayer = dealer;
		goToNextPlayer();
		setPositions();
		// turn stays 0 until updateDeal sets it to 1; the scripted branches in updateInPlay key
		// off turns 1 to 3.
		turn = 0;
		state = TO_DEAL;
	}

	@Override
	public void update(float deltaTime) {
		// Any other state value leaves the hand unchanged for this frame.
		switch (state) {
		case TO_DEAL:
			updateDeal(deltaTime);
			break;
		case IN_PLAY:
			updateInPlay(deltaTime);
			break;
		case HAND_OVER:
			updateOver(deltaTime);
		}	
	}
	
	@Override
	public void updateDeal(float deltaTime) {
		// No dealing animation runs: the pile gets a fixed card and the state flips to IN_PLAY in
		// this same call, so this body runs only once.
		discard.add(new Card(9, 1));
		state = IN_PLAY;
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			// Each AI player is told the hand has started before the first player is put in state
			// 1 (ASSEM_PRE).
			if (player.isAI)
				((AIPlayer) player).startHand(this);
		}
		
		players.get(curPlayer).changeState(1);
		turn = 1;
	}
	
	@Override
	public void updateInPlay(float deltaTime) {
		Player player = players.get(curPlayer);
		Card topCard;
		player.updateHand(40, 4, 40);
		
		// Only indices 1 and 2 get scripted moves; for index 0 nothing runs here and only the
		// shared state switch below acts.
		if (curPlayer == 1) {							//Scripted AI moves
			if (turn == 2) {							//Top card is turned into a skip.
				topCard = player.hand.get(0);
				// The first hand card is rewritten in place, not swapped, and this repeats on
				// every frame of turn 2.
				topCard.value = 0;
				topCard.type = Card.TYPE_SKIP;
				topCard.tag = "S";
				topCard.name = "SKIP";
				// chooseSkip is cleared on every frame of this turn and set back only once the AI
				// reaches state 0, so it stays false for the whole move.
				options.chooseSkip = false;
				((AIPlayer) player).update(deltaTime);
				if (player.state == 0)					//Means finished move
					options.chooseSkip = true;

			} else if (turn == 3) {
				
				// On turn 3 the AI's own update is bypassed until state 7; this switch drives its
				// states by hand using stateTime.
				player.stateTime += deltaTime;
				switch (player.state) {
				case 1: 		//ASSEM_PRE
					// The player waits until stateTime reaches 0.9 before moving to DRAW and
					// taking a card.
					if (player.stateTime < 0.9)
						break;
						
					player.changeState(2);
					((AIPlayer) player).drawCard(deck);
					break;
				case 2:			//DRAW
					((AIPlayer) player).drawCard(deck);
					break;
				// State 3 goes straight to 7 (POST), passing over the states in between.
				case 3:
					player.changeState(7);
					break;

				case 7:			//POST
					if (!(player.stateTime > 0.8f))
						break;
					
					AIPlayer aiPlayer = (AIPlayer) player;
					
					// disCard is null only on the first frame past the 0.8 delay; later frames
					// just let the AI's update finish the discard.
					if (aiPlayer.disCard == null) {
						
						topCard = new Card(5, 4);
						// The forced card takes slot 0 and the old card's position, so it appears
						// where the replaced card was, and the replaced card leaves the hand.
						Card remCard = player.hand.set(0, topCard);
						topCard.setPosition(remCard.getX(), remCard.getY());
						aiPlayer.disCard = player.hand.get(0);
						aiPlayer.discard();
					}
					aiPlayer.update(deltaTime);
					break;
				}
				
			} else {
				((AIPlayer) player).update(deltaTime);
			}
		
		} else if (curPlayer == 2) {
			// Player 2 runs through the same hand-driven states as player 1 does on turn 3, but on
			// every turn.
			player.stateTime += deltaTime;
			switch (player.state) {
			case 1: 		//ASSEM_PRE
				if (player.stateTime < 0.9)
					break;
					
				player.changeState(2);
				((AIPlayer) player).drawCard(deck);
				break;
			case 2:			//DRAW
				((AIPlayer) player).drawCard(deck);
				break;
			case 3:
				player.changeState(7);
				break;

			case 7:			//POST
				if (!(player.stateTime > 0.8f))
					break;
				
				AIPlayer aiPlayer = (AIPlayer) player;
				
				if (aiPlayer.disCard == null) {
					
					// Player 2 discards a forced Card(1, 2) on turn 1 and Card(5, 4) on every
					// later turn.
					if (turn == 1)
						topCard = new Card(1, 2);
					else
						topCard = new Card(5, 4);
					
					Card remCard = player.hand.set(0, topCard);
					topCard.setPosition(remCard.getX(), remCard.getY());
					aiPlayer.disCard = player.hand.get(0);
					aiPlayer.discard();
				}
				aiPlayer.update(deltaTime);
				break;
			}
		}
		
		updateHud();
		switch (player.state) {
		// Seats rotate before curPlayer advances because rotateSeats reads the skipped flags
		// relative to the current player.
		case 0:			//WAITING
			rotateSeats(mover);
			advancePlayer();
			while(players.get(curPlayer).isSkipped) {	//Must always return with players not skipped.
				// The loop ends because each pass clears the flag it tests, so it runs at most
				// once per player.
				players.get(curPlayer).isSkipped = false;
				advancePlayer();
			}

			// Set player state
			players.get(curPlayer).changeState(1);
			break;
		case 3:
			// In state 3, once stateTime passes 0.35, checkDeck refills the deck if it is empty.
			if (player.stateTime > 0.35f)
				checkDeck();
			break;
		case 4:			//MOVE_PHASE
			// States 4 and 5 lay out the phase or hit cards being moved around the point (40, 37).
			player.phaseStack.get(player.curPhase).updatePhase(40, 37, options.colorRuns);
			break;
		case 5:			//MOVE_HITS
			hitPhase.updatePhase(40, 37, options.colorRuns);
		}
	}
	
	@Override
	public void updateOver(float deltaTime) {
		
	}
	
	@Override
	public void updateHud() {
		for (int i=0; i<players.size(); i++) {
			
			Player player = players.get(i);
			// Every player except the current one has their hand arced 4.5 units below their seat.
			if (i != curPlayer)
				Sorting.arcCards(player.hand, player.getX(), player.getY()-4.5f, 10f);
			
			if (!(player.phaseStack.get(player.curPhase).isComplete))
				continue;
			
			ArrayList<Card> firstCards = player.phaseStack.get(player.curPhase).contCards1;
			// A two-contract phase stacks its card groups above and below the phase-area centre
			// (+2.7 and -2.66); a single contract is centred.
			if (player.phaseStack.get(player.curPhase).contract2 != null) {
				Sorting.arcCards(firstCards, player.phaseArea.center.x, player.phaseArea.center.y+2.7f, 10f);
				Sorting.arcCards(player.phaseStack.get(player.curPhase).contCards2, player.phaseArea.center.x, player.phaseArea.center.y-2.66f, 10f);
			} else
				Sorting.arcCards(firstCards, player.phaseArea.center.x, player.phaseArea.center.y, 10f);
		}

	}
	
	@Override
	public void checkDeck() {
		// Only an empty deck triggers a refill: the whole discard pile goes back in, is cleared
		// and reshuffled, then flipDiscard restarts the pile.
		if (deck.getDeck().size() == 0) {
			deck.add(discard);
			discard.clear();
			deck.shuffle();
			Assets.playSound(Assets.shuffle);
			flipDiscard();
		}
	}
	
	@Override
	public void flipDiscard() {
		Card topCard = deck.drawTopCard();
		// A skip cannot start the discard pile: each drawn skip is put back at index 0 of the deck
		// list and another card is drawn.
		while (topCard.type == Card.TYPE_SKIP) {
			deck.getDeck().add(0, topCard);
			topCard = deck.drawTopCard();
			
		}
		discard.add(topCard);
	}
	
	
	@Override
	public int getPlayer(int playerIndex) {
		// The size is subtracted once, so only indices below twice the player count land in range:
		// with 4 players, 5 gives 1.
		if (playerIndex > players.size()-1)
			return playerIndex - players.size();
		return playerIndex;
	}
	
	@Override
	public int getPlayerAfter(int playerIndex) {
		playerIndex += 1;
		if (playerIndex > players.size()-1)
			return playerIndex - players.size();
		return playerIndex;
	}
	
	@Override
	public int getNextPlayer() {
		int player = curPlayer+1;
		if (player > players.size()-1)
			player -= players.size();
		return player;		
	}
	
	@Override
	public void goToNextPlayer() {
		// Unlike advancePlayer, wrapping here does not count a turn, so the constructor and
		// setPositions can move curPlayer without changing turn.
		curPlayer ++;
		if (curPlayer > players.size()-1)
			curPlayer -= players.size();
	}
	
	@Override
	public void advancePlayer() {
		curPlayer ++;
		if (curPlayer > players.size()-1) {
			curPlayer -= players.size();
			// turn rises each time play wraps from the last index back to 0, so it counts laps of
			// the table, not single moves.
			turn++;
		}	
	}
	
	@Override
	public void setPositions() {
		
		Vector2 p1seat = new Vector2(14f, 8f);
		Vector2 p1phase = new Vector2(70f, 15f);
		Vector2 p2seat = new Vector2(6f, 37f);
		Vector2 p2phase = new Vector2(16f, 29.5f);
		Vector2 p3seat = new Vector2(34.5f, 43.6f);
		Vector2 p3phase = new Vector2(45.2f, 41.66f);
		Vector2 p4seat = new Vector2(73f, 37f);
		Vector2 p4phase = new Vector2(62.5f, 32f);
	
		// Slots fill from curPlayer onward and each pass ends with goToNextPlayer, so after
		// players.size() steps curPlayer is back where it began. Two players take p1 and p3,
		// facing each other; three take p1, p2 and p4; four take all four.
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(curPlayer);
			if (i == 0) {
				player.set(p1seat);
				player.phaseArea.set(p1phase);
			} else if (i == 1 && players.size() == 2) {
				player.set(p3seat);
				player.phaseArea.set(p3phase);
			} else if (i == 1) {
				player.set(p2seat);
				player.phaseArea.set(p2phase);
			} else if (i == 2 && players.size() == 3) {
				player.set(p4seat);
				player.phaseArea.set(p4phase);
			} else if (i == 2) {
				player.set(p3seat);
				player.phaseArea.set(p3phase);
			} else if (i == 3) {
				player.set(p4seat);
				player.phaseArea.set(p4phase);
			}
			goToNextPlayer();
		}
	}

	@Override
	//Moves each seat and phase area into the position of the next seat
	public void rotateSeats(ObjMover mover) {
		
		// addon counts the skipped players right after the current one; the method returns without
		// moving when every other player is skipped. Example: with 4 players and only the next
		// skipped, addon is 1 and player 3 pairs with index 5 - 4 = 1.
		int addon = 0;
		//Checks for skipped players
		if (players.get(getNextPlayer()).isSkipped && players.get(getPlayerAfter(getNextPlayer())).isSkipped && players.get(getPlayerAfter(getPlayerAfter(getNextPlayer()))).isSkipped)
			return;
		
		if (players.get(getNextPlayer()).isSkipped && players.get(getPlayerAfter(getNextPlayer())).isSkipped) {
			if (players.size() == 3)
				return;
			addon = 2;
		} else if (players.get(getNextPlayer()).isSkipped) {
			if (players.size() == 2)
				return;
			addon = 1;
		}
		
		for (int i = 0; i < players.size(); i++) {
			int nextPlayer = getPlayerAfter(i+addon);
			Player pNext = players.get(nextPlayer);
			Player pThis = players.get(i);

			// Duration is distance divided by 0.45, so every seat moves at the same speed: a
			// distance of 9 takes 20.
			float duration = pNext.bounds.center.dist(pThis.bounds.center) / 0.45f;
			mover.add(pNext.bounds.center, pThis.bounds.center, duration);
			
			//Phase areas move the same way as seats.
			duration = pNext.phaseArea.center.dist(pThis.phaseArea.center) / 0.45f;
			mover.add(pNext.phaseArea.center, pThis.phaseArea.center, duration);
		}
		
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
	@Override
	public void moveSeats(ObjMover mover) {
		
		// The current player's seat stays put; each other seat is pushed 20 units out past its
		// nearest edge (x below 10 left, y above 42 up, x above 70 right), and a seat matching
		// none of these stays.
		for (int i = 0; i < players.size(); i++) {
			
			if (i == curPlayer)
				continue;
			
			Player player = players.get(i);
			if (player.getX() < 10)
				mover.add(player.bounds.center, player.bounds.center.x-20, player.bounds.center.y, 80f);
			else if (player.getY() > 42)
				mover.add(player.bounds.center, player.bounds.center.x, player.bounds.center.y+20, 80f);
			else if (player.getX() > 70)
				mover.add(player.bounds.center, player.bounds.center.x+20, player.bounds.center.y, 80f);
		}
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
	@Override
	public void moveSeatsBack(ObjMover mover) {
		
		// Moved seats still pass the same edge tests (x - 20 stays below 10, and so on), so once
		// those moves finish this reverses moveSeats exactly.
		for (int i = 0; i < players.size(); i++) {
			
			if (i == curPlayer)
				continue;
			
			Player player = players.get(i);
			if (player.getX() < 10)
				mover.add(player.bounds.center, player.bounds.center.x+20, player.bounds.center.y, 80f);
			else if (player.getY() > 42)
				mover.add(player.bounds.center, player.bounds.center.x, player.bounds.center.y-20, 80f);
			else if (player.getX() > 70)
				mover.add(player.bounds.center, player.bounds.center.x-20, player.bounds.center.y, 80f);
		}
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
	
	public void prepare() {
		// Backs out of moving a phase (4) or hits (5): cards are cleared through a new ObjMover
		// and the player returns to state 3; any other state is left alone.
		Player player = players.get(curPlayer);
		if (player.state == 4) {
			player.clearPhase(new ObjMover());
			player.changeState(3);
		} else if (player.state == 5) {
			player.clearHits(hitPhase, new ObjMover());
			player.changeState(3);
		}
	}
}
