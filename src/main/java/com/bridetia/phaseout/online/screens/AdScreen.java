/*
 * Shows an overlay panel that slides up from below the screen to its center, asks the activity
 * through the handler to show an interstitial once it arrives, and slides back out when closed. A
 * call to show starts the slide-in. The first finished move sends SHOW_INTERSTITIAL and marks the
 * panel stationary. Closing by button, back, or the interstitial going away sends
 * CANCEL_INTERSTITIAL and starts the slide-out. When that ends, the panel switches to the screen
 * passed to show, if there was one, and clears isActive.
 */
package com.bridetia.phaseout.online.screens;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PhaseOutGame;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class AdScreen extends SubScreen{

    public boolean isActive;

    Vector2 touchpoint;
    Camera2D converter;
    Screen nextScreen;
    boolean closing;
    /**
     * Seconds the panel must be at rest before the close button or back can close it.
     */
    float min = 1.5f;
    float stateTime;
    boolean stationary;

    CircleButton close;

    ObjMover mover;
    Vector2 center;

    public AdScreen(Screen screen, SpriteBatcher batch){
        super(screen, batch);

        converter = new Camera2D(game.getGraphics(), PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();

        close = new CircleButton(4, 44, 2.5f, Assets.circle, Assets.circle);

        // Starts below the visible 0–48 world height, which is the panel's hidden position.
        center = new Vector2(40, -80);
        mover = new ObjMover();
    }

    @Override
    public void update(float delta) {

        if(stationary && !closing){
            // stateTime only advances once the panel is at rest, so closing is impossible while it
            // slides in. Once closing, the slide-out is left to finish.
            stateTime += delta;

            // Once the panel is at rest, the interstitial being dismissed closes the panel on its
            // own.
            if(!((PhaseOutGame)game).getAdsDelegate().isInterstitialVisible()){
                close();
            }
        }

        if(closing){
            // The code treats a false return as the slide-out having finished.
            if(!mover.update(delta)){
                if(nextScreen != null){
                    game.setScreen(nextScreen);
                    nextScreen = null;
                }
                closing = false;
                isActive = false;
            }
            // No touches are handled while the panel slides out.
            return;
        }

        List<InputEvents.TouchEvent> touches = game.getInput().getTouchEvents();
        for (int i = 0; i < touches.size(); i++) {
            InputEvents.TouchEvent event = touches.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);

            // Taps on the close button are ignored until 1.5 seconds after the panel came to rest.
            if(stateTime > min && close.isClicked(event, touchpoint)){
                Assets.playSound(Assets.click);
                close();
            }
        }
        // The stationary flag makes SHOW_INTERSTITIAL go out only once per show().
        if(!stationary && !mover.update(delta)){
            PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.SHOW_INTERSTITIAL);
            stationary = true;
        }
    }

    @Override
    public void present(float deltaTime) {
        batcher.beginBatch(Assets.buttonAtlas);
        batcher.drawSprite(center.x, center.y, 100, 80, Assets.shadow);
        batcher.drawSprite(center.x, center.y, 100, 80, Assets.shadow);
        batcher.endBatch();
    }

    public void close(){
        mover.clear();
        mover.add(center, 40, -80, 250);
        closing = true;

        PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.CANCEL_INTERSTITIAL);
    }

    public void show(){
        stateTime = 0;
        stationary = false;
        isActive = true;

        mover.clear();
        // 40,24 is the center of the 80×48 world set up in resume.
        mover.add(center, 40, 24, 250);
    }

    public void show(Screen screen){
        nextScreen = screen;
        show();
    }

    @Override
    public void resume() {
        Graphics g = game.getGraphics();
        GL10 gl = g.getGL();
        gl.glViewport(0, 0, g.getWidth(), g.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        if(mover.getObjects().size() > 0)
        {
            // Passes a large delta so a slide that was under way when the app paused is pushed on
            // in a single step.
            mover.update(10);
        }
    }

    @Override
    public boolean back() {
        // The back press is consumed in every case, but it closes the panel only after the minimum
        // time at rest.
        if(stateTime > min){
            close();
        }
        return true;
    }
}
