/*
 * Plays the opening animation over a GameScreen. reset places each slot's banner, phase name and
 * contract text off screen and counts the players still in the hand. update then moves them in
 * through an ObjMover: banners slide in first, phase names snap into place one by one, and
 * contracts slide in last. playSounds plays a whoosh the first time each banner or contract enters
 * the visible area. present dims the screen and fills slots only with unresigned players, in turn
 * order. reset must run before the first update, since update and playSounds index the arrays it
 * builds.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;

/** Animates each player name banner, then the name of the phase, then the contracts sliding in. */ 
public class PopUpSubScreen extends SubScreen {
	Vector2[] banners, stages, contracts;
	/**
	 * Targets sit 9 units apart per slot, with each stage 1.6 above and each contract 1.6 below
	 * its banner's y.
	 */
	Vector2[] bannerFin = { new Vector2(9, 38), new Vector2(9, 29), new Vector2(9, 20), new Vector2(9, 11) };
	Vector2[] stageFin = { new Vector2(43, 39.6f), new Vector2(43, 30.6f), new Vector2(43, 21.6f), new Vector2(43, 12.6f) };
	Vector2[] contractFin = { new Vector2(43, 36.4f), new Vector2(43, 27.4f), new Vector2(43, 18.4f), new Vector2(43, 9.4f) };
	
	boolean[] bannerShown = new boolean[4];
	boolean[] contractShown = new boolean[4];
	
	private int activePlayerCount;
	
	ObjMover mover = new ObjMover();
	
	float[] color;
	float upTime, doneTime;
	Hand hand;

	

	public PopUpSubScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
	}
	
	public void reset() {
		banners = new Vector2[4];
		// Banners start off the right edge at 50-unit steps (x 150 to 300), contracts 60 units
		// further right than their banners, and stages off the left edge at x -40.
		banners[0] = new Vector2(150, 38);
		banners[1] = new Vector2(200, 29);
		banners[2] = new Vector2(250, 20);
		banners[3] = new Vector2(300, 11);
		
		stages = new Vector2[4];
		stages[0] = new Vector2(-40, 39.6f);
		stages[1] = new Vector2(-40, 30.6f);
		stages[2] = new Vector2(-40, 21.6f);
		stages[3] = new Vector2(-40, 12.6f);
		
		contracts = new Vector2[4];
		contracts[0] = new Vector2(210, 36.4f);
		contracts[1] = new Vector2(260, 27.4f);
		contracts[2] = new Vector2(310, 18.4f);
		contracts[3] = new Vector2(360, 9.4f);
		
		hand = ((GameScreen) screen).round.hand;
		
		activePlayerCount = 0;
		
		// Resigned players get no slot, so activePlayerCount decides how many slots update
		// animates and present fills.
		for (Player plyr : hand.players) {
			if (!plyr.isResigned)
				activePlayerCount++;
		}
	}
	
	@Override
	public void update(float deltaTime) {	
		playSounds();
		
		// upTime is 0 only before the first update, so the banner moves are queued once;
		// activePlayerCount must be at least 1, or the index activePlayerCount - 1 below is -1.
		if (upTime == 0)
			for (int i = 0; i < activePlayerCount; i++)
				mover.add(banners[i], bannerFin[i], 500);
		
		upTime += deltaTime;		
		
		// The last active banner leaving the mover's object list is taken as the end of the banner
		// stage, and doneTime records that moment once.
		if (!mover.getObjects().contains(banners[activePlayerCount - 1])) {	
			if (doneTime == 0)
				doneTime = upTime;
		
			for (int i = 0; i < activePlayerCount; i++) {
				// Stages appear 0.1 apart, starting 0.3 after doneTime: slot 0 once upTime -
				// doneTime passes 0.3, slot 2 once it passes 0.5. Assigning the shared target
				// makes the reference test false afterwards, so each select sound plays once.
				if (upTime - doneTime - (i * 0.1f) > 0.3f)
					if (stages[i] != stageFin[i]) {
						stages[i] = stageFin[i];					
						Assets.playSound(Assets.select);
					}
			}
		}  
		
		// Contracts start once the last stage is placed; the x check stops a restart after they
		// arrive, and the contains check stops one while they are still moving.
		if (stages[activePlayerCount - 1] == stageFin[activePlayerCount - 1] && contracts[0].x != contractFin[0].x &&
				(!mover.getObjects().contains(contracts[0])))
					for (int i = 0; i < activePlayerCount; i++)
						mover.add(contracts[i], contractFin[i], 500);
	
		// Runs after any new moves are queued, so they advance in the same frame.
		mover.update(deltaTime);
	}
	
	public void playSounds() {
		// All four slots are checked, but unused ones are never added to the mover, so they stay
		// outside the 80 by 48 area and make no sound. banners[0], starting at x 150, sounds once
		// its x drops below 80.
		for (int i = 0; i < bannerShown.length; i++) {
			Vector2 vec = banners[i];
			
			if (vec.x > 0 && vec.x < 80 && vec.y > 0 && vec.y < 48)
				if (!bannerShown[i]) {
					Assets.playSound(Assets.whoosh);
					bannerShown[i] = true;
				}
		}
		
		for (int i = 0; i < contractShown.length; i++) {
			Vector2 vec = contracts[i];
			
			if (vec.x > 0 && vec.x < 80 && vec.y > 0 && vec.y < 48)
				if (!contractShown[i]) {
					Assets.playSound(Assets.whoosh);
					contractShown[i] = true;
				}
		}
	}
	
	@Override
	public void present(float delta) {
		batcher.beginBatch(Assets.glowAtlas);
		// A black sprite at 0.75 alpha, larger than the 80 by 48 view, dims the game screen
		// underneath.
		batcher.drawSprite(40, 24, 140, 80, Assets.glow, new float[] {0, 0, 0, 0.75f});
		
		for (int i = 0; i < activePlayerCount; i++)
			batcher.drawSprite(33 + banners[i].x, banners[i].y - 0.5f, 10, 69, 270, Assets.menuBar);
		
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		
		if (hand != null) {
			// i walks every player in turn order from curPlayer while j counts only unresigned
			// ones, so each drawn player takes the jth slot that update animated.
			for (int i = 0, j = 0; i < hand.players.size(); i++) {
				Player plyr = hand.players.get(hand.getPlayer(hand.curPlayer + i));	
				
				if (!plyr.isResigned) {
					Vector2 banner = banners[j];
					
					// Colour follows staticNumber; a value outside 1 to 4 keeps the previous
					// colour.
					switch (plyr.staticNumber) {
					case 1: color = Colors.BLUE; break;
					case 2: color = Colors.RED; break;
					case 3:	color = Colors.GREEN; break;
					case 4: color = Colors.YELLOW; break;
					}
					
					batcher.drawSprite(banner.x, banner.y, 9.174001f, 8.965f, Assets.designStroke);
					batcher.drawSprite(banner.x, banner.y, 8.8f, 8.58f, Assets.design, new float[] {color[0], color[1], color[2], color[3]});				
					
					String name = Font.ellipsizeText(plyr.name, 15);
					
					Assets.font.drawText(batcher, name, banner.x, banner.y, Assets.font.fitHeight(name, 17, 2.3f), Font.ALIGN_CENTER);
					
					Vector2 stage = stages[j];
					
					Phase phase = plyr.phaseStack.get(plyr.curPhase);
					
					Assets.font.drawText(batcher, phase.name, stage.x, stage.y, 2.5f, Font.ALIGN_CENTER);
					
					Vector2 contract = contracts[j];
					
					// One contract is centred on the slot. Two are split around a slash at
					// contract.x, the first right-aligned 2.5 units left of it and the second
					// left-aligned 2.5 units right. A type 3 contract shows its length followed by
					// OF A COLOR instead of its description, at a slightly smaller size.
					if (phase.contract2 == null)
										Assets.font.drawText(batcher, phase.contract1.description, contract.x, contract.y, 2.1f, Font.ALIGN_CENTER);
					else {
						if (phase.contract1.type == 3)
							Assets.font.drawText(batcher, phase.contract1.length + " OF A COLOR", contract.x - 2.5f, contract.y, 2.0f, Font.ALIGN_RIGHT);
						else
							Assets.font.drawText(batcher, phase.contract1.description, contract.x - 2.5f, contract.y, 2.1f, Font.ALIGN_RIGHT);
						
						Assets.font.drawText(batcher, "/", contract.x, contract.y, 2.7f, 27, Font.ALIGN_CENTER);
						
						if (phase.contract2.type == 3)
							Assets.font.drawText(batcher, phase.contract2.length + " OF A COLOR", contract.x + 2.5f, contract.y, 2.0f, Font.ALIGN_LEFT);
						else 
							Assets.font.drawText(batcher, phase.contract2.description, contract.x + 2.5f, contract.y, 2.1f, Font.ALIGN_LEFT);
					}
	
					// j advances only for players that were drawn, which keeps the slots packed.
					j++;
				}
			}
		}
        
        batcher.endBatch();
	}

}
