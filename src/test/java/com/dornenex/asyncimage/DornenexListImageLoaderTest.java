/*
 * Checks DornenexListImageLoader against a local AppsServer: a cell reused for a failing url keeps
 * its stub even though its old url loads, and a cached url paints at once.
 */
package com.dornenex.asyncimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import appsserver.AppsServer;
import com.dornenex.androidlib.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DornenexListImageLoaderTest {

	static int color(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void recycledCellKeepsTheStubWhenItsNewImageFailsAndCachedImagesShowAtOnce() throws Exception {
		HttpServer server = AppsServer.start(0);
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		DornenexListImageLoader loader = new DornenexListImageLoader(RuntimeEnvironment.getApplication());
		ImageView cell = new ImageView(RuntimeEnvironment.getApplication());

		loader.DisplayImage(address + "/thumb.png", cell, R.drawable.empty_cell_fill);
		// This replaces the cell's waiting url, so thumb.png, once loaded, paints no view;
		// missing.png has no server context, so its fetch fails and returns null.
		loader.DisplayImage(address + "/missing.png", cell, R.drawable.empty_cell_fill);		// the grid recycled the cell
		for (int i = 0; i < 500 && !loader.mMemoryCache.containsKey(address + "/thumb.png"); i++) Thread.sleep(10);
		// Gives the missing.png fetch time to end; idle then runs every posted paint.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF9E9E9E, color(cell));

		loader.DisplayImage(address + "/thumb.png", cell, R.drawable.empty_cell_fill);
		// thumb.png is cached by now, so DisplayImage paints it synchronously with no looper idle.
		assertEquals(0xFFFF9800, color(cell));
		server.stop(0);
	}
}
