// Stand-in for the Ad@m SDK's banner view, which no registry here serves.
// It loads no ads and calls no listener: it shows a plain bar that names the client id it was given.
package net.daum.adam.publisher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends TextView {

	public enum AnimationType { FLIP_HORIZONTAL }

	public interface OnAdClickedListener { void OnAdClicked(); }
	public interface OnAdFailedListener { void OnAdFailed(AdError error, String message); }
	public interface OnAdLoadedListener { void OnAdLoaded(); }
	public interface OnAdWillLoadListener { void OnAdWillLoad(String url); }
	public interface OnAdClosedListener { void OnAdClosed(); }

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setMinHeight(120);
	}

	public void setClientId(String clientId) { setText("Ad@m banner: " + clientId); }
	public void setRequestInterval(int seconds) {}
	public void setAnimationType(AnimationType type) {}
	public void setOnAdClickedListener(OnAdClickedListener listener) {}
	public void setOnAdFailedListener(OnAdFailedListener listener) {}
	public void setOnAdLoadedListener(OnAdLoadedListener listener) {}
	public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {}
	public void setOnAdClosedListener(OnAdClosedListener listener) {}
}
