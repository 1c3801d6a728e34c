/*
 * Keeps a scrolling view: frustum is the visible window in content coordinates, moved by touch
 * drags and, after release, coasting under a constant opposing acceleration until it stops or hits
 * an edge. dispatch feeds touch events in, update advances the coast each frame, and checkBorders
 * clamps frustum.center between the stops after every move. present aims the GL viewport at the
 * box's screen rectangle and projects the frustum there. restore puts back the full-screen
 * viewport and a worldWidth by worldHeight projection, so box content is drawn between the two
 * calls.
 */
package com.bridetia.badlogic.gl;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

import javax.microedition.khronos.opengles.GL10;

public class ScrollBox {

	/**
	 * Size of the coasting deceleration, and the threshold update uses to end a coast.
	 */
	final float friction ;
	public float horSize, verSize;
	/**
	 * Limits for frustum.center; content starts at (0, 0) and runs right and down into negative y.
	 */
	float topStop, leftStop , rightStop, botStop ;
	public final float worldWidth, worldHeight;
	public final boolean horizontal, vertical ;
	final public Rectangle frustum ;
	/**
	 * bounds is the box in world coordinates and is used for touch hits; screen is the same box
	 * scaled to pixels for the viewport.
	 */
	final public Rectangle bounds ;
	final public Rectangle screen ;
	public Vector2 initial ;
	Vector2 velocity ;
	Vector2 accel ;
	protected Game game ;
	public Graphics graphics ;
	public boolean hasFocus, moving, atTop, atBottom, atLeft, atRight;
	/**
	 * buffer is the drag distance needed before scrolling starts; difx, dify and dTime hold the
	 * last drag step for the fling speed.
	 */
	float buffer, difx, dify, dTime ;
	
	public ScrollBox(Game game, float worldWidth, float worldHeight , boolean horizontal, boolean vertical,  float x, float y , float w, float h){
		friction = 100f ;
		this.game = game;
		this.graphics = game.getGraphics();
		this.worldWidth = worldWidth ;
		this.worldHeight = worldHeight ;
		this.bounds = new Rectangle(x , y , w , h );
		frustum = new Rectangle(0 , 0 , w, h);
		this.horizontal = horizontal ;
		this.vertical = vertical ;
		initial = new Vector2() ;
		velocity = new Vector2();
		accel = new Vector2() ;
		buffer = 0.5f ;
		float widthFactor = graphics.getWidth()/worldWidth ;
		float heightFactor = graphics.getHeight()/worldHeight ;
		screen = new Rectangle(x*widthFactor, y*heightFactor, w*widthFactor, h*heightFactor);
		// Centres the frustum so its top-left corner sits on (0, 0): for h = 100, topStop is -50.
		leftStop = w/2 ;
		topStop = -h/2 ;
		
		// Must run after the stops and the frustum exist, since both setters read them; with sizes
		// equal to the box, nothing can scroll yet.
		setHorSize(w);
		setVerSize(h);
		frustum.set(leftStop , topStop) ;
		// On an axis that does not scroll, both edge flags stay true because checkBorders never
		// touches them, which keeps update clearing that axis.
		if(vertical) atTop = true ;
		else atBottom = atTop = true ;
		if(horizontal) atLeft = true ;
		else atRight = atLeft = true ;
	}
	
	public void setVerSize(float ver){
		verSize = ver ;
		// With h 100 and verSize 300, botStop = -50 - 300 + 100 = -250, so the centre ranges from
		// -250 to -50 and the window covers y from 0 down to -300.
		botStop = topStop - verSize + frustum.height ;
	}
	
	public void setHorSize(float hor){
		horSize = hor;
		rightStop = leftStop + horSize - frustum.width ; 
	}
	
	public void update(float deltaTime){
		// Coasting pauses while a finger drags; deltaTime is capped at 0.05 so one long frame
		// cannot jump far.
		if(moving) return ;
		if( deltaTime  > 0.05f) deltaTime = 0.05f ;

		velocity.add(accel.x*deltaTime , accel.y*deltaTime);
		frustum.set(frustum.center.x + velocity.x*deltaTime , frustum.center.y + velocity.y*deltaTime) ;
		checkBorders();
		
		// accel always opposes the fling, so |accel - velocity| < friction holds only once
		// velocity has crossed to accel's sign (for accel 100, velocity between 0 and 200). The
		// coast stops there instead of reversing.
		if(velocity.x == 0 || ( atLeft || atRight) || Math.abs(accel.x - velocity.x) < friction ){
			accel.x = 0 ; velocity.x = 0 ;
		}
		if (velocity.y == 0 || ( atTop || atBottom) || Math.abs(accel.y - velocity.y) < friction ){
			accel.y = 0 ; velocity.y = 0 ;
		}
	}
	
	public void dispatch(InputEvents.TouchEvent e, Vector2 worldTouch, float deltaTime){
		switch(e.type){
		case 0 : // touch down
			// Only a press inside bounds takes focus, and it cancels any coast.
			if(OverlapTester.pointInRectangle(bounds, worldTouch)){
				hasFocus = true ;
				initial.set(worldTouch.x, worldTouch.y);
				velocity.set(0,0);
				accel.set(0,0);
			}
			break ;
		case 2 : // touch dragged
			// Scrolling starts once the finger is more than buffer from the last recorded point.
			if(hasFocus && (worldTouch.dist(initial) > buffer))
					 moving = true ;  
			break ;
		case 1 : // touch up
			hasFocus = false ;
			if(moving){
				moving = false ;
				// Fling speed is the last drag step over its frame time, negated because the
				// window moves opposite to the finger; accel is set against it.
				velocity.set(-difx/dTime, -dify/dTime);
				
				if (difx > 0) accel.x = friction;
				else if (difx < 0) accel.x = -friction ;
				
				if(dify > 0) accel.y = friction ;
				else if(dify < 0) accel.y = -friction ;
				
				dTime = 0 ; dify = 0; difx = 0 ;
				
			}
			break ;
		}
		// The window moves opposite to the finger so the content follows it. initial is reset
		// afterwards so each event applies only its own step.
		if(moving){
			dTime = deltaTime ;
			if(horizontal){
				difx = worldTouch.x - initial.x  ;
				frustum.set(frustum.center.x - difx, frustum.center.y);
			}
			if(vertical){
				dify = worldTouch.y - initial.y ;
				frustum.set(frustum.center.x, frustum.center.y - dify );
			}
			
			checkBorders();
			
			initial.set(worldTouch.x, worldTouch.y);
		}
	}
	
	public void toTop(){
		// Asks for centre 0 and lets checkBorders clamp it to the stop.
		frustum.set(frustum.center.x , 0);
		checkBorders();
	}
	public void toBottom(){
		frustum.set(frustum.center.x , -verSize);
		checkBorders();
	}
	
	public void toLeft(){
		frustum.set(0 , frustum.center.y);
		checkBorders();
	}
	
	public void toRight(){
		frustum.set(horSize , frustum.center.y);
		checkBorders();
	}
	
	public void checkBorders(){

		if(horizontal){
			if(frustum.center.x <= leftStop){
				frustum.set(leftStop , frustum.center.y);
				atLeft = true ;
			}
			else atLeft = false ;
			if(frustum.center.x >= rightStop){
				frustum.set(rightStop, frustum.center.y);
				atRight = true ;
			}
			else atRight = false ;
		}
		if(vertical){
			if(frustum.center.y <= botStop){
				frustum.set(frustum.center.x, botStop) ;
				atBottom = true ;
			}
			else atBottom = false ;
			if(frustum.center.y >= topStop){
				frustum.set(frustum.center.x , topStop);
				atTop = true ;
			}
			else atTop = false ;
		}
	}
	
	public void present(){
		GL10 gl = graphics.getGL();
		// screen is truncated to whole pixels.
		gl.glViewport((int)screen.lowerLeft.x , (int)screen.lowerLeft.y, (int)screen.width, (int)screen.height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(frustum.lowerLeft.x, frustum.lowerLeft.x + frustum.width, frustum.lowerLeft.y, frustum.lowerLeft.y + frustum.height, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	public void restore(){
		GL10 gl = graphics.getGL();
		gl.glViewport(0 , 0, graphics.getWidth() , graphics.getHeight());
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, worldWidth, 0, worldHeight , -1 , 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

}
