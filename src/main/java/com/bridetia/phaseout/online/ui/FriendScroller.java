/*
 * Shows a vertically scrolling list of friends, given as JSON objects, split into alphabetical
 * sections, optionally filtered by a search string, with a picture beside each name. initialize
 * sorts the list, inserts 27 divider rows into it and works out each divider's index and y
 * position. Each update, setBoundaries uses those to find the range of rows overlapping the view,
 * and present and dispatch walk that range to draw rows and hit-test taps. Pictures are requested
 * from a PictureDownloader thread while drawing and handed back through queueBitmap. They become
 * textures in update, and older ones are disposed once more than limit are held. Tapping a tile
 * passes its id and name to the parent screen.
 */
package com.bridetia.phaseout.online.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.Texture;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.PictureDownloader;
import com.bridetia.phaseout.online.screens.FacebookSelectScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendScroller extends ScrollBox{

	/**
	 * Sorted friend rows with the divider rows inserted by addBreaks; urls and pics use the same
	 * indices.
	 */
	List<JSONObject> friends;

	FacebookSelectScreen parent;

	PictureDownloader dl;

	/**
	 * Value of the "id" key that marks a row as a section divider rather than a friend.
	 */
	final String divTag = "divider";

	/**
	 * Index in friends of each divider: A to Z, then "#" for names not starting with a letter.
	 */
	int[] letters;

	/**
	 * Top y of each divider; y is 0 at the top of the list and grows more negative downward.
	 */
	float[] breaks;
	/**
	 * Top y of the row at index start, used as the starting point when walking rows downward.
	 */
	float startY;

	TextureRegion fullSq;

	Rectangle bounds;

	List<JSONObject> results;

	public String search;

	public boolean empty;
	public boolean initialized;
	public boolean onSearch;
	boolean twitter;

	// Filled by the downloader thread, emptied in update
	Map<String, Bitmap> queue;

	List<String> urls;

	public float[] divColor = {.6f, .6f, .6f, 1};
	public float[] tileColor = {.89f, .89f, .89f, 1};
	float tileHeight = 12;
	public float divHeight = 5;
	/**
	 * Inclusive range of visible rows in the list being shown; end of -1 with start 0 makes every
	 * row loop run zero times.
	 */
	int start, end = -1;

	/**
	 * Most picture textures kept before addBitmap starts disposing those far outside the view.
	 */
	int limit = 75;
	Texture[] pics;
	int picCount;
	float stateTime;

	public FriendScroller (Game game, float x, float y, boolean horizontal, boolean vertical, float horPadding, float verPadding, float horSize,
			float verSize, FacebookSelectScreen parent) {
		super(game, x, y, horizontal, vertical, horPadding, verPadding, horSize, verSize);
		this.parent = parent;
		letters = new int[27];
		breaks = new float[letters.length];
		results = new ArrayList<JSONObject>();

		bounds = new Rectangle(horSize/2, -verSize/2, horSize, tileHeight);
		fullSq = new TextureRegion(Assets.buttonAtlas, 0, 0, 512 ,512);

		urls = new ArrayList<String>();
		dl = new PictureDownloader(this);
		dl.start();
		setVerSize(verSize);

		queue = new ConcurrentHashMap<String, Bitmap>();
	}

	public void initialize(List<JSONObject> fbFriends, boolean twitter) {
		this.friends = fbFriends;
		this.twitter = twitter;

		// Sorting must come before addBreaks, which assumes names are grouped by first letter in A
		// to Z order, then the rest.
		Collections.sort(friends, new FriendSorter());

		empty = true;

		if(friends.size()>0) {

			empty = false;

			// Content height is taken before the dividers are inserted, so friends.size() here
			// counts only friend tiles.
			setVerSize(friends.size()*tileHeight+27*divHeight);
			try {
				addBreaks();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setBreaks();
			pics = new Texture[friends.size()];

			setUrls();
		}

		initialized = true;
	}

	public void initialize(List<JSONObject> fbFriends) {
		initialize(fbFriends, false);
	}

	/**
	 * Builds urls parallel to friends: null for divider rows, the tweet profile url for twitter,
	 * otherwise the nested picture.data.url or a url formatted from the fb_pic_url string with the
	 * friend's id.
	 */
	public void setUrls() {
		JSONObject row;
		for(int i=0; i<friends.size(); i++) {
			row = friends.get(i);

			if(row.optString("id").equals(divTag))
				urls.add(null);
			else {
				if(twitter)
					urls.add(row.optString("url"));
				else {
					JSONObject tempPic, tempData;

					tempPic = row.optJSONObject("picture");
					if(tempPic != null) {
						tempData = tempPic.optJSONObject("data");
						if(tempData != null)
							urls.add(tempData.optString("url"));
					}
					else
						urls.add(String.format(game.getString(R.string.fb_pic_url), row.optString("id")));

				}

			}

		}
	}

	/**
	 * Walks the sorted list once, inserting a divider before each letter's run. Example with Alice
	 * and Bob: A goes in at 0, giving [A, Alice, Bob] and letters[0]=0; j then skips Alice; B goes
	 * in at 2, letters[1]=2; the remaining dividers are appended at the end.
	 */
	public void addBreaks() throws JSONException {
		int curLetter = 'A';
		String tempName;

		JSONObject div;
		for (int i = 0, j = 0; i<letters.length; i++) {

			div = new JSONObject();
			div.put("id", divTag);
			if(i == letters.length-1)
				div.put("name", "#");
			else
				div.put("name", "" + (char)curLetter);
			if(j >= friends.size())
				friends.add(div);
			else
				friends.add(j, div);

			letters[i] = j;

			do {
				j++;

				if(j == friends.size())
					break;

				tempName = friends.get(j).getString("name");
				tempName = tempName.toUpperCase();
			} while(tempName.charAt(0) == curLetter);

			curLetter++;
		}
	}

	/**
	 * Example with tileHeight 12 and divHeight 5: letters[1]=2 means one friend tile and one
	 * divider lie above, so breaks[1] = -(1*12 + 1*5) = -17.
	 */
	public void setBreaks() {
		for(int i=0; i<letters.length; i++) {
			// letters[] counts the inserted dividers, so remove them from the tile count
			breaks[i] = -((letters[i]-i)*tileHeight+i*divHeight);
		}
	}
	
	/**
	 * Places divider i at the top edge of the view; ignored while empty or showing search results,
	 * since breaks only describe the full list.
	 */
	public void goTo(int i) {
		if(empty || onSearch)
			return;
		frustum.set(frustum.center.x, breaks[i]-frustum.height/2f);
		checkBorders();
	}

	@Override
	public void dispatch(InputEvents.TouchEvent event, Vector2 touch, float deltaTime) {
		// On an event of type 1, when not scrolling and focused, each visible row is walked down
		// from startY. Touch y is shifted by the view's bottom into list coordinates before
		// testing each friend tile; divider rows only advance the offset.
		if(!moving && hasFocus && event.type == 1) {

			int i;
			
			List<JSONObject> data;
			if(onSearch)
				data = results;
			else
				data = friends;

			JSONObject row;
			float offy = startY;
			for(i=start; i<end+1; i++) {

				bounds.set(bounds.center.x, offy-tileHeight/2f);
				row = data.get(i);
				if(row.optString("id").equals(divTag))
					offy -= divHeight;
				else {
					if(OverlapTester.pointInRectangle(bounds, touch.x, touch.y+frustum.lowerLeft.y)) {
						Assets.playSound(Assets.click);
						//friend selected
						if(twitter)
							parent.selectPlayer(row.optString("id"), row.optString("name"), row.optString("screen_name"));
						else
							parent.selectPlayer(row.optString("id"), row.optString("name"), null);
					}

					offy -= tileHeight;
				}

			}

		}

		// The event is always passed on so the scroll box can handle dragging.
		super.dispatch(event, touch, deltaTime);
	}

	@Override
	public void update(float deltaTime) {

		stateTime += deltaTime;
		String[] keys;
		// Keys are copied first, so bitmaps the downloader adds meanwhile are left for the next
		// update; textures are created here rather than on the downloader thread.
		if(!queue.isEmpty()) {
			keys = queue.keySet().toArray(new String[queue.size()]);

			for(int i=0; i<keys.length; i++) {
				addBitmap(keys[i], queue.get(keys[i]));
				queue.remove(keys[i]);
			}
		}

		super.update(deltaTime);

		// Visible range is refreshed after super.update, so it reflects the scroll position set
		// this frame.
		if(!empty)
			setBoundaries();
	}

	/**
	 * Sets start, end and startY for the current scroll position. Search results use a fixed
	 * layout; the full list uses breaks to locate sections and then steps tile by tile inside a
	 * section.
	 */
	public void setBoundaries() {

		if(onSearch) {
			start = 0;
			end = -1;
			if(results.size() == 0)
				return;
			// In search mode row 0 is a divider from 0 to -divHeight, and row i≥1 starts at
			// -divHeight-(i-1)*tileHeight. Example with view top -30, tileHeight 12 and divHeight
			// 5: (-30-7)/-12 = 3.08, so start = 3, whose top is -29.
			start = (int) ((frustum.lowerLeft.y + frustum.height - (tileHeight-divHeight)) / -tileHeight);
			if(start == 0)
				startY = 0;
			else if(start == 1)
				startY = -divHeight;
			else
				startY = -divHeight - tileHeight*(start-1);
			
			// Same formula applied to the view's bottom edge gives the last visible row, clamped
			// to the list.
			end = (int) ((frustum.lowerLeft.y - (tileHeight-divHeight)) / -tileHeight);
			if(end >= results.size())
				end = results.size()-1;

			return;
		}

		int i, j=0;
		// Breaks decrease downward, so this keeps the last divider whose top is at or above the
		// view top; j holds its section.
		for(i=0; i<breaks.length; i++) {
			if(breaks[i]>= frustum.lowerLeft.y+frustum.height) {
				start = letters[i];
				j=i;
			}
			else
				break;
		}
		startY = breaks[j];

		// When that divider lies wholly above the view, start moves to the first tile of its
		// section whose bottom reaches the view top, and startY becomes that tile's top.
		if(breaks[j]-divHeight > frustum.lowerLeft.y+frustum.height) {
			for(i=start+1; i<friends.size(); i++) {
				if(breaks[j]-divHeight - (i-start)*tileHeight <= frustum.lowerLeft.y+frustum.height) {
					startY = breaks[j]-divHeight - (i-start-1)*tileHeight;
					start = i;
					break;
				}
			}
		}


		end = -1;
		// Scanning up from the last divider, end becomes the highest divider whose bottom is at or
		// below the view bottom; j is left on the section just above it.
		for(j=breaks.length-1; j>=0; j--) {
			if(breaks[j]-divHeight <= frustum.lowerLeft.y)
				end = letters[j];

			else
				break;	
		}

		if(end == -1) {
			// As if a divider stood below the last row, at the bottom of the list
			end = friends.size();
			for(i=end-1; i>=0; i--) {
				if(-verSize+(end-i)*tileHeight >= frustum.lowerLeft.y) {
					end = i;
					break;
				}
					
			}	
			return;
		}


		// If the divider at end starts below the view, end moves up to the last tile above it
		// whose top is at or above the view bottom; tile i's top is breaks[j+1] +
		// (end-i)*tileHeight.
		if(breaks[j+1] < frustum.lowerLeft.y) {
			for(i=end-1; i>=0; i--) {
				if(breaks[j+1]+(end-i)*tileHeight >= frustum.lowerLeft.y) {
					end = i;
					break;
				}
					
			}
			return;
		}

		// Otherwise the divider at end is visible, and end is kept within the list.
		if(end >= friends.size())
			end = friends.size() - 1;
	}

	/**
	 * Example: "ab" sorts before "a1", as 'B' maps to 66 but '1' maps to 124. A name that is a
	 * prefix of a longer one sorts first, as the negated last mapped character is returned.
	 */
	class FriendSorter implements Comparator<JSONObject>{
		@Override
		public int compare(JSONObject arg0, JSONObject arg1) {
			String name1 = arg0.optString("name");
			String name2 = arg1.optString("name");

			int i=0, p1=0, p2=0;
			while(p1 == p2) {
				if(name1.length() <= i)
					return name2.length() > i ? -p2 : 0;
				p1 = name1.charAt(i);
				if(name2.length() <= i)
					return p1;
				p2 = name2.charAt(i);
				// letters first (case-insensitive), then digits, then everything else
				if(p1 < 48 || (p1 > 57 && p1 < 65) || (p1 > 90 && p1 < 97) || p1 > 122)
					p1 = (char)(p1 + 200);
				else if(p1 >= 48 && p1 <= 57)
					p1 += 75;
				else if(p1 >= 97 && p1 <= 122)
					p1 -=32;
				if(p2 < 48 || (p2 > 57 && p2 < 65) || (p2 > 90 && p2 < 97) || p2 > 122)
					p2 = (char)(p2 + 200);
				else if(p2 >= 48 && p2 <= 57)
					p2 += 75;
				else if(p2 >= 97 && p2 <= 122)
					p2 -=32;

				i++;
			}

			return p1-p2;
		}

	}

	/**
	 * Empty strings are ignored. Names are uppercased before contains, so letters in search only
	 * match when given in uppercase. results starts with a divider showing the search text, then
	 * each friend tile that matches.
	 */
	public void search(String search) {
		if(search.length() == 0)
			return;

		this.search = search;

		results.clear();

		JSONObject divider = new JSONObject();
		try {
			divider.put("id", divTag);
			divider.put("name", search);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		results.add(divider);

		for(JSONObject friend : friends) {
			if(friend.optString("id").equals(divTag))
				continue;
			if(friend.optString("name").toUpperCase().contains(search)) {
				results.add(friend);
			}
			else if(twitter && friend.optString("screen_name").toUpperCase().contains(search)) {
				results.add(friend);
			}
		}

		// One divider plus one tile per match, matching the layout setBoundaries assumes for
		// search mode.
		setVerSize((results.size()-1)*tileHeight + divHeight);
		toTop();
		onSearch = true;
	}

	public void clearSearch() {
		// friends now holds 27 dividers, so they are taken off the tile count and added back at
		// divider height.
		setVerSize((friends.size()-27)*tileHeight + 27*divHeight);
		toTop();
		onSearch = false;
		results.clear();
	}

	/**
	 * urls runs parallel to friends, so the url's index is also the picture's slot.
	 */
	public void addBitmap(String url, Bitmap bmp) {
		int i;
		int index = urls.indexOf(url);

		pics[index] = new BMPTexture(game, bmp);

		picCount++;

		// free pictures far outside the visible range once over the limit
		if(picCount > limit) {
			// limit/2-5 is 32 with limit 75, so only rows more than 32 above start are freed here,
			// and more than 32 below end in the next loop.
			for(i=0; i<start-(limit/2-5); i++) {
				if(i >= pics.length)
					break;
				if(pics[i] != null) {
					pics[i].dispose();
					pics[i] = null;
					picCount--;
					if(picCount <= limit)
						break;
				}
			}

			for(i=pics.length-1; i>end+(limit/2-5); i--) {
				if(i >= pics.length)
					break;
				if(pics[i] != null) {
					pics[i].dispose();
					pics[i] = null;
					picCount--;
					if(picCount <= limit)
						break;
				}
			}
		}
	}

	/**
	 * Called from the downloader thread; null bitmaps are dropped.
	 */
	public void queueBitmap(Bitmap bmp, String url) {
		if(bmp != null)
			queue.put(url, bmp);
	}

	@Override
	public void present() {
		if(!initialized) 
			return;

		super.present();
		List<JSONObject> data;
		float curY;

		SpriteBatcher batcher = parent.batcher;
		batcher.beginBatch(Assets.buttonAtlas);
		// Empty-list message; the service wording depends on twitter.
		if(empty) {
			if(twitter)
				Assets.font.drawText(batcher, "NO FRIENDS FOUND :(", 40, -6, 2.5f, Font.ALIGN_CENTER);
            else
                Assets.font.wrapText(batcher, "NONE OF YOUR FRIENDS ARE PLAYING PHASE OUT :(", 40, -6, 2.5f, 50, Font.ALIGN_CENTER);
		}

		int i;
		curY = startY;
		if(onSearch) {
			if(results.size() == 1) {
				Assets.font.drawText(batcher, "NO RESTULTS FOUND", 40, -13, 2.5f, Font.ALIGN_CENTER);
			}
			data = results;
		}
		else
			data = friends;
		
		JSONObject row;

		// First pass draws dividers, tiles, names and overlays from the button atlas in a single
		// batch.
		for(i=start; i<end+1; i++) {
			row = data.get(i);
			if(row.optString("id").equals(divTag)) {
				bounds.set(bounds.center.x, curY-divHeight/2f);
				batcher.drawSprite(40, bounds.center.y, 90, divHeight*1.1f, Assets.bar, new float[] {divColor[0], divColor[1], divColor[2], divColor[3]});
				Assets.font.drawText(batcher, row.optString("name"), 4+bounds.lowerLeft.x, bounds.center.y, 0.7f*divHeight, Font.ALIGN_CENTER);
				curY -= divHeight;
			}
			else {
				bounds.set(bounds.center.x, curY - tileHeight/2f);
				batcher.drawSprite(40, bounds.center.y, 90, tileHeight*1.1f, Assets.bar, new float[] {tileColor[0], tileColor[1], tileColor[2], tileColor[3]});
				if(twitter) {
					Assets.font.drawText(batcher, row.optString("name").toUpperCase(), bounds.lowerLeft.x+15, bounds.center.y+1.4f, 2f, 0.4f, 0.4f, 0.4f, 1f, Font.ALIGN_LEFT);
					Assets.font.drawText(batcher, row.optString("screen_name").toUpperCase(), bounds.lowerLeft.x+15, bounds.center.y-1.4f, 1.9f, 0.4f, 0.4f, 0.4f, 1f, Font.ALIGN_LEFT);
				}
				
				else
					Assets.font.drawText(batcher, row.optString("name").toUpperCase(), bounds.lowerLeft.x+15, bounds.center.y, 2, 0.4f, 0.4f, 0.4f, 1, Font.ALIGN_LEFT);
				
				batcher.drawSprite(7, curY - tileHeight/2f, tileHeight-3, tileHeight-3, Assets.smallBar, new float[] {0.5f, 0.5f, 0.5f, 0.7f});

				Assets.font.drawText(batcher, "/", 72, bounds.center.y+0.55f, 2.2f, 90, 0.5f, 0.5f, 0.5f, 1f, Font.ALIGN_CENTER);
				Assets.font.drawText(batcher, "\\", 72, bounds.center.y-0.55f, 2.2f, 90, 0.5f, 0.5f, 0.5f, 1f, Font.ALIGN_CENTER);
				// Darkens the tile under the initial touch point while not scrolling, as press
				// feedback.
				if(hasFocus) {
					if(!moving && OverlapTester.pointInRectangle(bounds, initial.x, initial.y+frustum.lowerLeft.y)) {
						batcher.drawSprite(40, bounds.center.y, 90, tileHeight*1.1f, Assets.bar, new float[] {0.25f, 0.25f, 0.25f, 0.2f});
					}
				}
				
				curY -= tileHeight;
			}
		}
		batcher.endBatch();
		curY = startY;
		// Second pass draws pictures, one batch per texture. In search mode a row's friends index
		// is found with indexOf, because pics and urls follow friends.
		for(i=start; i<end+1; i++) {
			row = data.get(i);
			if(row.optString("id").equals(divTag))
				curY -= divHeight;
			else {
				int curIndex = i;
				if(onSearch)
					curIndex = friends.indexOf(row);
				if(pics[curIndex] != null) {
					batcher.beginBatch(pics[curIndex]);
					batcher.drawSprite(7, curY - tileHeight/2f, tileHeight-3, tileHeight-3, fullSq);
					batcher.endBatch();
				}
				else if(!dl.queue.contains(urls.get(curIndex))) {
					Message msg = dl.handler.obtainMessage(PictureDownloader.DOWNLOAD, urls.get(curIndex));
					dl.queue.add(urls.get(curIndex));
					
					dl.handler.sendMessage(msg);
				}

				curY -= tileHeight;
			}
		}

		super.restore();

	}

	/**
	 * Disposes every picture and resets the count; empty slots make present request pictures again
	 * for urls no longer in the downloader's queue.
	 */
	public void resume() {
		if(initialized)
			if(pics != null) {
				for(Texture item : pics)
					if(item != null)
						item.dispose();
				pics = new Texture[friends.size()];
				picCount = 0;
			}
	}

	/**
	 * Stops the downloader thread and frees the picture textures.
	 */
	public void destroy() {
		dl.kill();
		if(pics != null)
			for(Texture item : pics)
				if(item != null)
					item.dispose();
	}
}
