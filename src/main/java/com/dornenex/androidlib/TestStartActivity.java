/*
 * Test screen for banner ads. Two buttons place one Adam ad view at the bottom or the top of a
 * full-screen overlay layout, and onCreate logs a device identifier. Both show methods share a
 * lazily created overlay and ad view. Whichever button is pressed first creates them, and later
 * presses move the same view by adding it again with new layout rules. initAdam builds and
 * configures that view, with empty listeners.
 */
package com.dornenex.androidlib;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class TestStartActivity extends Activity {

	static int staticAdId = 0;
	public static AndroidPluginManager _instance = null;
	private com.google.android.gms.ads.AdView admobAdView;
	private AdView adamAdView;

	private RelativeLayout Admob_base_layout = null;
	/**
	 * Stays null until the first show call; both show methods use that null to decide whether to
	 * build the overlay and ad view.
	 */
	private RelativeLayout Adam_base_layout = null;			// for Banner Placement
	private Activity activity;

	public String mAdmobKey = "";
	/**
	 * Set by the show methods before their UI runnable reads it when creating the ad view.
	 */
	public String mAdamKey = "";
	public String mPrivateKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		Button btn1 = (Button)this.findViewById(R.id.button1);
		btn1.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v){
					ShowAdBanner_Adam("YOUR_ADAM_CLIENT_ID");
				}
		});

		Button btn2 = (Button)this.findViewById(R.id.button2);
		btn2.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v){
					ShowAdBanner_Adam_Top("YOUR_ADAM_CLIENT_ID");
				}
		});

		Log.d("Robin", "================================");
		// Wrapped in separator lines so the id is easy to find in the log output.
		Log.d("Robin", getAdpopcornDeviceId(this));
		Log.d("Robin", "================================");


	}

	//< Get DeviceID ========================================================================
	public String getAdpopcornDeviceId(Context context) {
	    // 기기의 IMEI를 가져온다.
	    String adpopcornDeviceId = "";
	    // Prefers the telephony device id, and falls back to the Wi-Fi MAC address only when the
	    // telephony service or its id is missing. If neither service is available, it returns an
	    // empty string.
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    if (tm != null && tm.getDeviceId() != null) {
	      adpopcornDeviceId = tm.getDeviceId();
	    } else {
	      // 전화기를 사용할 수 없는 상태라면 wifi device mac address를 대체 사용한다.
	      WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	      if (wm != null) {
	        WifiInfo wifiInfo = wm.getConnectionInfo();
	        adpopcornDeviceId = wifiInfo.getMacAddress();    // wi-fi 의 mac address 를 가져온다.
	      }
	    }
	    return adpopcornDeviceId;
	}
	//> =====================================================================================

	//< Adam Banner ========================================================================
	public void ShowAdBanner_Adam(final String _adKey) {

		// Holds this activity for the runnable and for initAdam, which builds the ad view from it,
		// so this must be set before initAdam runs.
		activity = this;
		mAdamKey = _adKey;
		// Views may only be changed on the UI thread, so this lets the method be called from any
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Null means there is no overlay yet: a full-screen layout is added over the
				// activity content, and a new ad view is pinned to its bottom edge.
				if( Adam_base_layout == null ) {					// Create Layout
					Adam_base_layout = new RelativeLayout(activity);
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					activity.addContentView(Adam_base_layout, layoutParam);

					adamAdView = initAdam(mAdamKey);		// Create Ad Object
					RelativeLayout.LayoutParams adlayoutParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					adlayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					adamAdView.setLayoutParams(adlayoutParam);			// Set Layout Object to Adam Object
					Adam_base_layout.addView(adamAdView.getRootView(), adlayoutParam);	// Add to base layout
				}
				else {																// Re-attach the existing ad view.
					RelativeLayout.LayoutParams adlayoutParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					adlayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					Adam_base_layout.removeView(adamAdView);
					adamAdView.setLayoutParams(adlayoutParam);			// Set Layout Object to Adam Object
					Adam_base_layout.addView(adamAdView.getRootView(), adlayoutParam);	// Add to base layout
					Adam_base_layout.setVisibility(View.VISIBLE);
				}
			}});
	}

	/**
	 * Same steps as ShowAdBanner_Adam, except that the ad view is aligned to the top; both methods
	 * share the same overlay and ad view.
	 */
	public void ShowAdBanner_Adam_Top(final String _adKey) {

		activity = this;
		mAdamKey = _adKey;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if( Adam_base_layout == null ) {					// Create Layout
					Adam_base_layout = new RelativeLayout(activity);
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					activity.addContentView(Adam_base_layout, layoutParam);

					adamAdView = initAdam(mAdamKey);		// Create Ad Object
					RelativeLayout.LayoutParams adlayoutParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					adlayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					adamAdView.setLayoutParams(adlayoutParam);			// Set Layout Object to Adam Object
					Adam_base_layout.addView(adamAdView.getRootView(), adlayoutParam);	// Add to base layout
				}
				else {																// Re-attach the existing ad view.
					RelativeLayout.LayoutParams adlayoutParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					adlayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					Adam_base_layout.removeView(adamAdView);
					adamAdView.setLayoutParams(adlayoutParam);			// Set Layout Object to Adam Object
					Adam_base_layout.addView(adamAdView.getRootView(), adlayoutParam);	// Add to base layout
					Adam_base_layout.setVisibility(View.VISIBLE);
				}
			}});
	}

	/**
	 * Builds the ad view on the stored activity, so a show method must have set activity first.
	 * Every listener body is empty, so load, failure, click and close events change nothing here.
	 */
	public AdView initAdam(String _adKey) {
		AdView adView = new AdView(activity);

		adView.setOnAdClickedListener(new AdView.OnAdClickedListener() {		// ADAM 배너 클릭시 호출됩니다.
			@Override
			public void OnAdClicked() {
			}
		});

		adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {			// ADAM 광고 로딩 실패시 호출됩니다.

			@Override
			public void OnAdFailed(AdError arg0, String arg1) {
			}
		});

		adView.setOnAdLoadedListener( new AdView.OnAdLoadedListener() {			//ADAM 광고 로딩 성공시 호출됩니다.
			@Override
			public void OnAdLoaded() {
			}
		});

		adView.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener() {		//ADAM 광고 로딩을 시도하기 전 호출됩니다.

			@Override
			public void OnAdWillLoad(String arg1) {
			}
		});

		adView.setOnAdClosedListener(new AdView.OnAdClosedListener() {			// ADAM 전면 광고가 종료될 때 호출됩니다.

			public void OnAdClosed() {
			}
		});

		// The key passed in becomes the client id the ad library uses for this view; the other
		// calls fix its refresh interval and its animation between ads.
		adView.setClientId(_adKey);
		adView.setRequestInterval(12);
		adView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
		adView.setVisibility(View.VISIBLE);
		return adView;
	}
	//> =====================================================================================

}
