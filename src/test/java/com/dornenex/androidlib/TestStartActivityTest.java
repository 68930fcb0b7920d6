/*
 * Launches TestStartActivity the way a launcher would, with a fake IMEI set on the shadow
 * TelephonyManager. The tests then check its two buttons, the device id it logs under "Robin", and
 * the banner the buttons lay over the content. The banner checks go through bannerBase and banner,
 * which assert the whole view tree, so a test also fails if extra layouts or views appear.
 */
package com.dornenex.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.daum.adam.publisher.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TestStartActivityTest {

	static TestStartActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// The class comes from the manifest's launcher intent, so the cast fails unless
		// TestStartActivity is the launcher activity.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return (TestStartActivity) Robolectric.buildActivity(type, launcher).setup().get();
	}

	// The full-screen layout that a banner button adds over the activity's content.
	static RelativeLayout bannerBase(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 0 is the activity's own layout and child 1 is the banner layer, so a count of two
		// also shows that a second click adds no new layer.
		assertEquals(2, content.getChildCount());
		return (RelativeLayout) content.getChildAt(1);
	}

	/**
	 * alignRule is the RelativeLayout rule expected to be TRUE on the AdView, such as
	 * ALIGN_PARENT_BOTTOM.
	 */
	static AdView banner(RelativeLayout base, int alignRule) {
		assertEquals(1, base.getChildCount());
		AdView adView = (AdView) base.getChildAt(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRule(alignRule));
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals(View.VISIBLE, base.getVisibility());
		// AdView.setClientId sets this prefix plus the id as its text, so the activity is expected
		// to pass YOUR_ADAM_CLIENT_ID.
		assertEquals("Ad@m banner: YOUR_ADAM_CLIENT_ID", adView.getText().toString());
		return adView;
	}

	@Test
	public void startsAsLauncherShowingBothButtonsAndLogsDeviceId() throws Exception {
		TestStartActivity activity = launch();

		assertTrue(activity.findViewById(R.id.button1).isShown());
		assertTrue(activity.findViewById(R.id.button2).isShown());
		assertTrue(ShadowLog.getLogsForTag("Robin").stream().anyMatch(log -> log.msg.equals("356938035643809")));
	}

	@Test
	public void deviceIdIsWifiMacWithoutTelephonyOrImei() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		// Hiding only the telephony service makes getAdpopcornDeviceId fall back to the Wi-Fi MAC
		// set above.
		Context noTelephony = new ContextWrapper(app) {
			@Override public Object getSystemService(String name) {
				return Context.TELEPHONY_SERVICE.equals(name) ? null : super.getSystemService(name);
			}
		};

		assertEquals("02:11:22:33:44:55", launch().getAdpopcornDeviceId(noTelephony));

		// A null IMEI with telephony present is expected to fall back to the same MAC, which is
		// seen in the log of a newly built activity.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		Robolectric.buildActivity(TestStartActivity.class).setup();
		assertTrue(ShadowLog.getLogsForTag("Robin").stream().anyMatch(log -> "02:11:22:33:44:55".equals(log.msg)));
	}

	@Test
	public void button1ShowsAdamBannerAtBottom() throws Exception {
		TestStartActivity activity = launch();

		activity.findViewById(R.id.button1).performClick();

		RelativeLayout base = bannerBase(activity);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, base.getLayoutParams().height);
		banner(base, RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	@Test
	public void button2AfterButton1MovesTheSameBannerToTop() throws Exception {
		TestStartActivity activity = launch();
		activity.findViewById(R.id.button1).performClick();
		AdView bottom = banner(bannerBase(activity), RelativeLayout.ALIGN_PARENT_BOTTOM);

		activity.findViewById(R.id.button2).performClick();

		AdView top = banner(bannerBase(activity), RelativeLayout.ALIGN_PARENT_TOP);
		// The second button moves the banner already made rather than building another.
		assertSame(bottom, top);
	}
}
