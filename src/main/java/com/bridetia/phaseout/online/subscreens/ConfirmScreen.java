/*
 * Turns the inherited one-button box into a two-choice box. OK moves left to x 30, and a blue
 * cancel button joins it at x 50 on the same row, labelled YES and NO by default. Taps reach
 * clicked through the parent's update. The setters are overridden to return ConfirmScreen, so a
 * chain can mix inherited setters with setCancelLabel and sizeCancelButton.
 */
package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;

/**
 * Message box asking a question: the left button calls confirm(), the right one (and back) calls
 * cancel(). Callers override both. The setters chain and return ConfirmScreen.
 */
public class ConfirmScreen extends MessageSubScreen {
    protected RectButton cancelButton;
    protected String confirmLabel = "YES";
    String cancelLabel = "NO";

    public ConfirmScreen(Screen screen, SpriteBatcher batcher) {
        super(screen, batcher);
        // Keeps the y the parent derived from the height (14 for the default height of 30) and
        // only shifts x.
        ok.set(30, ok.getY());
        cancelButton = new RectButton(50, ok.getY(), 11.5f, 5, Assets.blueButton, Assets.bluePushed);
    }

    public void confirm() {
        dismiss();
    }

    public void cancel() {
        dismiss();
    }

    public ConfirmScreen setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
        return this;
    }

    public ConfirmScreen sizeCancelButton(float width, float height) {
        cancelButton.setDimensions(width, height);
        return this;
    }

    @Override
    public ConfirmScreen dropShadow(boolean shadow) {
        super.dropShadow(shadow);
        return this;
    }

    @Override
    public ConfirmScreen setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public ConfirmScreen setBody(String body) {
        super.setBody(body);
        return this;
    }

    @Override
    public ConfirmScreen setBodyPos(float bodyPos) {
        super.setBodyPos(bodyPos);
        return this;
    }

    @Override
    public ConfirmScreen setWidth(float width) {
        super.setWidth(width);
        return this;
    }

    @Override
    public ConfirmScreen setHeight(float height) {
        super.setHeight(height);
        // The parent moved only OK, so this puts cancel back on OK's row, which means it has to
        // run after super.
        cancelButton.set(cancelButton.getX(), ok.getY());
        return this;
    }

    @Override
    public boolean back() {
        // Back counts as the right-hand choice, not as a plain dismiss.
        cancel();
        return true;
    }

    @Override
    protected void clicked(InputEvents.TouchEvent event) {
        // OK is tested first, so one touch never calls both confirm and cancel.
        if (ok.isClicked(event, touchpoint)) confirm();
        else if (cancelButton.isClicked(event, touchpoint)) cancel();
    }

    @Override
    protected void drawButtons() {
        Assets.drawButton(batcher, ok, confirmLabel);
        Assets.drawButton(batcher, cancelButton, cancelLabel);
    }
}
