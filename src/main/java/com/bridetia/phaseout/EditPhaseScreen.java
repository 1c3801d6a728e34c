/*
 * Lets the player change the two melds of one custom phase and returns to the custom-phase screen
 * when done. Each meld button cycles a type state: cont1State covers set, run and one color, and
 * cont2State adds an off state. setContract turns a state plus a length into a new contract on the
 * shared Phase, then checkLength trims or drops meld 2 so the two lengths fit within ten cards.
 * setButtons then refreshes the button art and labels. The length buttons only post message codes
 * 11 and 12 to PhaseOutGame.handler, and present draws from type1, type2 and sLength, which
 * setButtons and setContract keep current.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class EditPhaseScreen extends Screen {
	/**
	 * Labels drawn on the two contract buttons, chosen by setButtons from the state fields.
	 */
	String type1;
	String type2;
	/**
	 * Type index of meld 1, kept in 0..2 by advanceState1: 0 set, 1 run, 2 one color.
	 */
	int cont1State;
	/**
	 * Same indexes as cont1State for meld 2, plus 3 meaning off, kept in 0..3 by advanceState2.
	 */
	int cont2State;
    Graphics graphics;
    SpriteBatcher batcher;
    List<InputEvents.TouchEvent> touchevents;
    Vector2 touchpoint;
    Camera2D converter;
    CustomPhaseScreen screen;
    GameOptions options;
    Button2 ok;
    Button2 contract1;
    Button2 length1;
    Button2 contract2;
    Button2 length2;
    /**
     * Text on the meld 2 length button: its length, or "--" when meld 2 is off.
     */
    String sLength;
    /**
     * Edited in place, so any other holder of the same Phase object sees the changes.
     */
    Phase phase;

    public EditPhaseScreen(Game game, CustomPhaseScreen screen, Phase ph) {
        super(game);

        // set the camera
        graphics = game.getGraphics();
        touchpoint = new Vector2();
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
       	batcher = new SpriteBatcher(graphics, 200, true);
        this.screen = screen;
        options = screen.options;
        this.phase = ph;
        ok = new RectButton(6, 2.5f, 9.5f, 5, Assets.greenButton,
        		Assets.greenPushed);
        contract1 = new RectButton(40, 38, 17, 4.8f, Assets.blueButton,
        		Assets.bluePushed);
        length1 = new RectButton(57, 38, 6, 4.8f, Assets.greenButton,
        		Assets.greenPushed);
        contract2 = new RectButton(40, 30, 17, 4.8f, Assets.blueButton,
        		Assets.bluePushed);
        length2 = new RectButton(57, 30, 6, 4.8f, Assets.greenButton,
        		Assets.greenPushed);
        // initState must run before setButtons, which picks regions and labels from the states;
        // the blue art given to the contract buttons above is replaced here.
        initState();
        setButtons();
        if (phase.contract2 != null)
        	sLength = "" + phase.contract2.length;
        else
        	sLength = "--";
    }

    public void update(float deltaTime) {
        touchevents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			// Touch coordinates are mapped into the camera's world space, where the buttons are
			// laid out, before hit testing.
			converter.touchToWorld(touchpoint);
			// The else-if chain lets one touch event trigger at most one button.
			if (ok.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}
			else if (contract1.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Moves meld 1 to its next type and rebuilds it at its current length.
				advanceState1();
				setContract(1, phase.contract1.length);
			}
			else if (contract2.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Meld 2 can only change while meld 1 leaves room for at least two cards (10 - 8 =
				// 2); otherwise the tap plays the click and does nothing else.
				if (phase.contract1.length <= 8) {
					advanceState2();
					int len2;
					// Switching meld 2 back on from off starts it at length 2.
					if (phase.contract2 != null)
						len2 = phase.contract2.length;
					else
						len2 = 2;
					setContract(2, len2);
				}
			}
			else if (length1.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Length changes are not made on this screen; only message code 11 (meld 1) or 12
				// (meld 2) is sent.
				PhaseOutGame.handler.sendEmptyMessage(11);
			}
			else if (length2.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
		        if (phase.contract1.length <= 8)
		        	PhaseOutGame.handler.sendEmptyMessage(12);
			}
		}
    }
    
    // contract type 2 = set, 1 = run, 3 = one color
    public void initState() {
    	// Maps each code to a button state index (2 to 0, 1 to 1, 3 to 2); any other code leaves
    	// cont1State unchanged.
    	switch (phase.contract1.type) {
    	case 2: cont1State = 0; break;
    	case 1: cont1State = 1; break;
    	case 3: cont1State = 2; break;
    	}
    	// A missing meld 2 starts in the off state.
    	if (phase.contract2 == null)
    		cont2State = 3;
    	else {
	    	switch (phase.contract2.type) {
	    	case 2: cont2State = 0; break;
	    	case 1: cont2State = 1; break;
	    	case 3: cont2State = 2; break;
	    	}
    	}
    }
    
    /**
     * Builds a fresh contract of the type chosen by the state of meld cont (1 or 2) and stores it
     * on the phase; meld 2 in state 3 instead clears the meld 2 fields. checkLength may call back
     * here for meld 2, so sLength and the buttons are refreshed last to show whatever it changed.
     */
    public void setContract(int cont, int length) {
    	Contract con = null;
    	if (cont == 1) {
    		switch (cont1State) {
    		case 0: con = new Set(length); break;
    		case 1: con = new Run(length); break;
    		case 2: con = new ColorGroup(length); break;
    		}
    		phase.addContract(con, 1);
    	}
    	else if (cont == 2) {
    		switch (cont2State) {
    		case 0: con = new Set(length); break;
    		case 1: con = new Run(length); break;
    		case 2: con = new ColorGroup(length); break;
    		case 3: con = null; break;
    		}
    		if (con != null) 
    			phase.addContract(con, 2);
    		else {
    			// Off nulls every meld 2 field on the phase, not just contract2.
    			phase.contract2 = null;
    			phase.contCards2 = null;
    			phase.markers2 = null;
    			phase.prefix2 = null;
    			phase.suffix2 = null;
    			phase.suffixBounds2 = null;
    			phase.prefixBounds2 = null;
    		}
    	}
    	// Must run after the new contract is stored, since it reads the current lengths.
    	checkLength();
		if (phase.contract2 != null)
			sLength = "" + phase.contract2.length;
		else
			sLength = "--";
    	setButtons();
    }
    
    /**
     * Keeps both melds within ten cards. Example: meld 1 of 7 and meld 2 of 4 give len 3, so meld
     * 2 is rebuilt at 3; the nested call finds 3 not below 3 and stops. With meld 1 of 9, len is
     * 1, so meld 2 is switched off, and the nested call sees contract2 null and does nothing.
     */
    public void checkLength() {
    	int len = 10 - phase.contract1.length;
    	if (len < 2 && phase.contract2 != null) {
    		cont2State = 3;
    		setContract(2, 2);
    	}
    	else if (phase.contract2 != null && len < phase.contract2.length) {
    		setContract(2, len);
    	}
    }
    
    /**
     * Picks art and label from each state; a state outside the cases keeps the previous art and
     * label.
     */
    public void setButtons() {
    	switch (cont1State) {
    	case 0: contract1.setRegions(Assets.blueButton, Assets.bluePushed);
    			type1 = "SET OF"; 
    			break;
    	case 1: contract1.setRegions(Assets.redButton, Assets.redPushed); 
				type1 = "RUN OF";
				break;
    	case 2: contract1.setRegions(Assets.greenButton, Assets.greenPushed); 
				type1 = "ONE COLOR";
				break;
    	}
    	switch (cont2State) {
    	case 0: contract2.setRegions(Assets.blueButton, Assets.bluePushed);
    			type2 = "SET OF"; 
    			break;
    	case 1: contract2.setRegions(Assets.redButton, Assets.redPushed); 
    			type2 = "RUN OF";
				break;
    	case 2: contract2.setRegions(Assets.greenButton, Assets.greenPushed); 
    			type2 = "ONE COLOR";
				break;
    	// Off reuses the red art; the grey look is applied to the length button and label in
    	// present, not here.
    	case 3: contract2.setRegions(Assets.redButton, Assets.redPushed);
    			type2 = "OFF"; 
    			break;
    	}
    }
    
    /**
     * Cycles 0, 1, 2, 0; subtracting 3 wraps the only value that can pass the check, 3.
     */
    public void advanceState1() { 
    	cont1State++;
    	if (cont1State > 2)
    		cont1State = cont1State - 3;
    }
    
    /**
     * Cycles 0, 1, 2, 3 (off), 0.
     */
    public void advanceState2() {
    	cont2State++;
    	if (cont2State > 3)
    		cont2State = cont2State - 4;
    }

    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // The background gets its own batch because it uses a different texture from the buttons
        // and text drawn after it.
        batcher.beginBatch(Assets.blackRect);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, phase.name, 40, 43, 3.5f, Font.ALIGN_CENTER);
        // Uses length1.getY() so the label sits on the meld 1 row.
        Assets.font.drawText(batcher, "MELD 1:", 11, length1.getY(), 2.7f, Font.ALIGN_LEFT);
    	Button2 button = ok;
		// Each button gets a shadow sprite first, offset down-left and scaled by 1.07 by 1.176, so
		// the button drawn next covers all but its edge.
		batcher.drawSprite(button.getX()-1, button.getY()-1,
 			button.getWidth()*1.07f, button.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(button.getX(), button.getY(), button.getWidth(),
	 			button.getHeight(), button.region);
		Assets.font.drawText(batcher, "OK", 
				button.getX(), button.getY(), button.getHeight()*.5f, Font.ALIGN_CENTER);
    	button = contract1;
		batcher.drawSprite(button.getX()-.6f, button.getY()-.6f,
 			button.getWidth()*1.07f, button.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(button.getX(), button.getY(), button.getWidth(),
	 			button.getHeight(), button.region);
		Assets.font.drawText(batcher, type1,
			button.getX(), button.getY(), button.getHeight()*.5f, Font.ALIGN_CENTER);
    	button = length1;
		batcher.drawSprite(button.getX()-.6f, button.getY()-.6f,
	 			button.getWidth()*1.07f, button.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(button.getX(), button.getY(), button.getWidth(),
	 			button.getHeight(), button.region);
		Assets.font.drawText(batcher, "" + phase.contract1.length,
				button.getX(), button.getY(), button.getHeight()*.5f, Font.ALIGN_CENTER);
		// With meld 2 on, its length button is drawn normally; otherwise its label, button and
		// text are tinted grey.
		if (phase.contract2 != null) {
			Assets.font.drawText(batcher, "MELD 2:", 11, 
				length2.getY(), 2.7f, Font.ALIGN_LEFT);
	    	button = length2;
			batcher.drawSprite(button.getX()-.6f, button.getY()-.6f,
		 			button.getWidth()*1.07f, button.getHeight()*1.176f, Assets.shadow);
			batcher.drawSprite(button.getX(), button.getY(), button.getWidth(),
		 			button.getHeight(), button.region);
			Assets.font.drawText(batcher, sLength,
				button.getX(), button.getY(), button.getHeight()*.5f, Font.ALIGN_CENTER);
		}
		else {
			Assets.font.drawText(batcher, "MELD 2:", 11, 
				length2.getY(), 2.7f, 0.5f, 0.5f, 0.5f, 1, Font.ALIGN_LEFT);
	    	button = length2;
			batcher.drawSprite(button.getX()-.6f, button.getY()-.6f,
		 			button.getWidth()*1.07f, button.getHeight()*1.176f, Assets.shadow);
			batcher.drawSprite(button.getX(), button.getY(), button.getWidth(),
		 			button.getHeight(), button.region, 
				 		new float[] {.4f, .4f, .4f, 1f});
			Assets.font.drawText(batcher, sLength,
				button.getX(), button.getY(), button.getHeight()*.5f,
								0.5f, 0.5f, 0.5f, 1, Font.ALIGN_CENTER);
		}
    	button = contract2;
		batcher.drawSprite(button.getX()-.6f, button.getY()-.6f,
		 	button.getWidth()*1.07f, button.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(button.getX(), button.getY(), button.getWidth(),
		 	button.getHeight(), button.region);
		Assets.font.drawText(batcher, type2,
				button.getX(), button.getY(), button.getHeight()*.5f, Font.ALIGN_CENTER);
	    // The note is wrapped to width 60, starting at x 10.
	    Assets.font.wrapText(batcher, game.getString(R.string.edit_note), 
	    		10f, 18, 2.2f, 60, Font.ALIGN_LEFT);
        batcher.endBatch();
    } 

    public void resume() {
        GL10 gl = graphics.getGL();
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The projection spans 0..80 by 0..48, so the sprite at (40, 24) with size 80 by 48 fills
        // the view.
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void pause() {
    }

    public void dispose() {
    }

    @Override
    public boolean back() {
    	// Returns to the CustomPhaseScreen given to the constructor; the OK button uses this too,
    	// and true reports the back action as handled.
    	game.setScreen(screen);
    	return true;
    }
}
