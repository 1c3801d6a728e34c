package com.bridetia.badlogic.math;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves Vector2s in a straight line toward a target at a speed in world units per second. The
 * mover keeps each object's own position and writes it back every update, so layout code that
 * places the object each frame does not stop the animation. On arrival the object snaps to the
 * target and leaves the list.
 */
public class ObjMover {
	static final float SPEED = 150;

	final List<Vector2> objects = new ArrayList<>();
	// Per object: position x, y, target x, y, speed.
	final List<float[]> moves = new ArrayList<>();

	public void add(Vector2 obj, Vector2 target, float speed) {
		add(obj, target.x, target.y, speed);
	}

	public void add(Vector2 obj, float x, float y) {
		add(obj, x, y, SPEED);
	}

	/**
	 * The target is copied now. An object already moving is turned toward the new target.
	 */
	public void add(Vector2 obj, float x, float y, float speed) {
		int i = objects.indexOf(obj);
		if (i == -1) {
			objects.add(obj);
			moves.add(new float[] { obj.x, obj.y, x, y, speed });
		} else {
			float[] m = moves.get(i);
			m[2] = x;
			m[3] = y;
			m[4] = speed;
		}
	}

	/**
	 * Returns true while something is still moving.
	 */
	public boolean update(float deltaTime) {
		for (int i = objects.size() - 1; i >= 0; i--) {
			float[] m = moves.get(i);
			float dx = m[2] - m[0], dy = m[3] - m[1];
			float dist = (float) Math.sqrt(dx * dx + dy * dy), step = m[4] * deltaTime;
			if (step >= dist) {
				objects.remove(i).set(m[2], m[3]);
				moves.remove(i);
			} else {
				m[0] += dx / dist * step;
				m[1] += dy / dist * step;
				objects.get(i).set(m[0], m[1]);
			}
		}
		return !objects.isEmpty();
	}

	public List<Vector2> getObjects() {
		return objects;
	}

	public void clear() {
		objects.clear();
		moves.clear();
	}
}
