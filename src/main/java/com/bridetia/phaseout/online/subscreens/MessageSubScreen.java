package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PhaseOutGame;

import java.util.List;

/**
 * Message box with a title, a wrapped body and an OK button, drawn over its parent. OK and back
 * call dismiss(), which callers override to close it. The setters chain.
 */
public class MessageSubScreen extends SubScreen {
    public boolean active;
    protected Camera2D converter;
    protected Vector2 touchpoint;
    protected Button2 ok;
    String title = "";
    String body = "";
    boolean shadow;
    // The box is centred at (39, 24) like the other overlays; width and height in world units.
    float width = 50;
    float height = 30;
    float bodyPos = 30;
    float titleSize = 3.5f;
    float bodySize = 2.5f;

    public MessageSubScreen(Screen screen, SpriteBatcher batcher) {
        super(screen, batcher);
        converter = new Camera2D(game.getGraphics(), PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        touchpoint = new Vector2();
        ok = new RectButton(40, 24 - height / 2 + 5, 11.5f, 5, Assets.greenButton, Assets.greenPushed);
    }

    /** Dims the whole screen behind the box. */
    public MessageSubScreen dropShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public MessageSubScreen setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageSubScreen setBody(String body) {
        this.body = body;
        return this;
    }

    /** The y of the body's first line. */
    public MessageSubScreen setBodyPos(float bodyPos) {
        this.bodyPos = bodyPos;
        return this;
    }

    public MessageSubScreen setWidth(float width) {
        this.width = width;
        return this;
    }

    /** The buttons sit 5 units above the bottom of the box. */
    public MessageSubScreen setHeight(float height) {
        this.height = height;
        ok.set(ok.getX(), 24 - height / 2 + 5);
        return this;
    }

    public MessageSubScreen setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public MessageSubScreen setBodySize(float bodySize) {
        this.bodySize = bodySize;
        return this;
    }

    public void show() {
        active = true;
    }

    public void dismiss() {
        active = false;
    }

    @Override
    public boolean back() {
        dismiss();
        return true;
    }

    @Override
    public void update(float deltaTime) {
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            clicked(event);
        }
    }

    /** Tests one touch (touchpoint already in world units) against the buttons. */
    protected void clicked(InputEvents.TouchEvent event) {
        if (ok.isClicked(event, touchpoint)) dismiss();
    }

    @Override
    public void present(float deltaTime) {
        batcher.beginBatch(Assets.blueBox);
        if (shadow) batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0, 0, 0, .7f});
        batcher.drawSprite(39, 24, width, height, Assets.boxRegion);
        batcher.endBatch();
        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, title, 40, 24 + height / 2 - 4, titleSize, Font.ALIGN_CENTER);
        Assets.font.wrapText(batcher, body, 40, bodyPos, bodySize, width - 8, Font.ALIGN_CENTER);
        drawButtons();
        batcher.endBatch();
    }

    /** Called inside the button atlas batch. */
    protected void drawButtons() {
        Assets.drawButton(batcher, ok, "OK");
    }
}
