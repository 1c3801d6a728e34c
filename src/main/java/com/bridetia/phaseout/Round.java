package com.bridetia.phaseout;

import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.Seat;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.OnlinePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the players, their phase stacks and the current hand, and scores each finished hand.
 */
public class Round {
	
	public List<Player> players;
	public List<Player> losers;
	public List<Phase> phaseDeck;
	public int dealer;			// Index of the dealer
	public int state;			// State can be ROUND_PLAY, ROUND_OVER, or TIE_BREAKER
	public Hand hand;			// The current hand
	public Player winner;		// The winning player, if any
	public GameOptions options;	// The options for the current game
	public float stateTime;		// Used for animating the screen
	public boolean isOnline;	// Whether this is an online round
	public boolean stationary;	// Turns off table motion when there is only one human player
	public boolean isFinal;
	public float rot;
	public boolean autoSave;
	public int mainPlayer;		// Index of the local player
	
	public static final int ROUND_PLAY = 1;	// The state for a round in play
	public static final int ROUND_OVER = 2;	// The state for a round that has been decided
	public static final int TIE_BREAKER = 3;	// The state for a round that needs to play another round

	protected Round() {}
	
	public Round(GameOptions options) {
		
		this.options = options;
		players = new ArrayList<Player>();
		losers = new ArrayList<Player>();
		makePhaseDeck();
		// Create all the players with the right phase stacks
		for (int i = 0; i < options.numPlayers; i++) {
			Player player = new Player(i + 1);
			// subList returns a view into phaseDeck, so a player's phases are the same objects as
			// in the deck. With numPhases 10, player index 1 gets deck entries 10 to 19. The deck
			// must hold at least numPlayers times numPhases entries.
			player.phaseStack = phaseDeck.subList(i * options.numPhases, i * options.numPhases +
					options.numPhases);
			players.add(player);
		}
		// Set the dealer as the last player to start, though in online games the dealer is sent along
		dealer = players.size() - 1;
		// Hand receives this round, so the players and the dealer must be set first.
		hand = new Hand(this);
		state = ROUND_PLAY;
		
	}

	// Constructs a round from online payload
	public Round(Game game, com.bridetia.phaseout.networking.models.Hand hand) {
		isOnline = true;
		autoSave = false;
		stationary = true;
		rot = 15;
		options = game.getConfig().toGameOptions();
		// The player count comes from the payload and replaces the config value.
		options.numPlayers = game.getPlayers().size();
		isFinal = game.isFinished();
		players = new ArrayList<>();
		losers = new ArrayList<>();
		phaseDeck = new ArrayList<>();
		for (int i = 0; i < options.numPlayers; i++) {
			Player player = new Player(i + 1);
			User user = game.getPlayers().get(i);
			PlayerStats stats = game.getPlayerStats(i);
			player.name = user.getDisplayName();
			player.state = 0;

			int[] intStack = stats.getPhaseStack();
			player.phaseStack = new ArrayList<>();
			for (int phaseIndex : intStack) {
				// Each payload entry is an index into options.phases and must be in range.
				player.phaseStack.add(new Phase(options.phases.get(phaseIndex)));
			}
			// The deck is built from the players' stacks, so it shares their Phase objects.
			phaseDeck.addAll(player.phaseStack);
			Seat seat = hand.getSeat(i);
			if (seat != null) {
				player.points = seat.getPoints();
				player.curPhase = seat.getPhaseIndex();
				// The player whose turn it is never starts out marked as skipped.
				player.isSkipped = seat.isSkipped() && i != hand.getCurrentPlayerIndex();
				for (com.bridetia.phaseout.networking.models.Card card : seat.getHand()) {
					player.hand.add(card.toLegacyCard());
				}

				// Puts all the cards in the same rows and columns as the phase board
				Phase phase = player.phaseStack.get(player.curPhase);
				int oldSize = phase.contCards1.size();
				// Existing board slots are overwritten in order and extra meld cards are appended.
				// If the meld is shorter, the later slots keep their previous cards.
				int index = 0;
				for (com.bridetia.phaseout.networking.models.Card card : seat.getMeld1()) {
					if (index < oldSize) {
						phase.contCards1.set(index, card.toLegacyCard());
						index++;
					} else {
						phase.contCards1.add(card.toLegacyCard());
					}
				}

				// The second meld is read only when the phase has a second contract.
				if (phase.contract2 != null) {
					oldSize = phase.contCards2.size();
					index = 0;
					for (com.bridetia.phaseout.networking.models.Card card : seat.getMeld2()) {
						if (index < oldSize) {
							phase.contCards2.set(index, card.toLegacyCard());
							index++;
						} else {
							phase.contCards2.add(card.toLegacyCard());
						}
					}
				}

				// Checks the contracts and consolidates a ready phase board
				phase.checkContracts(options.colorRuns);
				if (phase.isReady) {
					phase.consolidate();
				}
			} else {
				// A missing seat marks the player as resigned. The player is still added, so list
				// positions match the payload.
				player.isResigned = true;
			}
			players.add(player);
		}
		dealer = hand.getDealerIndex();
		// The parameter hand shadows the field. The new Hand is built only after all players
		// exist.
		this.hand = new Hand(this, hand);
		state = ROUND_PLAY;

	}
	
	public void makePhaseDeck() {
		
		phaseDeck = new ArrayList<Phase>();
		for (int i = 0; i < options.numPlayers; i++) {
			for (int j = 0; j < options.phases.size(); j++) {
				Phase phase = new Phase(options.phases.get(j));
				phaseDeck.add(phase);
			}
		}
		if (options.shufflePhases) {
			Collections.shuffle(phaseDeck);
		}
		
	}

	// Updates state time and the hand
	public void update(float deltaTime) {
		
		stateTime += deltaTime;
		hand.update(deltaTime);
		
	}
	
	// Removes all cards from players' hands and sets skipped status back to false
	public void clearPlayers() {
	
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			player.hand.clear();
			player.isSkipped = false;
		}
		
	}
	
	// Moves players with a completed phase on to their next phase
	public void advancePhases() {
		
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.phaseStack.get(player.curPhase).isComplete) {
				player.curPhase++;
			}
		}
		for (int i = 0; i < losers.size(); i++) {
			Player player = losers.get(i);
			// A loser's curPhase may already equal the stack size, so it is checked before
			// indexing.
			if (player.curPhase < player.phaseStack.size() &&
					player.phaseStack.get(player.curPhase).isComplete) {
				player.curPhase++;
			}
		}
		
	}
	
	// Advances the dealer to the next player
	public void advanceDealer() {
		
		dealer++;
		// Wraps back to the first player; with 4 players, dealer 3 becomes 0.
		if (dealer > players.size() - 1) {
			dealer -= players.size();
		}
		
	}
	
	// Checks to see if anyone has won
	public void checkWin() {
		
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.phaseStack.get(player.curPhase).isComplete &&
					player.curPhase == player.phaseStack.size() - 1) {
				state = ROUND_OVER;
			}
		}
		
	}
	
	// Calculates the points for the hand
	public void calcPoints() {
		
		if (options.scoreToWin) {
			// Adds one point if the person has no cards in their hand (the winning hand)
			for (int i = 0; i < players.size(); i++) {
				Player player = players.get(i);
				player.addPoints = 0;
				if (player.hand.size() == 0) {
					player.addPoints += 1;
				}
			}
		} else {
			// Watches for a player who finished their hand (losers not counted)
			boolean finished = false;
			for (Player player: players) {
				if (player.hand.size() == 0) {
					finished = true;
				}
			}
			// Exits the method if nobody has finished their hand
			if (!finished) {
				// When nobody went out, addPoints is left untouched and nothing is scored.
				return;
			}
			// Adds points for players still holding cards in their hand
			for (int i = 0; i < players.size(); i++) {
				Player player = players.get(i);
				player.addPoints = 0;
				for (int j = 0; j < player.hand.size(); j++) {
					// For example, one type -1 card plus one card of value 7 adds 30 points.
					if (player.hand.get(j).type == Card.TYPE_WILD) {
						player.addPoints += 25;
					} else if (player.hand.get(j).type == Card.TYPE_SKIP) {
						player.addPoints += 15;
					} else if (player.hand.get(j).value > 9) {
						player.addPoints += 10;
					} else {
						player.addPoints += 5;
					}
				}
			}
		}
		
	}
	
	// Adds the points for the hand to each player's total
	public void finalizePoints() {
		
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			player.points += player.addPoints;
			player.addPoints = 0;
		}
		
	}
	
	// Looks for a winner among the players who completed their last phase
	public void getWinner() {
		
		winner = null;
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.phaseStack.get(player.curPhase).isComplete &&
					player.curPhase == player.phaseStack.size() - 1) {
				// Equal points mean a tie breaker; otherwise the higher score wins when
				// scoring to win and the lower score wins when not
				if (winner == null) {
					winner = player;
				} else if (winner.points == player.points) {
					// Ties are compared only with the current leader, so the result depends on
					// player order. A later better score replaces TIE_BREAKER with ROUND_OVER.
					state = TIE_BREAKER;
				} else if (winner.points < player.points) {
					if (options.scoreToWin) {
						winner = player;
						state = ROUND_OVER;
					}
				} else if (!options.scoreToWin) {
					winner = player;
					state = ROUND_OVER;
				}
			}
		}
		
	}
	
	public void evaluate() {
		
		// Points are scored only when hand.state is not 0. The winner is judged before
		// advancePhases, because moving curPhase past the last phase would stop getWinner from
		// seeing who finished it.
		if (hand.state != Hand.TO_DEAL) {
			calcPoints();
			finalizePoints();
		}
		getWinner();
		clearPlayers();
		advancePhases();
	}
	
	public void setMotion() {
		
		int humans = 0;
		for (int i = 0; i < players.size(); i++) {
			if (!players.get(i).isAI) {
				humans++;
			}
		}
		// This only ever turns motion off; with more than one human the previous value stays.
		if (humans == 1) {
			stationary = true;
		}
		
	}
	
	public void setPlayers(int mainIndex, List<Move> prevMoves) {
		
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (i == mainIndex) {
				mainPlayer = i;
				hand.setPositions();
				player.isAI = false;
			} else {
				// Every other seat is replaced in the list by an OnlinePlayer, and winner is
				// pointed at the replacement.
				OnlinePlayer newPlayer = new OnlinePlayer(player, this, prevMoves);
				players.set(i, newPlayer);
				if (winner == player) {
					winner = newPlayer;
				}
				if (state == ROUND_PLAY) {
					// Online players start on the hand only while the round is still in play.
					newPlayer.startHand(hand);
				}
			}
		}
		
	}

}
