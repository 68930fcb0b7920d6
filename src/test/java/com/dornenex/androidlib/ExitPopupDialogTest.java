/*
 * Drives ExitPopupDialog inside a Robolectric activity against a local AppsServer, whose address
 * goes into the dialog's static serverAddress before the popup is shown. Installed packages are
 * faked through the shadow PackageManager. Background results are awaited with waitFor, which
 * keeps running the paused main looper so posted UI work lands. Exits are seen by turning
 * System.exit into a SecurityException, which is undone after each test.
 */
package com.dornenex.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import appsserver.AppsServer;
import com.sun.net.httpserver.HttpServer;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitPopupDialogTest {

	HttpServer server;
	TestStartActivity activity;
	ExitPopupDialog popup;

	@Before
	public void startServer() throws Exception {
		server = AppsServer.start(0);
		// Must be set before the dialog is built, since the field is static and shared by every
		// dialog.
		ExitPopupDialog.serverAddress = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(TestStartActivity.class).setup().get();
		popup = new ExitPopupDialog(activity, true, null) {};
		popup.show();
	}

	@After
	public void stopServer() {
		// Clearing the manager works only because catchExit's checkPermission allows every
		// permission, this call included.
		server.stop(0);
		System.setSecurityManager(null);
	}

	/**
	 * Tries up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
	 * round, so an exception thrown by a posted task also leaves through here.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	void install(String... packageNames) {
		for (String name : packageNames) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
	}

	GridView listOtherApps(int cells) throws InterruptedException {
		popup.TryExitPopup("100");
		GridView grid = popup.findViewById(R.id.applist_grid_view);
		// Waiting for a laid-out child as well as the count makes getChildAt usable in the
		// callers.
		waitFor(() -> grid.getCount() == cells && grid.getChildCount() > 0);
		return grid;
	}

	static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	// Turns System.exit into a SecurityException that the test can see.
	static void catchExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission permission) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
	}

	@Test
	public void listsCatalogueAppsThatAreNotInstalled() throws Exception {
		// With tinyracer installed, three apps remain, and the test expects them in catalogue
		// order.
		install("com.example.tinyracer");

		GridView grid = listOtherApps(3);

		View first = grid.getChildAt(0), second = grid.getChildAt(1);
		assertEquals("Star Puzzle", text(first, R.id.text_title));
		assertEquals("(Puzzle)", text(first, R.id.text_category));
		assertEquals("Match the falling stars.", text(first, R.id.text_desc));
		assertEquals("Pixel Farm", text(second, R.id.text_title));
		assertEquals("(Simulation)", text(second, R.id.text_category));
		// AppsServer URL-encodes every value, so this text arrives as "Grow+%26+sell+crops."; the
		// assertion holds only if the dialog decodes it.
		assertEquals("Grow & sell crops.", text(second, R.id.text_desc));
		assertEquals("", text(grid.getChildAt(2), R.id.text_desc));
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.loading_indicator).getVisibility());
	}

	@Test
	public void thumbnailsReplaceThePlaceholder() throws Exception {
		ImageView thumb = listOtherApps(4).getChildAt(0).findViewById(R.id.thumb_image_view);

		// The served thumbnail is recognised by its 64-pixel width.
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(0xFFFF9800, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void downloadOpensTheAppsMarketLink() throws Exception {
		// With nothing installed, the second cell is tinyracer, whose link.php answer is its
		// market link.
		listOtherApps(4).getChildAt(1).findViewById(R.id.button_down).performClick();

		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.tinyracer", intent.getDataString());
	}

	@Test
	public void downloadOpensNothingForAnAppWithoutMarketLink() throws Exception {
		GridView grid = listOtherApps(4);
		// uid 999 is not in the catalogue, so link.php answers an empty linkpath.
		popup.mDataContainer.get(0).put("linkpath", ExitPopupDialog.serverAddress + "/api/market/link.php?uid=999");
		// With activity checks on, an intent that no activity resolves throws, so the test passes
		// only if nothing is started and the indicator is hidden again.
		shadowOf(activity.getApplication()).checkActivities(true);

		grid.getChildAt(0).findViewById(R.id.button_down).performClick();

		waitFor(() -> popup.findViewById(R.id.loading_indicator).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void cancelDismissesAndExitEndsTheProcess() throws Exception {
		popup.findViewById(R.id.button_cancel).performClick();
		assertFalse(popup.isShowing());

		catchExit();
		// The SecurityException shows that the exit button called System.exit.
		assertThrows(SecurityException.class, () -> popup.findViewById(R.id.button_exit).performClick());
	}

	@Test
	public void exitsWhenEveryListedAppIsInstalled() throws Exception {
		install("com.example.starpuzzle", "com.example.tinyracer", "com.example.pixelfarm", "com.example.quietchess");
		catchExit();

		popup.TryExitPopup("100");
		// The exit comes from a posted task, so its SecurityException escapes from looper idling
		// inside waitFor; a timeout would end in an AssertionError instead and fail the test.
		assertThrows(SecurityException.class, () -> waitFor(() -> false));
	}
}
