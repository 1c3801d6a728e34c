/*
 * Cuts a texture sheet into a grid of 96 glyph regions and draws strings with them through a
 * SpriteBatcher. A character maps to glyph index char minus startChar. drawCharacter resolves that
 * index, draws backslash, backtick, pipe and underscore from other glyphs, and tells the caller
 * whether to advance. The leftText, centerText and rightText families upper-case the text and lay
 * glyphs out one scaled cell apart, rotating each offset when a rotation is given. drawText picks
 * among them by alignment, and wrapText splits text into lines on spaces and feeds each line to
 * drawText.
 */
package com.bridetia.badlogic.gl;

import com.bridetia.badlogic.math.Vector2;

public class Font {
	public static final int ALIGN_LEFT = 1 , ALIGN_RIGHT = 2 , ALIGN_CENTER = 3 ;
	
	public final Texture texture ;
	public final int bufferX , bufferY ;
	/**
	 * Filled row by row in the constructor; glyphs[i] shows character startChar + i.
	 */
	public final TextureRegion[] glyphs = new TextureRegion[96];
	public final int glyphWidth, glyphHeight;
	/**
	 * Character code shown by glyphs[0]; callers subtract it from a character to get the index
	 * drawCharacter expects.
	 */
	public int startChar ;
	/**
	 * Built by setUnder from the dash glyph and drawn in place of index 95 - startChar.
	 */
	public TextureRegion underScore ;
	
	/**
	 * Walks the sheet left to right from (offsetX, offsetY), one cell per glyph, and wraps to the
	 * next row once x reaches offsetX + glyphsPerRow * glyphWidth. Each region is inset by half
	 * the buffer on the left and top and shrunk by the full buffer, so a 16-wide cell with bufferX
	 * 2 gives a 14-wide region starting 1 pixel in. All 96 regions are cut whatever the sheet
	 * size.
	 */
	public Font(Texture texture, int offsetX, int offsetY, int bufferX, int bufferY, int glyphsPerRow,
			int glyphWidth, int glyphHeight ) {
		this.texture = texture;
		this.bufferX = bufferX ;
		this.bufferY = bufferY ;
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		int x = offsetX + bufferX/2 ;
		int y = offsetY + bufferY/2 ;
		int endX = offsetX + glyphsPerRow * glyphWidth;
		for (int i = 0; i < 96; i++) {
			glyphs[i] = new TextureRegion(texture, x, y, glyphWidth - bufferX, glyphHeight - bufferY);
			x += glyphWidth;
			if (x >= endX) {
				x = offsetX + bufferX/2 ;
				y += glyphHeight;
			}
		}
		// The default first character is the space; the constructors taking startChar overwrite
		// this afterwards and call setUnder again.
		startChar = 32 ;
		setUnder();
	} 
	
	public Font(Texture texture, int offsetX, int offsetY, int glyphsPerRow,
			int glyphWidth, int glyphHeight ) {
		this(texture,offsetX, offsetY, 0 , 0 , glyphsPerRow, glyphWidth, glyphHeight);
	} 
	
	public Font(Texture texture, int offsetX, int offsetY, int glyphsPerRow,
			int glyphWidth, int glyphHeight, int startChar){
		this(texture,offsetX, offsetY, 0 , 0 , glyphsPerRow, glyphWidth, glyphHeight);
		this.startChar = startChar ;
		// The delegated constructor already ran setUnder with startChar 32, so this call rebuilds
		// the underscore for the real start; if it returns early, the region from the first call
		// is kept.
		setUnder();
	}
	
	public Font(Texture texture, int offsetX, int offsetY, int bufferX, int bufferY, int glyphsPerRow,
			int glyphWidth, int glyphHeight, int startChar ) {
		this(texture,offsetX, offsetY, bufferX, bufferY, glyphsPerRow, glyphWidth, glyphHeight);
		this.startChar = startChar ;
		// Rebuilds the underscore now that startChar is final, as in the constructor above.
		setUnder();
	} 
	
	public void setUnder(){
		// A sheet that starts after '-' has no dash to draw the underscore from
		if(startChar > 45) return;
		// 45 - startChar is the index of '-'. Its u1/v1 texture coordinates are turned back into
		// pixels to cut a second region offset by 1.38 glyph heights in y, passed with a negative
		// height.
		TextureRegion regionBase = glyphs[45-startChar];
		float x = texture.width*regionBase.u1 ;
		float y = texture.height*regionBase.v1;
		underScore = new TextureRegion(texture , x , y+1.38f*glyphHeight , glyphWidth-bufferX, -glyphHeight+bufferY);
	}
	
	public boolean drawCharacter(SpriteBatcher batcher, int c, float x, float y, float width, float height, float R, float G, float B, float A) {
		return drawCharacter(batcher, c, x, y, width, height, 0, R, G, B, A);
	}

	/**
	 * c is a glyph index, not a character code. Width and height are the full cell; the sheet
	 * buffers are scaled by height / glyphHeight and subtracted, so with bufferX 2, glyphHeight 20
	 * and height 40 the sprite is 4 units narrower than width. Returns false only for an
	 * out-of-range index that is not one of the four substituted characters, so callers skip
	 * advancing; a space returns true without drawing.
	 */
	public boolean drawCharacter(SpriteBatcher batcher, int c, float x, float y, float width, float height,
								 float rotation, float R, float G, float B, float A) {
		float wBuffer = bufferX*(height/glyphHeight) ;
		float hBuffer = bufferY*(height/glyphHeight) ;
		if (c < 0 || c > glyphs.length - 1) {
			// Backslash, backtick, underscore and pipe are accepted even outside the array because
			// they are drawn from other glyphs below.
			if (c != 92 - startChar && c != 96 - startChar && c != 95 - startChar && c != 124 - startChar)
				return false;
		}
		if(c == 32 - startChar) return true;
		else if (c == 92 - startChar) {
			// Backslash is the '/' glyph drawn with a negative width, mirroring it.
			TextureRegion regionBase = glyphs[47 - startChar];
			// A color array is passed only when the batcher takes per-sprite color; otherwise R,
			// G, B and A are ignored.
			if(batcher.hasColor) batcher.drawSprite(x, y, -(width - wBuffer), (height - hBuffer), rotation, regionBase, new float[]{R, G, B, A});
			else batcher.drawSprite(x, y, -(width - wBuffer), (height - hBuffer), rotation, regionBase);
		}  else if (c == 96 - startChar) {
			// Backtick is the apostrophe glyph with 18 added to the rotation.
			TextureRegion regionBase = glyphs[39 - startChar];		
			if(batcher.hasColor) batcher.drawSprite(x, y, (width - wBuffer), (height - hBuffer), rotation + 18, regionBase, new float[]{R, G, B, A});
			else batcher.drawSprite(x, y, (width - wBuffer), (height - hBuffer), rotation + 18, regionBase);
		} else if (c == 124 - startChar) {
			// Pipe is the '/' glyph with 29 added to the rotation.
			TextureRegion regionBase = glyphs[47 - startChar];
			if(batcher.hasColor) batcher.drawSprite(x, y, (width - wBuffer), (height - hBuffer), rotation + 29, regionBase, new float[]{R, G, B, A});
			else batcher.drawSprite(x, y, (width - wBuffer), (height - hBuffer), rotation + 29, regionBase);
		} else {
			// Every out-of-range index was rejected or handled above, so glyphs[c] is in range
			// here.
			TextureRegion regionBase = (c == 95 - startChar)? underScore : glyphs[c];
			if(batcher.hasColor) batcher.drawSprite(x, y, width - wBuffer, (height - hBuffer), rotation, regionBase, new float[]{R, G, B, A});
			else batcher.drawSprite(x, y, width - wBuffer, (height - hBuffer), rotation, regionBase);
		}

		return true;
	}
	
	/**
	 * Keeps the first numberOfCharacters characters and appends a zero character, which the text
	 * routines draw as three dots in one cell. For example, ("HELLO WORLD", 5) gives "HELLO" plus
	 * the marker, six characters in all; strings within the limit come back unchanged.
	 */
	public static String ellipsizeText(String text, int numberOfCharacters){
		if (text.length() > numberOfCharacters){
			StringBuilder sb = new StringBuilder(text.substring(0, numberOfCharacters));
			sb.append((char) 0);
			text = sb.toString();
		}
		return text;
	}
	
	/**
	 * Returns the height at which the text, with each character scaled in proportion to the sheet
	 * cell, spans width exactly, capped at maxHeight. With 16x20 cells, 10 characters and width
	 * 80, each character gets 8 units, so the height is 20 * 8 / 16 = 10. An empty string divides
	 * by zero to infinity and so returns maxHeight when width is positive.
	 */
	public float fitHeight(String text, float width, float maxHeight){
		float textFitHeight = glyphHeight*(width/text.length()/glyphWidth);
		if(textFitHeight > maxHeight) textFitHeight = maxHeight;
		return textFitHeight;
	}
	
	public void drawText(SpriteBatcher batcher, String text, float x, float y, float height, float rotation, int align){
		drawText(batcher, text, x , y, height, rotation, 1, 1, 1 , 1, align);
	}
	
	/**
	 * Unrotated; the 1, 1, 1, 1 are R, G, B and A, so the text is drawn white.
	 */
	public void drawText(SpriteBatcher batcher, String text, float x, float y, float height, int align){
		drawText(batcher, text, x , y, height, 1, 1, 1 , 1,  align);
	}
	
	/**
	 * Any align value other than the three constants draws nothing.
	 */
	public void drawText(SpriteBatcher batcher, String text, float x, float y, float height, float R, float G, float B, float A,  int align){
		switch(align){
		case ALIGN_LEFT : leftText(batcher, text, x, y, height, R, G, B, A); break;
		case ALIGN_RIGHT : rightText(batcher, text, x, y, height, R, G, B, A); break;
		case ALIGN_CENTER : centerText(batcher, text, x, y, height, R, G, B, A); break;
		default: ;
		}
	}
	
	public void drawText(SpriteBatcher batcher, String text, float x, float y, float height, float rotation, float R, float G, float B, float A, int align){
		switch(align){
		case ALIGN_LEFT : leftText(batcher, text, x, y, height, rotation, R, G, B, A); break;
		case ALIGN_RIGHT : rightText(batcher, text, x, y, height,rotation, R, G, B, A); break;
		case ALIGN_CENTER : centerText(batcher, text, x, y, height, rotation, R, G, B, A); break;
		default: ;
		}
	}
	
	/**
	 * Gives each character one cell of width charWidth and places the cells symmetrically about x:
	 * for 4 characters of width 10, startX is x - 15 and glyphs go at x - 15, x - 5, x + 5 and x +
	 * 15. The centring counts the full length, so rejected characters still count there but take
	 * no space.
	 */
	public void centerText(SpriteBatcher batcher, String text, float x, float y, float height, float R, float G, float B, float A) {
		// Lower-case letters are drawn with the upper-case glyphs.
		text = text.toUpperCase();
		float charHeight = height ;
		float charWidth = glyphWidth * (charHeight / glyphHeight);
		int len = text.length();
		float startX = x + (charWidth/2 - len * charWidth  / 2);
		
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i) ;
			// a zero character is drawn as an ellipsis
			if(c - startChar == 0 - startChar){
				// The dots sit 0.3 cells apart, starting 0.3 cells before the slot. base ends 0.6
				// cells past startX, and the extra 0.4 makes the ellipsis advance exactly one
				// cell, like any other character.
				float base = startX - charWidth*.3f;
				for(int j = 0; j < 3 ; j++){
					drawCharacter(batcher, 46 - startChar, base, y, charWidth, charHeight, R, G, B , A);
					base += charWidth*.3f;
				}
				startX = base + charWidth*.4f;
			}
			else{
				if (drawCharacter(batcher, c - startChar, startX, y, charWidth, charHeight, R, G, B , A)) {
					startX += charWidth;
				}
			}
		}
	}
	
	/**
	 * Lays the line out along an axis through (x, y). startX is a distance along the baseline from
	 * the origin; each position is rotated by COS and SIN and then translated, and the glyph gets
	 * the same rotation. When the cosine is 0 and the sine 1, an offset d lands at (x, y + d).
	 */
	public void centerText(SpriteBatcher batcher, String text, float x, float y, float height, float rotation, float R, float G, float B, float A) {
		text = text.toUpperCase();
		double radRotation = Vector2.TO_RADIANS * rotation ;
		float COS = (float) Math.cos(radRotation) ;
		float SIN = (float) Math.sin(radRotation) ;
		float charHeight = height ;
		float charWidth = glyphWidth * (charHeight / glyphHeight);
			
		int len = text.length();
		
		float startX =  charWidth/2 - len * charWidth  / 2;
		
		// text at orgin, will be translated and rotated later
		for (int i = 0; i < len; i++) {
			
			float xAtZero = startX * COS ;
			float yAtZero = startX * SIN ;
			
			float newX = xAtZero + x ;
			float newY = yAtZero + y ;
			
			char c = text.charAt(i) ;
			if(c - startChar == 0 - startChar){
				// Each dot's offset is rotated separately, so the dots follow the tilted baseline.
				float base = startX - charWidth*.3f;
				for(int j = 0; j < 3 ; j++){
					xAtZero = base * COS ;
					yAtZero = base * SIN ;
					newX = xAtZero + x ;
					newY = yAtZero + y ;
					drawCharacter(batcher, 46 - startChar, newX, newY, charWidth, charHeight, rotation, R, G, B, A);
					base += charWidth*.3f;
				}
				startX = base + charWidth*.4f;
			}
			else{
				if (drawCharacter(batcher, c - startChar, newX, newY, charWidth, charHeight, rotation, R, G, B , A)) {
					startX += charWidth ;
				}
			}
			
		}
	}
	
	/**
	 * The first character is drawn at x and each accepted one moves the next one cell right;
	 * rejected characters take no space.
	 */
	public void leftText(SpriteBatcher batcher, String text, float x, float y, float height, float R, float G, float B, float A) {
		text = text.toUpperCase();
		float charHeight = height ;
		float charWidth = glyphWidth * (charHeight / glyphHeight);
		
		int len = text.length();
		float startX = x ;
		
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i) ;
			if(c - startChar == 0 - startChar){
				float base = startX - charWidth*.3f;
				for(int j = 0; j < 3 ; j++){
					drawCharacter(batcher, 46 - startChar, base, y, charWidth, charHeight, R, G, B , A);
					base += charWidth*.3f;
				}
				startX = base + charWidth*.4f;
			}
			else{
				if (drawCharacter(batcher, c - startChar, startX, y, charWidth, charHeight, R, G, B , A)) {
					startX += charWidth;
				}
			}
		}
	}
	
	/**
	 * Same layout rotated about (x, y), where the first character sits.
	 */
	public void leftText(SpriteBatcher batcher, String text, float x, float y, float height, float rotation, float R, float G, float B, float A) {
		text = text.toUpperCase();
		double radRotation = Vector2.TO_RADIANS * rotation ;
		float COS = (float) Math.cos(radRotation) ;
		float SIN = (float) Math.sin(radRotation) ;
		float charHeight = height ;
		float charWidth = glyphWidth * (charHeight / glyphHeight);
		
		int len = text.length();
		
		float startX =  0;
		
		// text at orgin, will be translated and rotated later
		for (int i = 0; i < len; i++) {
			
			float xAtZero = startX * COS ;
			float yAtZero = startX * SIN ;
			
			float newX = xAtZero + x ;
			float newY = yAtZero + y ;
			
			char c = text.charAt(i) ;
			if(c - startChar == 0 - startChar){
				float base = startX - charWidth*.3f;
				for(int j = 0; j < 3 ; j++){
					xAtZero = base * COS ;
					yAtZero = base * SIN ;
					newX = xAtZero + x ;
					newY = yAtZero + y ;
					drawCharacter(batcher, 46 - startChar, newX, newY, charWidth, charHeight, rotation, R, G, B, A);
					base += charWidth*.3f;
				}
				startX = base + charWidth*.4f;
			}
			else{
				if (drawCharacter(batcher, c - startChar, newX, newY, charWidth, charHeight, rotation, R, G, B , A)) {
					startX += charWidth ;
				}
			}
			
		}
	}
	
	public void rightText(SpriteBatcher batcher, String text, float x, float y, float height, float R, float G, float B, float A) {
		text = text.toUpperCase();
		float charHeight = height ;
		float charWidth = glyphWidth * (charHeight / glyphHeight);
		int len = text.length();
		// Starts len - 1 cells left of x so the last cell lands on x: 3 characters of width 10 go
		// at x - 20, x - 10 and x.
		float startX = x + (charWidth - len * charWidth);
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i) ;
			if(c - startChar == 0 - startChar){
				float base = startX - charWidth*.3f;
				for(int j = 0; j < 3 ; j++){
					drawCharacter(batcher, 46 - startChar, base, y, charWidth, charHeight, R, G, B , A);
					base += charWidth*.3f;
				}
				startX = base + charWidth*.4f;
			}
			else{
				if (drawCharacter(batcher, c - startChar, startX, y, charWidth, charHeight, R, G, B , A)) {
					startX += charWidth;
				}
			}
	
		}
	}
	
	/**
	 * Rotated form: the last character sits on (x, y) and earlier ones run back along the rotated
	 * baseline.
	 */
	public void rightText(SpriteBatcher batcher, String text, float x, float y, float height, float rotation, float R, float G, float B, float A) {
		text = text.toUpperCase();
		double radRotation = Vector2.TO_RADIANS * rotation ;
		float COS = (float) Math.cos(radRotation) ;
		float SIN = (float) Math.sin(radRotation) ;
		float charHeight = height ;
		float charWidth = glyphWidth * (charHeight / glyphHeight);
			
		int len = text.length();
		
		float startX =  charWidth - len * charWidth;
		
		// text at orgin, will be translated and rotated later
		for (int i = 0; i < len; i++) {
			
			float xAtZero = startX * COS ;
			float yAtZero = startX * SIN ;
			
			float newX = xAtZero + x ;
			float newY = yAtZero + y ;
			
			char c = text.charAt(i) ;
			if(c - startChar == 0 - startChar){
				float base = startX - charWidth*.3f;
				for(int j = 0; j < 3 ; j++){
					xAtZero = base * COS ;
					yAtZero = base * SIN ;
					newX = xAtZero + x ;
					newY = yAtZero + y ;
					drawCharacter(batcher, 46 - startChar, newX, newY, charWidth, charHeight, rotation, R, G, B, A);
					base += charWidth*.3f;
				}
				startX = base + charWidth*.4f;
			}
			else{
				if (drawCharacter(batcher, c - startChar, newX, newY, charWidth, charHeight, rotation, R, G, B , A)) {
					startX += charWidth ;
				}
			}
			
		}
	}

	public float wrapText(SpriteBatcher batcher, String text, float x, float y, float charHeight, float maxwidth, int ALIGN){
		return wrapText(batcher, text, x, y , charHeight, maxwidth, 0, 1, 1, 1, 1, ALIGN);
	}
	
	public float wrapText(SpriteBatcher batcher, String text, float x, float y, float charHeight,
						 float maxwidth, float R, float G, float B, float A, int ALIGN){
		return wrapText(batcher, text, x, y , charHeight, maxwidth, 0, R, G, B, A, ALIGN);
	}
	
	
	public float wrapText(SpriteBatcher batcher, String text, float x, float y, float charHeight,
						  float maxwidth, float rotDeg, int ALIGN){
		return wrapText(batcher, text, x, y , charHeight, maxwidth, rotDeg, 1, 1, 1, 1 , ALIGN);
	}
	
	/**
	 * Breaks the upper-cased text into lines of at most maxCharsInLine characters, breaking at
	 * spaces where possible. Each line is drawn with drawText at a vertical offset that drops 1.3
	 * character heights per line. The offset (0, lineInitY) is rotated by rotDeg, so lines stack
	 * perpendicular to a rotated baseline.
	 */
	public float wrapText(SpriteBatcher batcher, String text, float x, float y, float charHeight,
						  float maxwidth, float rotDeg, float R, float G, float B, float A, int ALIGN){
		text = text.toUpperCase();
		double radRotation = Vector2.TO_RADIANS * rotDeg ; 
		float COS = (float) Math.cos(radRotation) ; 
		float SIN = (float) Math.sin(radRotation) ; 
		
		float charWidth = glyphWidth * (charHeight / glyphHeight);
		float lineInitY   = 0 ;
		// Lines are drawn at charHeight minus the scaled vertical buffer.
		float hBuffer = bufferY*(charHeight/glyphHeight) ;
		
		int len = text.length();
		// Line width in cells, rounded: maxwidth 95 with charWidth 10 allows 10 characters.
		int maxCharsInLine = Math.round(maxwidth/charWidth);
		boolean done = false ;
	

		int lineStart = 0;
		int endChar = 0 ;
		int space = 0 ;
		
		while(!done){
			
			float posX = 0 ;
			float posY = lineInitY ;
			
			// the rest of the text fits on one line
			if(len  - lineStart <= maxCharsInLine){
				posX = -posY*SIN + x ;
				posY =  posY*COS + y ;
				drawText(batcher, text.substring(lineStart, len),  posX , posY, charHeight-hBuffer, rotDeg, R, G, B, A, ALIGN);
				// Still stepped down here so the return value lands on this last line.
				lineInitY -= charHeight*1.3f ;
				break ;
			}
			
			from : while(true){
				// Walks endChar from space to space while space trails one step behind. When a
				// step overshoots the limit, endChar falls back to the previous space; when no
				// space is left, it stays on the last one found. Tracing "AAA BBB CCC" with limit
				// 5, endChar goes to 3 and then 7, which is over, so the first line ends at 3 as
				// "AAA".
				if(endChar - lineStart > maxCharsInLine){
					endChar = space ;
					break;
				}

				int s = text.indexOf(' ', endChar+1);
				if (s == -1)  break from;
				

		        space = endChar;
		        endChar = s;
		    }
			
			
			// in case its a really long, unspaced word
			if(lineStart == endChar) endChar = lineStart + maxCharsInLine;
			
			// For "ABCDEFGHIJ K" with limit 5, the only space is past the limit, so endChar falls
			// back to lineStart and the word is cut into a 5-character line.
			String line = text.substring(lineStart, endChar);
			// space keeps the break position for the skip test below.
			space = endChar ;
			
			// Rotates the line's drop so it stays perpendicular to the text direction.
			posX = -posY*SIN + x ;
			posY =  posY*COS + y ;
			drawText(batcher, line, posX, posY, charHeight - hBuffer , rotDeg, R, G, B, A, ALIGN);


			// skip the space that ended the line
			if(text.charAt(space) == ' ') endChar = space + 1 ;
			else endChar = space ;

			// Stops when the break reached the end or only a trailing space is left; otherwise the
			// next line starts right after the consumed space.
			if(endChar >= text.length() || (endChar == text.length()-1 && text.charAt(endChar) == ' ')) done=true;
			
			// move down to the next line
			lineInitY -= charHeight*1.3f ;

            lineStart = endChar ;
			
		}
		
		// Undoes the last step down, so the result is the offset of the last drawn line, not the
		// next one: three lines with charHeight 10 leave lineInitY at -39 and return -26.
		return (lineInitY + charHeight*1.3f);
	}
	
}
