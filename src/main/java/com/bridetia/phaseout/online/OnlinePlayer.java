package com.bridetia.phaseout.online;

import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.AIPlayer;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Card;
import com.bridetia.phaseout.Deck;
import com.bridetia.phaseout.Hand;
import com.bridetia.phaseout.Phase;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.Round;
import com.bridetia.phaseout.networking.models.Move;

import java.util.List;

/**
 * A seat played on another device. Hand drives it like a computer player; it replays the moves
 * its player made, as the server sent them, with the computer player's animations. With no move
 * left on its turn it waits where it is; moves added to the list later are played as they come.
 */
public class OnlinePlayer extends AIPlayer {
    private final List<Move> moves;
    private final int seat;
    private int next;       // Index in moves of the next move to look at

    public OnlinePlayer(Player player, Round round, List<Move> prevMoves) {
        super(player);
        options = round.options;
        moves = prevMoves;
        seat = number - 1;
    }

    /**
     * A hand restored in play is already dealt, so the player whose turn it is starts it here.
     */
    @Override
    public void startHand(Hand hand) {
        rHand = hand;
        if (hand.state == Hand.IN_PLAY && hand.curPlayer == seat && state == 0) {
            changeState(1);
        }
    }

    @Override
    public void update(float delta) {
        stateTime += delta;

        // The discard lands once its animation is done; an empty hand ends the hand.
        if (disCard != null) {
            if (!rHand.mover.getObjects().contains(disCard.bounds.center)) {
                rHand.discard.add(disCard);
                disCard = null;
                if (hand.size() == 0) {
                    rHand.state = Hand.HAND_OVER;
                } else {
                    state = 0;
                }
            }
            return;
        }

        // Cards laid or hit settle before the meld is made final, as for the computer.
        if (moving) {
            if (rHand.mover.getObjects().size() != 0) {
                stateTime = .3f;
            } else if (stateTime > waitTime + .3f) {
                rHand.hitPhase.consolidate();
                changeState(3);
                rHand.moveSeatsBack(rHand.mover);
                moving = false;
                if (hand.size() == 0) {
                    rHand.state = Hand.HAND_OVER;
                }
            } else if (release) {
                Assets.playSound(Assets.snap);
                release = false;
            }
            return;
        }

        if (state == 0 || stateTime < waitTime) {
            return;
        }
        while (next < moves.size() && moves.get(next).getPlayerIndex() != seat) {
            next++;
        }
        if (next == moves.size()) {
            return;
        }
        Move move = moves.get(next++);
        switch (move.getType()) {
            case Move.DRAW_DECK:
                draw(rHand.deck, move.getCard());
                break;
            case Move.DRAW_DISCARD:
                draw(rHand.discard, move.getCard());
                break;
            case Move.MELD:
                changeState(4);
                rHand.moveSeats(rHand.mover);
                Phase phase = phaseStack.get(curPhase);
                lay(move.getMeld1(), phase.contCards1, phase.markers1, phase.suffix1, phase.suffixBounds1);
                if (phase.contract2 != null) {
                    lay(move.getMeld2(), phase.contCards2, phase.markers2, phase.suffix2, phase.suffixBounds2);
                }
                moving = true;
                break;
            case Move.HIT:
                Phase target = toTarget(move);
                boolean first = move.getMeldIndex() == 0;
                List<Card> list = move.isAtStart() ? (first ? target.prefix1 : target.prefix2)
                        : (first ? target.suffix1 : target.suffix2);
                Rectangle bounds = move.isAtStart() ? (first ? target.prefixBounds1 : target.prefixBounds2)
                        : (first ? target.suffixBounds1 : target.suffixBounds2);
                List<com.bridetia.phaseout.networking.models.Card> cards = move.getCards();
                for (int i = 0; i < cards.size(); i++) {
                    list.add(move.isAtStart() ? i : list.size(), put(cards.get(i), bounds.center));
                }
                release = true;
                moving = true;
                break;
            case Move.TRADE:
                Phase traded = toTarget(move);
                List<Card> meld = move.getMeldIndex() == 0 ? traded.contCards1 : traded.contCards2;
                tradeCard = take(move.getCard());
                trade(meld.get(move.getIndex()), meld);
                break;
            case Move.DISCARD:
                disCard = put(move.getCard(), new Vector2(rHand.discard.getX(), rHand.discard.getY()));
                if (disCard.type == Card.TYPE_SKIP) {
                    if (move.getTargetPlayerIndex() < 0) {
                        rHand.skipNextPlayer();
                    } else {
                        rHand.players.get(move.getTargetPlayerIndex()).isSkipped = true;
                    }
                }
                break;
        }
    }

    // The card drawn is the one the move names, so it is brought to the top of the pile first
    // (a pile reshuffled on this device is in another order than on the server).
    private void draw(Deck pile, com.bridetia.phaseout.networking.models.Card card) {
        List<Card> cards = pile.getDeck();
        for (int i = cards.size() - 1; i >= 0; i--) {
            if (card.equals(new com.bridetia.phaseout.networking.models.Card(cards.get(i)))) {
                cards.add(cards.remove(i));
                break;
            }
        }
        drawCard(pile);
        Assets.playSound(Assets.flip);
    }

    // Puts the stage's cards on its slots in order; cards past the slots go after them.
    private void lay(List<com.bridetia.phaseout.networking.models.Card> meld, List<Card> slots,
                     List<Rectangle> markers, List<Card> suffix, Rectangle suffixBounds) {
        for (int i = 0; i < meld.size(); i++) {
            if (i < markers.size()) {
                slots.set(i, put(meld.get(i), markers.get(i).center));
            } else {
                suffix.add(put(meld.get(i), suffixBounds.center));
            }
        }
    }

    // Points the turn at the laid stage a hit or trade goes to, with the other seats moved aside.
    private Phase toTarget(Move move) {
        Player player = rHand.players.get(move.getTargetPlayerIndex());
        rHand.hitPhase = player.phaseStack.get(player.curPhase);
        changeState(5);
        rHand.moveSeats(rHand.mover);
        return rHand.hitPhase;
    }

    // Sends the named card from the hand towards target
    private Card put(com.bridetia.phaseout.networking.models.Card named, Vector2 target) {
        Card card = take(named);
        rHand.mover.add(card.bounds.center, target, cardSpeed);
        hand.remove(card);
        card.angle = 0;
        Assets.playSound(Assets.flip);
        return card;
    }

    // The card in hand that a move names
    private Card take(com.bridetia.phaseout.networking.models.Card named) {
        for (Card card : hand) {
            if (named.equals(new com.bridetia.phaseout.networking.models.Card(card))) {
                return card;
            }
        }
        return null;
    }
}
