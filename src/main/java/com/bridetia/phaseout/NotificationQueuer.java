/*
 * Queues notifications and shows them one at a time. Only the head of the list is updated, tested
 * for taps and drawn. The head leaves the list when it reaches COMPLETE or is tapped. The queue
 * has its own batcher and camera, so present can draw the bar over whichever screen is active.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.online.screens.LoggedInScreen;

import java.util.ArrayList;
import java.util.List;

public class NotificationQueuer {

    Graphics graphics;
    Game game;
    SpriteBatcher batcher;
    Vector2 touchpoint;
    Camera2D converter;
    List<Notification> notifications;

    public NotificationQueuer(Game game, Graphics graphics)
    {
        this.game = game;
        this.graphics = graphics;

        batcher = new SpriteBatcher(graphics,200,true);
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        notifications = new ArrayList<>();
        touchpoint = new Vector2();
    }

    public void add(Notification notification)
    {
        // The sound plays only when the queue was empty, so a burst of adds chirps once; if the
        // sound asset is null it is skipped.
        if (notifications.size()==0&&Assets.notification!=null)Assets.playSound(Assets.notification,0.4f);
        notifications.add(notification);
    }
    public void update(float deltaTime)
    {
        if (notifications.isEmpty()) return;
        Notification notification = notifications.get(0);
        notification.update(deltaTime);
       if (notification.state == Notification.COMPLETE)notifications.remove(notification);
        // The tap test reads pointer 0's current position, not the event list. It also runs on the
        // frame the head was just removed as COMPLETE.
        touchpoint.set(game.getInput().getTouchX(0),game.getInput().getTouchY(0));
        converter.touchToWorld(touchpoint);
        if (OverlapTester.pointInRectangle(notification.bounds,touchpoint))
        {
            notifications.remove(notification);
            // Tapping the bar removes it and posts the logged-in screen. The pending touch events
            // are then drained so the tap does not also reach the screen underneath.
            game.postScreen(new LoggedInScreen(game));
            // Consume pending touch events
            game.getInput().getTouchEvents();
        }

    }
    public void present()
    {
        if (notifications.isEmpty()) return;
        Notification notification = notifications.get(0);
        batcher.beginBatch(Assets.buttonAtlas);
        batcher.drawSprite(notification.bounds,Assets.bar);
        // The message is drawn centred on the bar in grey (0.4, 0.4, 0.4) at the notification's
        // own font height.
        Assets.font.drawText(batcher,notification.msg,notification.bounds.center.x,notification.bounds.center.y,notification.fontHeight, 0.4f,.4f,.4f,1,Font.ALIGN_CENTER);
        batcher.endBatch();
    }


}
