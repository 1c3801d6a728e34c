package com.bridetia.phaseout.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bridetia.phaseout.online.ui.FriendScroller;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Background thread that downloads friends' pictures for a FriendScroller. Message 15 with a url
 * as its object fetches that url; the decoded picture goes back through queueBitmap.
 */
public class PictureDownloader extends HandlerThread {
    public static final int DOWNLOAD = 15;

    /**
     * Urls asked for and not finished yet, so the scroller does not ask twice.
     */
    public final Set<String> queue = Collections.synchronizedSet(new HashSet<String>());
    public Handler handler;
    private FriendScroller scroller;

    public PictureDownloader(FriendScroller scroller) {
        super("PictureDownloader");
        this.scroller = scroller;
    }

    /**
     * The handler exists once start returns (getLooper waits for the thread's looper).
     */
    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DOWNLOAD) {
                    download((String) msg.obj);
                }
            }
        };
    }

    private void download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (bmp != null) {
                scroller.queueBitmap(bmp, url);
                // Done, so a picture the scroller frees later can be asked for again. A url that
                // fails stays in queue and is not retried on every frame.
                queue.remove(url);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void kill() {
        quit();
    }
}
