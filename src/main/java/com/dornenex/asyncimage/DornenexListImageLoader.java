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
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Loads the images of list cells: the stub at once, then the image at url, fetched off the main thread.
public class DornenexListImageLoader {

	Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	Map<ImageView, String> mWaitingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	Handler mHandler = null;

	public DornenexListImageLoader(Context context) {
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
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = LoadBitmap(url);
				if( loaded == null ) return;				// The stub stays
				mMemoryCache.put(url, loaded);
				mHandler.post(new Runnable() {
					public void run() {
						if( url.equals(mWaitingViews.get(imageView)) ) imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	Bitmap LoadBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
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
