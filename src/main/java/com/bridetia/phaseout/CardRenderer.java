package com.bridetia.phaseout;

import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

import java.util.List;

/**
 * Draws cards through one shared SpriteBatcher. color and corner are fields overwritten on every
 * drawCard call, so one renderer must not draw from two threads at once. r, g, b and a index the
 * RGBA tint arrays.
 */
public class CardRenderer {
	TextureRegion cardRegion;
	float[] color;
	Font colorFont;
	TextureRegion designReg;
	int r = 0;
	int g = 1;
	int b = 2;
	int a = 3;
	SpriteBatcher batcher;
	Vector2 corner;
	
	public CardRenderer(SpriteBatcher batcher){
		this.batcher = batcher;
		corner = new Vector2();
	}

	/**
	 * Draws the list of cards, spacing them based on the width of each card and drawing
	 * them face down if specified.
	 * @param cards the list of cards to render
	 * @param width the width (in game units) at which we want to render the cards
	 * @param down determines whether we draw the cards face down or not
	 */
	public void drawHand(List<Card> cards, float width, boolean down) {
		// Each card is drawn at its own getX/getY position and is not laid out here. Null entries
		// are skipped.
		for(int i = 0; i < cards.size(); i++){
			if(cards.get(i) != null) drawCard(cards.get(i),width,down);
		}
	}
	
	/**
	 * Draws the list of cards at the default width of a card in game units, face down
	 * if specified.
	 * @param cards the list of cards to render
	 * @param down determines whether we draw the cards face down or not
	 */
	public void drawHand(List<Card> cards, boolean down){
		drawHand(cards,Card.width,down);
	}

	/**
	 * Draws the list of cards face up at the given width.
	 * @param cards the list of cards to render
	 * @param width the width (in game units) at which we want to render the cards
	 */
	public void drawHand(List<Card> cards, float width){
		drawHand(cards,width,false);
	}

	/**
	 * Draws the list of cards, spacing them automatically using the default width
	 * of a card in game units.
	 * @param cards the list of cards to draw
	 */
	public void drawHand(List<Card> cards){
		drawHand(cards,Card.width,false);
		
	}
	
	/**
	 * Draws the list of cards in the specified position(x,y), using the specified "box"
	 * width so that the cards space out based on the number we have.
	 * @param cards the list of cards to render
	 * @param x the x-coordinate at which we want to begin drawing the cards
	 * @param y the y-coordinate at which we want to draw the cards
	 * @param cWidth the width (in game units) we want to use for each card
	 * @param bWidth the width (in game units) we are allowed to use for all overlapping cards
	 */
	public void drawHand(List<Card> cards, float x, float y, float cWidth, float bWidth) {  // for overlapping cards in any "box"
		// An empty list draws nothing. With a single card wider than the box, spacing divides by
		// zero, but float division throws nothing and the result is only added after the lone card
		// is drawn.
		if (cards.size() == 0)
			return;
		// Keeps the card's aspect ratio at the requested width.
		float height = Card.height / Card.width * cWidth;
		int size = cards.size();
		float totalW = size * cWidth;
		if (totalW <= bWidth) {
			// x is the centre of the group. Example: 3 cards of width 4 in a box of 14 give totalW
			// 12 and centres at x-4, x and x+4.
			float startX = x - (totalW - cWidth) / 2f;
			for (int j = 0; j < size; j++) {
				drawCard(cards.get(j), startX, y, cWidth, height);
				startX += cWidth;
			}
		} else {
			// When the cards are too wide they overlap, so the outer edges span exactly bWidth.
			// Example: 4 cards of width 4 in a box of 10 give diff 6, spacing 2, centres at x-3,
			// x-1, x+1 and x+3, and edges at x-5 and x+5.
			float diff = bWidth - cWidth;
			float startX = x - diff / 2f;
			float spacing = diff / (size - 1);
			for (int j = 0; j < size; j++) {
				drawCard(cards.get(j), startX, y, cWidth, height);
				startX += spacing;
			}
		}
	}

	/**
	 * Draws the pile of cards given, offsetting the cards a bit to give the impression
	 * of a pile of several cards.
	 * @param deck the pile of cards which might not actually be a deck
	 * @param x the x-coordinate at which we want to begin drawing the pile
	 * @param y the y-coordinate at which we want to begin drawing the pile
	 * @param width the width (in game units) at which we want to draw each card in the pile
	 * @param down determines whether or not to render the cards face-down
	 */
	public void drawPile(List<Card> deck, float x, float y, float width, boolean down) {
		// Only the top (last) card is drawn, repeated to suggest depth: 1 copy for one card, 2 for
		// 2 to 10 cards, 3 for more than 10.
		if (deck.size() == 0)
			return;						// should we just pass in the height?
		Card card = deck.get( deck.size()-1 );
		float height = width * (Card.height / Card.width);
		
		int pileSize = 0;
		if (deck.size() > 0)
			pileSize++;
		if (deck.size() > 1)
			pileSize++;
		if (deck.size() > 10)
			pileSize++;
		
		for(int i = 0; i < pileSize; i++){
			drawCard(card,x,y,width,height,down);
			// Each copy moves right by width/28 and down by width/35, so the last one drawn sits
			// on top. Example: width 7 shifts each copy 0.25 right and 0.2 down.
			x += width/28f;
			y -= width/35f;
		}
	}

	/**
	 * Draws the pile of cards given, offsetting the cards a bit to give the impression
	 * of a pile of several cards.
	 * @param deck the pile of cards which might not actually be a deck
	 * @param x the x-coordinate at which we want to begin drawing the pile
	 * @param y the y-coordinate at which we want to begin drawing the pile
	 * @param width the width (in game units) at which we want to draw each card in the pile
	 */
	public void drawPile(List<Card> deck, float x, float y, float width) {
		drawPile(deck,x,y,width,false);
	}

	/**
	 * Draws the deck of cards given, offsetting the cards a bit to give the impression
	 * of a deck of several cards.
	 * @param deck the deck of cards
	 * @param x the x-coordinate at which we want to begin drawing the deck
	 * @param y the y-coordinate at which we want to begin drawing the deck
	 * @param width the width (in game units) at which we want to draw each card in the deck
	 * @param down determines whether or not to render the cards face-down
	 */
	public void drawPile(Deck deck, float x, float y, float width, boolean down) {
		// Both Deck overloads only unwrap deck.deck.
		drawPile(deck.deck,x,y,width,down);
	}
	
	/**
	 * Draws the deck of cards given, offsetting the cards a bit to give the impression
	 * of a deck of several cards.
	 * @param deck the deck of cards
	 * @param x the x-coordinate at which we want to begin drawing the deck
	 * @param y the y-coordinate at which we want to begin drawing the deck
	 * @param width the width (in game units) at which we want to draw each card in the deck
	 */
	public void drawPile(Deck deck, float x, float y, float width) {
		drawPile(deck.deck,x,y,width,false);
	}

	/**
	 * Draws the card given specified by the card argument, located at (x,y), angled at the angle (from 0-360) with
	 * the dimensions specified. It can be drawn face-down if the boolean's value is true.
	 * @param card the card we wish to draw
	 * @param x the x-coordinate at which we want to draw it
	 * @param y the y-coordinate at which we want to draw it
	 * @param width the width at which we want to draw it
	 * @param height the height at which we want to draw it
	 * @param angle the angle (from 0 to 360) at which we want to draw it
	 * @param down determines whether or not to render the cards face-down
	 */
	public void drawCard(Card card, float x, float y, float width, float height, float angle, boolean down) {
		// The face or back goes down first, and the border, name and corner tags are drawn over
		// it, so this order sets the layering. Face down, only the back is drawn and card is not
		// read.
		cardRegion = Assets.cardUp;
		if (down)
			cardRegion = Assets.cardDown;
		batcher.drawSprite(x, y, width, height, angle,cardRegion);
		
		if(!down){
			// Colour codes 0 to 4 map to tints. Any other code falls back to purple.
			switch(card.color){
				case 0: color = Colors.PURPLE; break;
				case Card.COLOR_RED: color = Colors.RED; break;
				case Card.COLOR_BLUE: color = Colors.BLUE; break;
				case Card.COLOR_GREEN: color = Colors.GREEN; break;
				case Card.COLOR_YELLOW: color = Colors.YELLOW; break;
				default: color = Colors.PURPLE;
			}
			// Cards with a negative type always get a purple border, and their name is smaller and
			// turned an extra 20 degrees. The corner tags below then also use purple.
			if (card.type >= 0) {
				batcher.drawSprite(x,y,width,height,angle,Assets.border,
						new float[]{color[r],color[g],color[b],color[a]});
				Assets.font.drawText(batcher,card.name,x,y,height/3.5f,angle,Font.ALIGN_CENTER);
			} else {
				color = Colors.PURPLE;
				batcher.drawSprite(x,y,width,height,angle,Assets.border,
						new float[]{color[r],color[g],color[b],color[a]});
				Assets.font.drawText(batcher,card.name,x,y,height/4.5f,angle+20,Font.ALIGN_CENTER);
			}
			float offsetX, offsetY, textSize;
			// Two-digit values get a smaller tag set slightly further in, so they fit the corner.
			if(card.value > 9){
				offsetX = width * .35f;
				textSize = height / 7.3f;
			}else{
				offsetX = width * .37f;
				textSize = height / 6.4f;
			}
			offsetY = height * .4f;
			
		
			// The top-left corner is placed in the card's unrotated frame and then rotated about
			// the centre, so the tag follows the card's angle.
			corner.set(x - offsetX, y + offsetY).rotateAround(x, y, angle);
			Assets.font.drawText(batcher, card.tag, corner.x, corner.y, textSize,
					angle, color[r], color[g], color[b], color[a],Font.ALIGN_CENTER);
			// Turning the corner 180 degrees about the centre gives the opposite corner. The text
			// turns with it, so this tag reads upside down.
			corner.rotateAround(x, y, 180);
			Assets.font.drawText(batcher, card.tag, corner.x, corner.y, textSize,
					angle+180, color[r], color[g], color[b], color[a],Font.ALIGN_CENTER);
		}
	}

	/**
	 * Draws the card given specified by the card argument, at the given dimensions and the
	 * card's angle, face down if down is set to true.
	 * @param card the card we wish to draw
	 * @param x the x-coordinate at which we want to draw it
	 * @param y the y-coordinate at which we want to draw it
	 * @param width the width at which we want to draw it
	 * @param height the height at which we want to draw it
	 * @param down determines whether or not to render the cards face-down
	 */
	public void drawCard(Card card, float x, float y, float width, float height, boolean down) {
		drawCard(card , x, y, width, height, card.angle,down);
	}

	/**
	 * Draws the card given specified by the card argument face up, at the given dimensions
	 * and the card's angle.
	 * @param card the card we wish to draw
	 * @param x the x-coordinate at which we want to draw it
	 * @param y the y-coordinate at which we want to draw it
	 * @param width the width at which we want to draw it
	 * @param height the height at which we want to draw it
	 */
	public void drawCard(Card card, float x, float y, float width, float height) {		
		drawCard(card , x, y, width, height, card.angle,false);
	}

	/**
	 * Draws the card given specified by the card argument
	 * @param card the card we wish to draw
	 * @param x the x-coordinate at which we want to draw it
	 * @param y the y-coordinate at which we want to draw it
	 * @param width the width at which we want to draw it (must have correct aspect ratio)
	 * @param down determines whether or not to render the cards face-down
	 */
	public void drawCard(Card card, float x, float y, float width, boolean down) {
		// Height follows the Card aspect ratio, so width alone sets the size.
		float height = width * ( Card.height / Card.width );
		drawCard(card , x, y, width, height, card.angle,down);
	}

	/**
	 * Draws the card given specified by the card argument, at the card's location. All other
	 * parameters are taken from the card
	 * @param card the card we wish to draw
	 * @param x the x-coordinate at which we want to draw it
	 * @param y the y-coordinate at which we want to draw it
	 * @param width the width at which we want to draw it (must have correct aspect ratio)
	 */
	public void drawCard(Card card, float x, float y, float width) {
		drawCard(card , x, y, width,false);
	}

	/**
	 * Draws the card given specified by the card argument using the card's location, at the
	 * given width. It can be drawn face-down if the boolean value given is true.
	 * @param card the card we wish to draw
	 * @param width the width at which we want to draw it (must have correct aspect ratio)
	 * @param down determines whether or not to render the cards face-down
	 */
	public void drawCard(Card card, float width, boolean down) {
		drawCard(card,card.getX(),card.getY(),width,down);
	}

	/**
	 * Draws the card given specified by the card argument, using the card's x and y
	 * position, and width and height.
	 * @param card the card we wish to draw
	 * @param down determines whether we draw the card face-down
	 */
	public void drawCard(Card card, boolean down) {
		// Uses the card's stored size rather than one derived from the aspect ratio.
		drawCard(card,card.getX(),card.getY(),card.getWidth(),card.getHeight(),card.angle,down);
	}

	/**
	 * Draws the card given specified by the card argument using the card's position and
	 * dimensions.
	 * @param card the card we wish to draw
	 */
	public void drawCard(Card card) {
		drawCard(card, card.getX(),card.getY(),card.getWidth(),card.getHeight(),card.angle,false);
	}

	/**
	 * Draws the card given using the card's position, at the width specified.
	 * @param card the card we wish to draw
	 * @param width the width at which we want to draw it (must have correct aspect ratio)
	 *
	 */
	public void drawCard(Card card, float width) {
		drawCard(card, card.getX(),card.getY(),width,false);
	}

}
