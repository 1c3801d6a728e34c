/*
 * Queues sprites into a plain float array and draws them at endBatch. beginBatch binds the texture
 * and resets the counters, each drawSprite appends one quad of four vertices, and endBatch copies
 * the floats into a direct buffer, points GL's vertex, color and texture-coordinate arrays into it
 * with one shared stride, and draws indexed triangles. The GL comes from Graphics at endBatch
 * time, so batches are drawn on the renderer's side. At most maxSprites sprites may be queued
 * between beginBatch and endBatch.
 */
package com.bridetia.badlogic.gl;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Queues sprites as quads and draws them in one call with the texture given to beginBatch (the
 * regions' own textures only gave their coordinates). Each vertex is x, y, [r, g, b, a,] u, v.
 * The constructors make no GL calls.
 */
public class SpriteBatcher {
	public final boolean hasColor;
	final Graphics graphics;
	final int vertexSize;
	final float[] verticesBuffer;
	final FloatBuffer vertices;
	final ShortBuffer indices;
	int bufferIndex;
	int numSprites;

	public SpriteBatcher(Graphics graphics, int maxSprites) {
		this(graphics, maxSprites, false);
	}

	public SpriteBatcher(Graphics graphics, int maxSprites, boolean hasColor) {
		this.graphics = graphics;
		this.hasColor = hasColor;
		// Floats per vertex: x, y, r, g, b, a, u, v with color, or x, y, u, v without.
		vertexSize = hasColor ? 8 : 4;
		// Four vertices per sprite; for example 100 sprites with color take 100 * 4 * 8 = 3200
		// floats.
		verticesBuffer = new float[maxSprites * 4 * vertexSize];
		// GL reads vertex data from a direct buffer in native byte order, four bytes per float.
		vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Six indices per sprite (two triangles), two bytes per short.
		indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		// The quad whose first vertex is j becomes triangles (j, j+1, j+2) and (j+2, j+3, j); the
		// second sprite, j = 4, gives 4, 5, 6, 6, 7, 4. The table is built once and serves every
		// batch.
		for (int j = 0; j < maxSprites * 4; j += 4)
			indices.put(new short[] { (short) j, (short) (j + 1), (short) (j + 2), (short) (j + 2), (short) (j + 3), (short) j });
		// Sets the limit to the indices written and the position back to 0.
		indices.flip();
	}

	public void beginBatch(Texture texture) {
		texture.bind();
		// The bound texture stays bound until endBatch draws, so binding another texture in
		// between changes what the batch draws with.
		clear();
	}

	/** Drops the queued sprites without drawing them. */
	public void clear() {
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch() {
		GL10 gl = graphics.getGL();
		int stride = vertexSize * 4;
		vertices.clear();
		// Only the bufferIndex floats written this batch are copied.
		vertices.put(verticesBuffer, 0, bufferIndex);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// All three pointers share one buffer and differ only in start offset: x, y at 0, color at
		// 2, u, v at vertexSize - 2 (2 without color, 6 with). The stride is in bytes, 32 with
		// color and 16 without.
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, stride, vertices);
		if (hasColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			vertices.position(2);
			gl.glColorPointer(4, GL10.GL_FLOAT, stride, vertices);
		}
		vertices.position(vertexSize - 2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride, vertices);
		indices.position(0);
		// Six indices per queued sprite; the unused tail of the index table is not drawn.
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
		// Switching the client states off again keeps later GL drawing from reading these arrays.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (hasColor)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	/** (x, y) is the centre; a negative width or height mirrors the region. */
	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		drawSprite(x, y, width, height, 0, region, 1, 1, 1, 1);
	}

	public void drawSprite(float x, float y, float width, float height, TextureRegion region, float[] rgba) {
		drawSprite(x, y, width, height, 0, region, rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	public void drawSprite(float x, float y, float width, float height, TextureRegion region, float R, float G, float B, float A) {
		drawSprite(x, y, width, height, 0, region, R, G, B, A);
	}

	/** angle in degrees, counter-clockwise about the centre */
	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region) {
		drawSprite(x, y, width, height, angle, region, 1, 1, 1, 1);
	}

	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region, float[] rgba) {
		drawSprite(x, y, width, height, angle, region, rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	public void drawSprite(Rectangle bounds, TextureRegion region) {
		drawSprite(bounds.center.x, bounds.center.y, bounds.width, bounds.height, 0, region, 1, 1, 1, 1);
	}

	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region,
			float R, float G, float B, float A) {
		float rad = angle * Vector2.TO_RADIANS;
		// the half width and half height turned by the angle
		float ax = width / 2 * (float) Math.cos(rad), ay = width / 2 * (float) Math.sin(rad);
		float bx = -height / 2 * (float) Math.sin(rad), by = height / 2 * (float) Math.cos(rad);
		// corners from the lower left, counter-clockwise; v grows downward in the bitmap
		vertex(x - ax - bx, y - ay - by, region.u1, region.v2, R, G, B, A);
		vertex(x + ax - bx, y + ay - by, region.u2, region.v2, R, G, B, A);
		vertex(x + ax + bx, y + ay + by, region.u2, region.v1, R, G, B, A);
		vertex(x - ax + bx, y - ay + by, region.u1, region.v1, R, G, B, A);
		// endBatch uses this count to size the draw call.
		numSprites++;
	}

	void vertex(float x, float y, float u, float v, float R, float G, float B, float A) {
		verticesBuffer[bufferIndex++] = x;
		verticesBuffer[bufferIndex++] = y;
		// Without color the R, G, B, A arguments are dropped and the vertex is four floats.
		if (hasColor) {
			verticesBuffer[bufferIndex++] = R;
			verticesBuffer[bufferIndex++] = G;
			verticesBuffer[bufferIndex++] = B;
			verticesBuffer[bufferIndex++] = A;
		}
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}
