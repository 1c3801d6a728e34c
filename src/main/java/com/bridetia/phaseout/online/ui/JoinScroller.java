/*
 * Lists joinable games as 10-unit rows running down from y 0 inside a vertical scroll box, draws
 * only the rows in view and reports taps on a row to the owning screen. initialize stores the list
 * and sizes the scroll height. Each update recomputes the visible index range start..end and the
 * top row's y (startY), which dispatch and the draw methods then share to walk the same rows.
 * Before initialize, present draws nothing, and an empty list shows a message instead of rows.
 */
package com.bridetia.phaseout.online.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.online.screens.JoinGameScreen;

import java.util.ArrayList;
import java.util.List;

public class JoinScroller extends ScrollBox {

	JoinGameScreen parent;
	float[] color;
	/**
	 * Single row rectangle reused for every row, moved to each row's center before hit tests and
	 * drawing.
	 */
	Rectangle bounds;
	
	private List<Game> games =  new ArrayList<Game>();
	boolean empty;
	
	/**
	 * Visible row indices, inclusive; an end of -1 makes every row loop run zero times.
	 */
	int start, end;
	float startY;
	
	float[] tile2Color = {0.89f, 0.89f, 0.89f, 1f}, tileColor = {0.6f, 0.6f, 0.6f, 1f};
	float tileHeight = 10f, timeSize = 1.85f;
	public boolean initialized;
	
	public JoinScroller(com.bridetia.badlogic.framework.Game game, float posX, float posY, boolean horizontal,
			boolean vertical, float horStep, float verStep, float horSize,
			float verSize, JoinGameScreen screen) {
		super(game, posX, posY, horizontal, vertical, horStep, verStep, horSize,
				verSize);
		end = -1;
		parent = screen;
		bounds = new Rectangle(horSize/2f, -verSize/2f, horSize, tileHeight);
		setVerSize(verSize);
	}
	
	public void initialize(List<Game> games)
	{
		this.games = games;
		empty = true;
		// no rows to draw or touch until setBoundaries runs for a list with games
		end = -1;
		if(games.size() > 0)
		{
			empty = false;
			// Scroll height covers every row, e.g. 7 games give 70.
			setVerSize(games.size() * tileHeight);
		}
		initialized = true;
	}
	
	@Override
	public void dispatch(InputEvents.TouchEvent event, Vector2 point, float dt)
	{
		if(!moving && hasFocus){
			// Hit tests run only for event type 1 while focused and not scrolling. The point's y
			// is shifted by the frustum's lower edge to compare it in row coordinates, and the
			// event still reaches the superclass afterwards.
			if(event.type == 1){
				float curY = startY;
				for(int i = start; i < end + 1; i++){
					bounds.set(bounds.center.x, curY - (tileHeight/2f));
					if(OverlapTester.pointInRectangle(bounds, point.x, point.y + frustum.lowerLeft.y)){
						Assets.playSound(Assets.click);
						parent.selectGame(i);
					}
					curY -=tileHeight;
				}
			}
		}
		
		super.dispatch(event, point, dt);
	}
	
	@Override
	public void update(float dt){
		// Scroll state updates first so setBoundaries reads the current frustum.
		super.update(dt);
		if(!empty) setBoundaries();
	}
	
	// works out the range of tiles inside the visible frustum
	public void setBoundaries(){
		start = 0;
		end = -1;
		// Index of the row at the frustum's top edge, truncated toward zero; e.g. lower edge -35
		// and height 20 give top -15, start 1, startY -10, and end 35/10 = 3, so rows 1 to 3 show.
		start = (int) ( (frustum.lowerLeft.y + frustum.height)  / (-tileHeight) );
		// Each branch yields -tileHeight * start.
		if(start == 0) startY = 0;
		else if(start == 1) startY = -tileHeight;
		else{
			startY = -(tileHeight*start);
		}
		end = (int) ( (frustum.lowerLeft.y)  / (-tileHeight) );
		// Clamped so the loops never index past the last game.
		if(end >= games.size()) end = games.size() - 1;
	}
	
	public void present(){
		if(!initialized) return;
		
		super.present();
		
		SpriteBatcher batcher = parent.batcher;
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		if(empty) Assets.font.drawText(batcher, "NO GAMES FOUND", 40f, -4f, 2.5f, Font.ALIGN_CENTER);
		else dark(batcher);
		
		batcher.endBatch();
		super.restore();
	}
	
	/**
	 * Draws the visible rows like dark, but with a lighter bar, grey text and a count of seated
	 * players only.
	 */
	public void light(SpriteBatcher batcher){
		
		float curY = startY;
		long curTime = System.currentTimeMillis();
		
		for(int i = start; i < end + 1; i++){
			Game game = games.get(i);
			int days = -1, hours = (int) ((curTime - game.getCreated().getTime()) / 3600000);
			if(hours >= 24){
				days = hours / 24;
				hours = -1;
			}
			
			
			int playerCount = game.getPlayers().size();
			switch(playerCount){
			case 2:
				color = Colors.BLUE; break;
			case 3:
				color = Colors.RED; break;
			case 4:
				color = Colors.GREEN; break;
			}

			bounds.set(bounds.center.x, curY - (tileHeight/2f));
			
			batcher.drawSprite(40f, bounds.center.y, 90f, tileHeight*1.1f, Assets.bar, new float[]{tile2Color[0], tile2Color[2], tile2Color[2], tile2Color[3]});
			batcher.drawSprite(6f, bounds.center.y, 10.008f, 9.78f, Assets.designStroke);
			batcher.drawSprite(6f, bounds.center.y, 9.6f, 9.360001f, Assets.design, new float[]{color[0], color[1], color[2], color[3]});

			Assets.font.drawText(batcher, playerCount + "", 6f, bounds.center.y + 1.4f, 2.6f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "PLYRS.", 6.5f, bounds.center.y - 1.4f, 1.7f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "CREATED BY " + game.getCreator().getDisplayName(), bounds.lowerLeft.x + 15f, bounds.center.y + 1.5f, 2f, 0.4f, 0.4f, 0.4f, 1f, Font.ALIGN_LEFT);
			
			if(days > 1) Assets.font.drawText(batcher, days + " DAYS AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1f, Font.ALIGN_LEFT);
			else if(days == 1) Assets.font.drawText(batcher, "1 DAY AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1f, Font.ALIGN_LEFT);
			else if(hours > 1) Assets.font.drawText(batcher, hours + " HOURS AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize,  0.4f, 0.4f, 0.4f, 1f, Font.ALIGN_LEFT);
			else if(hours == 1) Assets.font.drawText(batcher, "1 HOUR AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1f, Font.ALIGN_LEFT);
			else if(hours == 0) Assets.font.drawText(batcher, "LESS THAN AN HOUR AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1f, Font.ALIGN_LEFT);

			Assets.font.drawText(batcher, "/", 76f, bounds.center.y + 0.55f, 2.2f, 90f, 0.5f, 0.5f, 0.5f, 1f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "\\", 76f, bounds.center.y - 0.55f, 2.2f, 90f, 0.5f, 0.5f, 0.5f, 1f, Font.ALIGN_CENTER);

			if(this.hasFocus && !this.moving && OverlapTester.pointInRectangle(bounds, initial.x, initial.y + frustum.lowerLeft.y)){
				batcher.drawSprite(40f, bounds.center.y, 90f, tileHeight*1.1f, Assets.bar, new float[]{0.25f, 0.25f, 0.25f, 0.20f});
			}
			
			curY -= tileHeight;
		}
		
	}
	
	/**
	 * Draws each visible row: the bar, a colored badge with the seat count, the creator, the age
	 * and an arrow, all placed relative to the row's center.
	 */
	public void dark(SpriteBatcher batcher){
		
		float curY = startY;
		long curTime = System.currentTimeMillis();
		
		for(int i = start; i < end + 1; i++){
			Game game = games.get(i);
			// Whole hours since creation; 24 or more switch to days (50 hours give 2 DAYS AGO, 30
			// give 1 DAY AGO), and hours below 0 draw no age line.
			int days = -1, hours = (int) ((curTime - game.getCreated().getTime()) / 3600000);
			if(hours >= 24){
				days = hours / 24;
				hours = -1;
			}
			
			// Total seats, players plus open ones, pick the badge color for 2, 3 or 4; other
			// totals leave color unchanged.
			int playerCount = game.getPlayers().size() + game.getOpenSeats();
			switch(playerCount){
			case 2:
				color = Colors.BLUE; break;
			case 3:
				color = Colors.RED; break;
			case 4:
				color = Colors.GREEN; break;
			}

			bounds.set(bounds.center.x, curY - (tileHeight/2f));
			
			batcher.drawSprite(40f, bounds.center.y, 90f, tileHeight*1.1f, Assets.bar, new float[]{tileColor[0], tileColor[2], tileColor[2], tileColor[3]});
			batcher.drawSprite(6f, bounds.center.y, 10.008f, 9.78f, Assets.designStroke);
			batcher.drawSprite(6f, bounds.center.y, 9.6f, 9.360001f, Assets.design, new float[]{color[0], color[1], color[2], color[3]});

			Assets.font.drawText(batcher, playerCount + "", 6f, bounds.center.y + 1.4f, 2.6f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "PLYRS.", 6.5f, bounds.center.y - 1.4f, 1.7f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "CREATED BY " + game.getCreator().getDisplayName(), bounds.lowerLeft.x + 15f, bounds.center.y + 1.5f, 2f, Font.ALIGN_LEFT);
			
			if(days > 1) Assets.font.drawText(batcher, days + " DAYS AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, Font.ALIGN_LEFT);
			else if(days == 1) Assets.font.drawText(batcher, "1 DAY AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, Font.ALIGN_LEFT);
			else if(hours > 1) Assets.font.drawText(batcher, hours + " HOURS AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, Font.ALIGN_LEFT);
			else if(hours == 1) Assets.font.drawText(batcher, "1 HOUR AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, Font.ALIGN_LEFT);
			else if(hours == 0) Assets.font.drawText(batcher, "LESS THAN AN HOUR AGO", bounds.lowerLeft.x + 15f, bounds.center.y - 1.5f, timeSize, Font.ALIGN_LEFT);

			Assets.font.drawText(batcher, "/", 76f, bounds.center.y + 0.55f, 2.2f, 90f, Font.ALIGN_CENTER);
			Assets.font.drawText(batcher, "\\", 76f, bounds.center.y - 0.55f, 2.2f, 90f, Font.ALIGN_CENTER);

			// Darkens the row under the initial touch while the box is focused and not scrolling.
			if(this.hasFocus && !this.moving && OverlapTester.pointInRectangle(bounds, initial.x, initial.y + frustum.lowerLeft.y)){
				batcher.drawSprite(40f, bounds.center.y, 90f, tileHeight*1.1f, Assets.bar, new float[]{0.25f, 0.25f, 0.25f, 0.20f});
			}
			
			curY -= tileHeight;
		}
		
	}
	
}
