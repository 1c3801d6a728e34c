package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.online.screens.AdScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The table. Round and Hand run the turns and the computer players; this screen draws the table
 * and plays the turn of the human whose turn it is, by that player's state: 1 turn cover (hot
 * seat), 2 draw, 3 play, 4 lay down the stage, 5 hit, 8 trade a card for a laid wild, 6 choose
 * whom to skip. Cards are dragged: onto the stage slots, before or after a laid meld, onto a laid
 * wild, onto the discard pile, or along the hand to reorder it.
 */
public class GameScreen extends Screen {
	public static final int RUNNING = 0, PAUSED = 1, POP_UP = 2;

	// Hands finished in this run of the app, for the interstitial frequency.
	static int handsPlayed;

	public Round round;
	public Camera2D converter;
	public int state;
	protected SpriteBatcher batcher;
	protected ObjMover mover;
	protected Graphics graphics;
	protected CardRenderer renderer;
	protected PauseScreen pauseScreen;
	protected PopUpSubScreen popUp;
	protected AdScreen ad;
	protected Vector2 touchpoint;
	protected Button2 pause, sort, stage, done, cancel;
	// The card under the finger.
	protected Card dragCard;
	float[] color;

	public GameScreen(Game game, Round round) {
		super(game);
		graphics = game.getGraphics();
		this.round = round;
		batcher = new SpriteBatcher(graphics, 700, true);
		converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
		touchpoint = new Vector2();
		mover = new ObjMover();
		renderer = new CardRenderer(batcher);
		// Nothing else gives the hand its mover, and only loadGame sets gState. Seats may have
		// been turned into computers after the Hand was built, so motion and seats are redone.
		round.hand.mover = mover;
		round.hand.gState = game.getState();
		round.setMotion();
		round.hand.setPositions();
		popUp = new PopUpSubScreen(this, batcher);
		popUp.reset();
		pauseScreen = new PauseScreen(this, batcher);
		ad = new AdScreen(this, batcher);
		pause = new CircleButton(76.5f, 44.5f, 2.4f, Assets.greenCircle, Assets.greenCirclePushed);
		sort = new RectButton(73.5f, 3, 12, 4.5f, Assets.blueButton, Assets.bluePushed);
		cancel = new RectButton(73.5f, 3, 12, 4.5f, Assets.redButton, Assets.redPushed);
		stage = new RectButton(73.5f, 8.5f, 12, 4.5f, Assets.greenButton, Assets.greenPushed);
		done = new RectButton(73.5f, 8.5f, 12, 4.5f, Assets.greenButton, Assets.greenPushed);
		// The stage banners show while a new hand is dealt.
		state = round.hand.state == Hand.TO_DEAL ? POP_UP : RUNNING;
	}

	@Override
	public void update(float deltaTime) {
		if (state == PAUSED) {
			pauseScreen.update(deltaTime);
			return;
		}
		List<TouchEvent> events = game.getInput().getTouchEvents();
		Hand hand = round.hand;
		if (state == POP_UP) {
			popUp.update(deltaTime);
			round.update(deltaTime);
			mover.update(deltaTime);
			for (int i = 0; i < events.size(); i++)
				if (events.get(i).type == 1)
					state = RUNNING;
			if (hand.state != Hand.TO_DEAL)
				state = RUNNING;
			return;
		}
		// The deal waits until the hand's clock passes 20; once the banners are closed play starts.
		if (hand.state == Hand.TO_DEAL && hand.dealt && hand.stateTime < 20)
			hand.stateTime = 20;
		round.update(deltaTime);
		mover.update(deltaTime);
		Player p = human();
		if (p != null) {
			p.stateTime += deltaTime;
			// Only one person plays here, so there is no turn cover to tap.
			if (p.state == 1 && round.stationary)
				p.changeState(2);
		}
		if (round.autoSave && hand.save) {
			hand.save = false;
			game.getState().saveGame(round);
			game.save(game.getState());
		}
		if (hand.state == Hand.HAND_OVER) {
			endHand();
			return;
		}
		for (int i = 0; i < events.size(); i++) {
			TouchEvent e = events.get(i);
			touchpoint.set(e.x, e.y);
			converter.touchToWorld(touchpoint);
			if (pause.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
				return;
			}
			if (sortShown() && sort.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				round.hand.sortHand();
				continue;
			}
			p = human();
			if (p != null)
				touch(p, e);
		}
		if (dragCard != null)
			dragCard.setPosition(touchpoint.x, touchpoint.y);
	}

	/**
	 * The player whose turn it is, when that is a person at this table; null otherwise.
	 */
	protected Player human() {
		Player p = round.hand.players.get(round.hand.curPlayer);
		return p.isAI ? null : p;
	}

	// Whose hand lies face up at the bottom of the table.
	Player bottom() {
		Hand hand = round.hand;
		Player p = hand.players.get(round.stationary ? round.mainPlayer : hand.curPlayer);
		return p.isAI || !round.stationary && p.state == 1 ? null : p;
	}

	boolean building(Player p) {
		return p.state == 4 || p.state == 5 || p.state == 8;
	}

	boolean sortShown() {
		Player p = human();
		return bottom() != null && (p == null || !building(p));
	}

	void touch(Player p, TouchEvent e) {
		Hand hand = round.hand;
		switch (p.state) {
		case 1:
			if (e.type == 1)
				p.changeState(2);
			break;
		case 2:
			if (e.type != 1)
				break;
			if (in(hand.deck, touchpoint))
				drawCard(p, false);
			else if (in(hand.discard, touchpoint))
				drawCard(p, true);
			break;
		case 3:
			if (!p.phaseStack.get(p.curPhase).isComplete && stage.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				startStage(p);
			} else if (!drag(p, e) && e.type == 1) {
				for (Player q : hand.players) {
					Phase ph = q.phaseStack.get(q.curPhase);
					if (!q.isResigned && ph.isComplete && in(q.phaseArea, touchpoint)) {
						startHit(p, ph);
						break;
					}
				}
			}
			break;
		case 4:
		case 5:
		case 8:
			if (p.state != 8 && hand.hitPhase.isReady && done.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				confirm(p);
			} else if (cancel.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				cancel(p);
			} else
				drag(p, e);
			break;
		case 6:
			if (e.type != 1)
				break;
			for (int i = 0; i < hand.players.size(); i++)
				if (p.state == 6 && in(hand.players.get(i).bounds, touchpoint))
					chooseSkip(p, i);
			break;
		}
	}

	/**
	 * Picks up, moves and drops a card; returns whether a card is or was under the finger.
	 */
	boolean drag(Player p, TouchEvent e) {
		if (e.type == 0) {
			dragCard = pick(p);
			return dragCard != null;
		}
		if (dragCard == null)
			return false;
		if (e.type == 1) {
			Card c = dragCard;
			dragCard = null;
			if (p.state == 3 && in(round.hand.discard, touchpoint))
				discard(p, c);
			else if (p.state != 3 && placeCard(p, c))
				Assets.playSound(Assets.flip);
			else if (touchpoint.y < 12)
				reorder(p, c);
		}
		return true;
	}

	// The top hand card under the finger, or a card taken back from the meld being built.
	Card pick(Player p) {
		for (int i = p.hand.size() - 1; i >= 0; i--)
			if (in(p.hand.get(i).bounds, touchpoint))
				return p.hand.get(i);
		if (p.state != 4 && p.state != 5)
			return null;
		Phase ph = round.hand.hitPhase;
		for (List<Card> list : sides(ph, p.state == 4)) {
			for (int i = 0; i < list.size(); i++) {
				Card c = list.get(i);
				if (c != null && in(c.bounds, touchpoint)) {
					// The stage slots keep their places; the hit lists just shrink.
					if (list == ph.contCards1 || list == ph.contCards2)
						list.set(i, null);
					else
						list.remove(i);
					p.hand.add(c);
					return c;
				}
			}
		}
		return null;
	}

	// The card lists of a phase that take cards this turn: the hit lists, and the slots too.
	static List<List<Card>> sides(Phase ph, boolean slots) {
		List<List<Card>> lists = new ArrayList<>();
		if (slots)
			lists.add(ph.contCards1);
		lists.add(ph.prefix1);
		lists.add(ph.suffix1);
		if (ph.contract2 != null) {
			if (slots)
				lists.add(ph.contCards2);
			lists.add(ph.prefix2);
			lists.add(ph.suffix2);
		}
		return lists;
	}

	protected void drawCard(Player p, boolean fromDiscard) {
		Deck pile = fromDiscard ? round.hand.discard : round.hand.deck;
		Card c = pile.getTopCard();
		// A skip is never taken from the discard pile.
		if (fromDiscard && c.type == Card.TYPE_SKIP)
			return;
		c.setPosition(pile.getX(), pile.getY());
		mover.add(c.bounds.center, p.hand.get(p.hand.size() - 1).bounds.center, AIPlayer.cardSpeed);
		p.drawCard(pile);
		Assets.playSound(Assets.flip);
		recordMove(Move.draw(seat(p), fromDiscard, nw(c)));
	}

	protected void reorder(Player p, Card c) {
		c.setPosition(touchpoint.x, c.getY());
		Collections.sort(p.hand, new Card.XComparator());
	}

	protected void startStage(Player p) {
		round.hand.hitPhase = p.phaseStack.get(p.curPhase);
		p.changeState(4);
		round.hand.moveSeats(mover);
	}

	/**
	 * With the own stage down, a laid stage takes hits (5); before that, and where the rules allow
	 * it, a natural card can be traded for one of its wilds (8).
	 */
	protected void startHit(Player p, Phase ph) {
		boolean laid = p.phaseStack.get(p.curPhase).isComplete;
		if (!laid && !(round.options.reuseWild && hasWild(ph)))
			return;
		Assets.playSound(Assets.click);
		round.hand.hitPhase = ph;
		p.changeState(laid ? 5 : 8);
		round.hand.moveSeats(mover);
	}

	static boolean hasWild(Phase ph) {
		for (List<Card> list : sides(ph, true))
			for (Card c : list)
				if (c != null && c.type == Card.TYPE_WILD)
					return true;
		return false;
	}

	/**
	 * Drops a card on the phase being built: a stage slot (state 4), before or after a meld, or on
	 * a laid wild (state 8). Returns false when the card lands nowhere.
	 */
	protected boolean placeCard(Player p, Card c) {
		Phase ph = round.hand.hitPhase;
		if (p.state == 8)
			return trade(p, c);
		if (!(p.state == 4 && (slot(ph.markers1, ph.contCards1, c) || ph.contract2 != null && slot(ph.markers2, ph.contCards2, c)))) {
			List<Card> list = hitList(ph);
			if (list == null)
				return false;
			// Cards put before a meld go to the far left, so a run is built downwards.
			list.add(list == ph.prefix1 || list == ph.prefix2 ? 0 : list.size(), c);
		}
		p.hand.remove(c);
		c.angle = 0;
		return true;
	}

	List<Card> hitList(Phase ph) {
		if (in(ph.prefixBounds1, touchpoint))
			return ph.prefix1;
		if (in(ph.suffixBounds1, touchpoint))
			return ph.suffix1;
		if (ph.contract2 != null && in(ph.prefixBounds2, touchpoint))
			return ph.prefix2;
		if (ph.contract2 != null && in(ph.suffixBounds2, touchpoint))
			return ph.suffix2;
		return null;
	}

	boolean slot(List<Rectangle> markers, List<Card> cards, Card c) {
		for (int i = 0; i < markers.size(); i++) {
			if (cards.get(i) == null && in(markers.get(i), touchpoint)) {
				cards.set(i, c);
				return true;
			}
		}
		return false;
	}

	protected boolean trade(Player p, Card c) {
		Phase ph = round.hand.hitPhase;
		if (c.type != 0)
			return false;
		for (int m = 0; m < 2; m++) {
			List<Card> cards = m == 0 ? ph.contCards1 : ph.contCards2;
			Contract contract = m == 0 ? ph.contract1 : ph.contract2;
			if (contract == null)
				break;
			for (int i = 0; i < cards.size(); i++) {
				Card wild = cards.get(i);
				if (wild.type != Card.TYPE_WILD || !in(wild.bounds, touchpoint))
					continue;
				// The meld must still hold with the natural card in the wild's place.
				cards.set(i, c);
				if (!contract.checkMeld(cards, round.options.colorRuns)) {
					cards.set(i, wild);
					return false;
				}
				p.hand.remove(c);
				p.hand.add(wild);
				c.angle = 0;
				recordMove(Move.trade(seat(p), owner(ph), m, i, nw(c)));
				p.changeState(3);
				round.hand.moveSeatsBack(mover);
				return true;
			}
		}
		return false;
	}

	/**
	 * Lays down the stage (state 4) or the hits (state 5) once the melds hold.
	 */
	protected void confirm(Player p) {
		Hand hand = round.hand;
		Phase ph = hand.hitPhase;
		ph.checkContracts(round.options.colorRuns);
		if (!ph.isReady)
			return;
		if (p.state == 4) {
			recordMove(Move.meld(seat(p), nw(ph.getBuffer(1)), ph.contract2 == null ? null : nw(ph.getBuffer(2))));
		} else {
			int target = owner(ph);
			List<List<Card>> lists = sides(ph, false);
			for (int i = 0; i < lists.size(); i++)
				if (!lists.get(i).isEmpty())
					recordMove(Move.hit(seat(p), target, i / 2, nw(lists.get(i)), i % 2 == 0));
		}
		ph.consolidate();
		Assets.playSound(Assets.snap);
		p.changeState(3);
		hand.moveSeatsBack(mover);
		if (p.hand.isEmpty())
			hand.state = Hand.HAND_OVER;
	}

	protected void cancel(Player p) {
		if (p.state == 4)
			p.clearPhase(mover);
		else if (p.state == 5)
			p.clearHits(round.hand.hitPhase, mover);
		p.changeState(3);
		round.hand.moveSeatsBack(mover);
	}

	protected void discard(Player p, Card c) {
		Hand hand = round.hand;
		p.hand.remove(c);
		c.angle = 0;
		hand.discard.add(c);
		Assets.playSound(Assets.flip);
		if (c.type == Card.TYPE_SKIP) {
			if (round.options.chooseSkip && hand.players.size() > 2) {
				p.changeState(6);
				return;
			}
			hand.skipNextPlayer();
		}
		recordMove(Move.discard(seat(p), nw(c), -1));
		endTurn(p);
	}

	protected void chooseSkip(Player p, int target) {
		Player q = round.hand.players.get(target);
		if (q == p || q.isSkipped || q.isResigned)
			return;
		Assets.playSound(Assets.select);
		q.isSkipped = true;
		// The skip waiting for its target is the top of the discard pile.
		recordMove(Move.discard(seat(p), nw(round.hand.discard.getTopCard()), target));
		endTurn(p);
	}

	// An empty hand ends the hand; otherwise Hand passes the turn on.
	void endTurn(Player p) {
		if (p.hand.isEmpty())
			round.hand.state = Hand.HAND_OVER;
		else
			p.changeState(0);
	}

	/**
	 * Called with each action of the human at this table. Offline there is nobody to tell.
	 */
	protected void recordMove(Move move) {
	}

	protected void endHand() {
		round.checkWin();
		Screen next = round.state == Round.ROUND_OVER ? new GameOverScreen(game, round) : new RoundScreen(game, round);
		handsPlayed++;
		int frequency = ((PhaseOutGame) game).getOfflineAdFrequency();
		if (!game.getResources().getBoolean(R.bool.is_full) && frequency > 0 && handsPlayed % frequency == 0) {
			ad.show(next);
			game.setScreen(ad);
		} else
			game.setScreen(next);
	}

	public AdScreen getAd() {
		return ad;
	}

	int seat(Player p) {
		return round.hand.players.indexOf(p);
	}

	// The seat whose current phase is ph.
	int owner(Phase ph) {
		List<Player> players = round.hand.players;
		for (int i = 0; i < players.size(); i++)
			if (players.get(i).phaseStack.get(players.get(i).curPhase) == ph)
				return i;
		return -1;
	}

	static com.bridetia.phaseout.networking.models.Card nw(Card c) {
		return new com.bridetia.phaseout.networking.models.Card(c);
	}

	static List<com.bridetia.phaseout.networking.models.Card> nw(List<Card> cards) {
		List<com.bridetia.phaseout.networking.models.Card> list = new ArrayList<>();
		for (Card c : cards)
			list.add(nw(c));
		return list;
	}

	// Hit tests go by centre, since the mover shifts centres without updating lowerLeft.
	static boolean in(Rectangle r, Vector2 p) {
		return Math.abs(p.x - r.center.x) <= r.width / 2 && Math.abs(p.y - r.center.y) <= r.height / 2;
	}

	static boolean in(Deck pile, Vector2 p) {
		return Math.abs(p.x - pile.getX()) <= Card.width / 2 && Math.abs(p.y - pile.getY()) <= Card.height / 2;
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blueBg);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.gameAtlas);
		drawTable();
		batcher.endBatch();
		Player p = human();
		// Hot seat: the next person's cards stay covered until they tap.
		if (p != null && p.state == 1 && !round.stationary) {
			batcher.beginBatch(Assets.glowAtlas);
			batcher.drawSprite(40, 24, 140, 80, Assets.glow, new float[] {0, 0, 0, 0.75f});
			batcher.endBatch();
		}
		batcher.beginBatch(Assets.buttonAtlas);
		drawButtons();
		if (p != null && p.state == 1 && !round.stationary) {
			Assets.font.drawText(batcher, Font.ellipsizeText(p.name, 15) + "'S TURN", 40, 27, 3.5f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "TAP TO START", 40, 21, 2.5f, Font.ALIGN_CENTER);
		} else if (p != null && p.state == 6) {
			Assets.font.drawText(batcher, "TAP THE PLAYER TO SKIP", 40, 31, 2.5f, Font.ALIGN_CENTER);
		}
		batcher.endBatch();
		if (state == POP_UP)
			popUp.present(deltaTime);
		else if (state == PAUSED)
			pauseScreen.present(deltaTime);
	}

	/**
	 * Seats, laid stages, hands, piles and the meld being built, in the game atlas batch.
	 */
	protected void drawTable() {
		Hand hand = round.hand;
		Player cur = hand.players.get(hand.curPlayer);
		Player up = bottom();
		for (Player p : hand.players) {
			if (p.isResigned)
				continue;
			switch (p.staticNumber) {
			case 1: color = Colors.BLUE; break;
			case 2: color = Colors.RED; break;
			case 3: color = Colors.GREEN; break;
			case 4: color = Colors.YELLOW; break;
			}
			// The seat whose turn it is pulses.
			float alpha = p == cur && hand.state == Hand.IN_PLAY ? Colors.Flashing[3] : 1;
			batcher.drawSprite(p.getX(), p.getY(), 9.174f, 8.965f, Assets.designStroke);
			batcher.drawSprite(p.getX(), p.getY(), 8.8f, 8.58f, Assets.design, new float[] {color[0], color[1], color[2], alpha});
			String name = Font.ellipsizeText(p.name, 15);
			Assets.font.drawText(batcher, name, p.getX(), p.getY(), Assets.font.fitHeight(name, 8, 1.8f), Font.ALIGN_CENTER);
			if (p.isSkipped)
				Assets.font.drawText(batcher, "SKIPPED", p.getX(), p.getY() + 5.5f, 1.6f, Font.ALIGN_CENTER);
		}
		for (Player p : hand.players) {
			Phase ph = p.phaseStack.get(p.curPhase);
			if (ph.isComplete) {
				drawCards(ph.contCards1, false);
				if (ph.contract2 != null)
					drawCards(ph.contCards2, false);
			}
			if (p != up)
				drawCards(p.hand, true);
		}
		if (building(cur)) {
			drawMeld(hand.hitPhase);
		} else {
			renderer.drawPile(hand.deck, hand.deck.getX(), hand.deck.getY(), Card.width, true);
			renderer.drawPile(hand.discard, hand.discard.getX(), hand.discard.getY(), Card.width, false);
		}
		if (up != null)
			drawCards(up.hand, false);
		if (dragCard != null)
			renderer.drawCard(dragCard, false);
	}

	void drawCards(List<Card> cards, boolean down) {
		for (int i = 0; i < cards.size(); i++)
			if (cards.get(i) != null && cards.get(i) != dragCard)
				renderer.drawCard(cards.get(i), down);
	}

	// Empty slots, the free places before and after each meld, the contracts and the cards.
	void drawMeld(Phase ph) {
		float[] faint = {1, 1, 1, 0.35f};
		for (int side = 1; side <= (ph.contract2 == null ? 1 : 2); side++) {
			List<Rectangle> markers = side == 1 ? ph.markers1 : ph.markers2;
			List<Card> cards = side == 1 ? ph.contCards1 : ph.contCards2;
			Contract contract = side == 1 ? ph.contract1 : ph.contract2;
			Rectangle pre = side == 1 ? ph.prefixBounds1 : ph.prefixBounds2;
			Rectangle suf = side == 1 ? ph.suffixBounds1 : ph.suffixBounds2;
			if (!ph.isComplete) {
				for (int i = 0; i < markers.size(); i++) {
					Rectangle r = markers.get(i);
					if (cards.get(i) == null)
						batcher.drawSprite(r.center.x, r.center.y, r.width, r.height, Assets.border, faint);
				}
				Assets.font.drawText(batcher, contract.description, 40, markers.get(0).center.y + 7, 2, Font.ALIGN_CENTER);
			}
			batcher.drawSprite(pre.center.x, pre.center.y, Card.width, Card.height, Assets.border, faint);
			batcher.drawSprite(suf.center.x, suf.center.y, Card.width, Card.height, Assets.border, faint);
			// A laid stage's cards are drawn with the other laid stages.
			if (!ph.isComplete)
				drawCards(cards, false);
		}
		for (List<Card> list : sides(ph, false))
			drawCards(list, false);
	}

	void drawButtons() {
		Assets.drawButton(batcher, pause, "II");
		Player p = human();
		if (sortShown())
			Assets.drawButton(batcher, sort, "SORT");
		if (p == null)
			return;
		if (p.state == 3 && !p.phaseStack.get(p.curPhase).isComplete)
			Assets.drawButton(batcher, stage, "STAGE");
		if (building(p)) {
			Assets.drawButton(batcher, cancel, "CANCEL");
			if (p.state != 8 && round.hand.hitPhase.isReady)
				Assets.drawButton(batcher, done, "OK");
		}
	}

	// A save cannot hold the trade state (8), so a pending trade is called off first.
	void leaveTrade() {
		Player p = human();
		if (p != null && p.state == 8)
			cancel(p);
	}

	@Override
	public void pause() {
		if (round.autoSave) {
			leaveTrade();
			game.getState().saveGame(round);
			game.save(game.getState());
		}
	}

	@Override
	public void resume() {
		Assets.setWorld(game);
		if (Assets.blueBg == null)
			Assets.loadGame(game);
	}

	@Override
	public void dispose() {
	}

	/**
	 * Opens the pause overlay, or closes it again.
	 */
	@Override
	public boolean back() {
		dragCard = null;
		if (state == PAUSED) {
			pauseScreen.setState(0);
			state = RUNNING;
		} else {
			leaveTrade();
			state = PAUSED;
		}
		return true;
	}
}
