package com.bridetia.badlogic.framework;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the GL view's touches (UI thread) for the screens to read on the game's side.
 */
public class InputEvents implements View.OnTouchListener {

	public static class TouchEvent {
		/** 0 = down, 1 = up, 2 = dragged */
		public int type;
		/** view pixels, origin at the top left */
		public int x, y;
	}

	final List<TouchEvent> pending = new ArrayList<>();
	int touchX = -1, touchY = -1;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TouchEvent e = new TouchEvent();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: e.type = 0; break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: e.type = 1; break;
			case MotionEvent.ACTION_MOVE: e.type = 2; break;
			default: return true;
		}
		e.x = (int) event.getX();
		e.y = (int) event.getY();
		synchronized (this) {
			pending.add(e);
			// the position is only reported while the pointer is down
			touchX = e.type == 1 ? -1 : e.x;
			touchY = e.type == 1 ? -1 : e.y;
		}
		return true;
	}

	/**
	 * The events since the last call, in a new list each time: callers may change screens while
	 * going through it.
	 */
	public synchronized List<TouchEvent> getTouchEvents() {
		List<TouchEvent> events = new ArrayList<>(pending);
		pending.clear();
		return events;
	}

	public synchronized int getTouchX(int pointer) {
		return touchX;
	}

	public synchronized int getTouchY(int pointer) {
		return touchY;
	}
}
