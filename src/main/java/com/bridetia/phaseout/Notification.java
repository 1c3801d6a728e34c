/*
 * Models one slide-in message bar as a state machine driven by update. It starts in FALLING at y
 * 51, moves down at 60 units per second to 45.2, and rests there for 3 seconds. It then rises back
 * to 51 and ends in COMPLETE, where update no longer moves it. changeState resets stateTime, so
 * each phase is timed from zero.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

public class Notification
{
    public static final int RISING = 1;
    public static final int REST = 2;
    public static final int FALLING = 3;
    public static final int COMPLETE = 4;
    int state;
    Rectangle bounds;
    float stateTime;
    String msg;
    float velocity = 60;
    boolean complete;
    float fontHeight = 1.8f;
    public Notification(String msg)
    {
        this.msg = msg;
        float fScale = fontHeight / Assets.font.glyphHeight;
        // Example: 10 characters with square glyphs gives 1.8 × 10 + 5 = 23 units. The centre x of
        // 23 / 2 + 0.5 = 12 puts the left edge at 0.5.
        float width = (Assets.font.glyphWidth*fScale)*msg.length()+5;
        bounds = new Rectangle(width/2+.5f,51, width, 4.5f);
        state = FALLING;
    }

    public void update(float deltaTime)
    {
        stateTime+=deltaTime;
        switch (state)
        {
            case RISING:
                bounds.set(bounds.center.x, bounds.center.y+deltaTime*velocity);
                if (bounds.center.y>=51)
                {
                    bounds.set(bounds.center.x, 51);
                    changeState(COMPLETE);
                }
            break;
            case REST:
                if(stateTime>=3)
                changeState(RISING);
            break;
            case FALLING:
            bounds.set(bounds.center.x, bounds.center.y-deltaTime*velocity);
            if (bounds.center.y<=45.2f)
            {
                bounds.set(bounds.center.x, 45.2f);
                changeState(REST);
            }
            break;
        }
    }

    public void changeState(int state)
    {
        this.state = state;
        stateTime = 0;
    }
}
