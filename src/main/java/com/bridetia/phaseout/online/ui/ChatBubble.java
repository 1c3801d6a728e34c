/*
 * Sizes and draws one chat message as a colored speech bubble. setText lays the text out once
 * through the font to fix the bubble's width and height in bounds. The owner then positions bounds
 * and sets right, and calls draw each frame to paint the outline, tail, fill, overlay and text
 * around bounds' center.
 */
package com.bridetia.phaseout.online.ui;

import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.phaseout.Assets;

public class ChatBubble {

	public String name;
	public String msg;
	public Rectangle bounds;
	
	public String text;
	public float[] color, color2;
	final float maxW = 60f, minH = 8f;
	float ratio;
	
	boolean right;
	
	public ChatBubble(){
		bounds = new Rectangle(0, 0, 0, 0);
		ratio = (float) Assets.font.glyphWidth / (float) Assets.font.glyphHeight;
		color = new float[]{1,1,1,1};
		color2 = new float[]{1,1,1,1};
	}
	
	public void setColor(float[] colorA, float[] colorB){
		color = colorA; color2 = colorB;
	}
	
	public void setText(SpriteBatcher batcher, String name, String text){
		this.name = name;
		msg = text;
		setText(batcher, name + ": " + text);
	}
	
	public void setText(SpriteBatcher batcher, String text){
		this.text = text;
		// Lays the text out at the origin with a wrap width of maxW - 6. A negative result is
		// taken as the depth the wrapped lines reach, so the bubble gets full width and height
		// -right + minH - 1 (for -6 that is 13); otherwise it is one line at minH.
		float right = Assets.font.wrapText(batcher, text, 0f, 0f, 2f, maxW - 6f,Font.ALIGN_LEFT);
		
		if(right < 0f){
			bounds.setDimensions(maxW, -right + minH - 1f);
		}
		else{
			// Single-line width is two units per character scaled by glyph width over height, plus
			// 6 padding; e.g. 10 characters at ratio 1 give 26.
			bounds.setDimensions(((text.length()*2) * ratio) + 6f, minH);
		}
		batcher.clear();
	}
	
	public void draw(SpriteBatcher batcher){
		
		batcher.drawSprite(bounds.center.x, bounds.center.y, bounds.width + 0.8f, bounds.height +0.8f, Assets.whiteBubble, new float[]{color2[0]*0.6f, color2[1]*0.6f, color2[2]*0.6f, color2[3]});
		float x, s;
		if(right){
			// The tail sits 6.75/16 of the width from center toward the bubble's side, on the
			// bottom edge; a negative size mirrors it for left bubbles.
			x = bounds.center.x + (bounds.width*6.75f/16f);
			s = 1f;
		}
		else{
			x = bounds.center.x - (bounds.width*6.75f/16f);
			s = -1f;
		}
		batcher.drawSprite(x, bounds.center.y - (bounds.height/2f), 2.7f*s, 2.7f, Assets.triangle, new float[]{color[0]*0.7f, color[1]*0.7f, color[2]*0.7f, color[3]});
		
		batcher.drawSprite(bounds.center.x, bounds.center.y, bounds.width, bounds.height, Assets.whiteBubble, color);
		batcher.drawSprite(bounds.center.x, bounds.center.y, bounds.width, bounds.height, Assets.bubble, new float[]{color[0], color[1], color[2], 0.3f});
		Assets.font.wrapText(batcher, text, bounds.lowerLeft.x + 3f, bounds.lowerLeft.y + bounds.height - 3.5f, 2f, bounds.width - 4f, Font.ALIGN_LEFT);
	}
}
