/*
 * Stacks chat messages as ChatBubbles down a vertical scroll box and draws the visible ones.
 * initialize must run first, because createBubble reads the game model and measures text with the
 * stored batcher. length is the running downward offset: each bubble's top is placed at -length,
 * then length grows by the bubble's height plus a 3.5 gap, and the scrollable height is raised to
 * match.
 */
package com.bridetia.phaseout.online.ui;

import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.networking.models.ChatMessage;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;

import java.util.ArrayList;
import java.util.List;

public class ChatScroll extends ScrollBox {

	private List<ChatBubble> bubbles = new ArrayList<ChatBubble>();
	private float length;
	private SpriteBatcher batcher;
	public boolean isInitialized;
	
	private Game gameModel;
	
	public ChatScroll(com.bridetia.badlogic.framework.Game game, float posX, float posY, boolean horizontal, boolean vertical, float horSize, float horStep, float verStep, float verSize) {
		super(game, posX, posY, horizontal, vertical, horSize, horStep, verStep, verSize);
		setVerSize(verSize);
		length = 2f;
	}
	
	public void initialize(Game game, SpriteBatcher batcher){
		gameModel = game;
		this.batcher = batcher;
		isInitialized = true;
	}
	
	public void populateChat(List<ChatMessage> chat){

		bubbles.clear();
		length = 2f;
		
		// Walks the list from its last element, so that element ends up at the top of the stack.
		for(int i = chat.size()-1; i >= 0 ; i--){
			createBubble(chat.get(i));
		}
	}

	public void createBubble(ChatMessage message){
		ChatBubble bubble = new ChatBubble();
		bubble.setText(batcher, message.getAuthor().getDisplayName().toUpperCase(), message.getText().toUpperCase());

		// Player seats 0 to 3 get their team colors; any other index keeps the bubble's default
		// white.
		switch(gameModel.getPlayerIndex(message.getAuthor().getId())){
		case 0:
			bubble.setColor(Colors.BLUE2, Colors.BLUE);
			break;
		case 1:
			bubble.setColor(Colors.RED2, Colors.RED);
			break;
		case 2:
			bubble.setColor(Colors.GREEN2, Colors.GREEN);
			break;
		case 3:
			bubble.setColor(Colors.YELLOW2, Colors.YELLOW);
			break;
		}
		
		// own messages sit on the right side
		if(message.getAuthor().getId() == User.getCurrentUserId(game))
		{
			// The right edge lands at 79 for own messages and the left edge at 1 for others; with
			// length 2 and height 8 the center y is -6 and length becomes 13.5.
			bubble.bounds.set(80f - (bubble.bounds.width/2f) - 1f, - length - (bubble.bounds.height/2f));
			bubble.right = true;
		}
		else{
			bubble.bounds.set((bubble.bounds.width/2f) + 1f, - length - (bubble.bounds.height/2f));
		}
		
		length += bubble.bounds.height + 3.5f;
		if(length > verSize) setVerSize(length);
		bubbles.add(bubble);
		toBottom();
	}
	
	public void present(){

		if(bubbles.size() == 0) return;
		super.present();
		
		batcher.beginBatch(Assets.chatAtlas);
		
		for(int i = 0; i < bubbles.size(); i++){

			ChatBubble bubble = bubbles.get(i);
			
			// Only bubbles overlapping the visible frustum are drawn.
			if(OverlapTester.overlapRectangles(bubble.bounds, frustum)){
				bubble.draw(batcher);
			}
		}
		
		batcher.endBatch();
		super.restore();
	}
}
