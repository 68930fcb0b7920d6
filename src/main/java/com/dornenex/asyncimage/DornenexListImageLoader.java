package com.dornenex.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Loads the images of list cells: the stub at once, then the image at url, fetched off the main thread.
public class DornenexListImageLoader {

	Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a view the list has dropped leave the map; the value is the url the view asked
	 * for last, so an older fetch never overwrites a newer request.
	 */
	Map<ImageView, String> mWaitingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Urls with a fetch in flight. A second cell asking for the same url just waits in
	 * mWaitingViews for the first fetch.
	 */
	Set<String> mLoadingUrls = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * At most three downloads run at once; further requests queue in the executor.
	 */
	ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	Handler mHandler = null;

	public DornenexListImageLoader(Context context) {
		// Views may only be changed on the main thread, so finished bitmaps are posted to this
		// handler.
		mHandler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView, int stubId) {

		mWaitingViews.put(imageView, url);					// A recycled cell waits for its new url only
		Bitmap bitmap = mMemoryCache.get(url);
		if( bitmap != null ) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stubId);
		if( !mLoadingUrls.add(url) ) return;				// Already being fetched for another cell
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = LoadBitmap(url);
				// Cache before leaving mLoadingUrls, so a request arriving in between finds the
				// bitmap instead of fetching again. A failed url is not cached and leaves the set,
				// so a later request retries it.
				if( loaded != null ) mMemoryCache.put(url, loaded);
				mLoadingUrls.remove(url);
				if( loaded == null ) return;				// The stub stays
				mHandler.post(new Runnable() {
					public void run() {
						// Iterating a synchronized map's view needs the map's own lock held by
						// hand.
						synchronized( mWaitingViews ) {				// Every view that still waits for this url
							for( Map.Entry<ImageView, String> waiting : mWaitingViews.entrySet() ) {
								if( url.equals(waiting.getValue()) ) waiting.getKey().setImageBitmap(loaded);
							}
						}
					}
				});
			}
		});
	}

	Bitmap LoadBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				// Data that is not an image decodes to null and is handled like a failed download.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
