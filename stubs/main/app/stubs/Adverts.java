package app.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the advertising service (not rebuilt): an interstitial is ready shortly after it is
 * loaded; an advert shows as a plain full-screen panel that plays for a few seconds and closes
 * itself. A rewarded advert gives its reward when it has played to the end.
 */
public class Adverts {

	static final long PLAY_MILLIS = 5000;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean interstitialReady;

	public Adverts(Activity activity) {
		this.activity = activity;
	}

	public void loadInterstitial(final Runnable onLoaded) {
		handler.post(() -> {
			interstitialReady = true;
			onLoaded.run();
		});
	}

	public boolean isInterstitialReady() {
		return interstitialReady;
	}

	public void showInterstitial(Runnable onClosed) {
		interstitialReady = false;
		play("ADVERT", onClosed);
	}

	public void showRewarded(Runnable onReward) {
		play("REWARDED ADVERT", onReward);
	}

	private void play(String text, final Runnable onEnd) {
		final Dialog panel = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		TextView label = new TextView(activity);
		label.setText(text);
		label.setTextSize(32);
		label.setTextColor(Color.BLACK);
		label.setBackgroundColor(Color.rgb(255, 220, 0));
		label.setGravity(Gravity.CENTER);
		panel.setContentView(label);
		panel.setCancelable(false);
		panel.show();
		handler.postDelayed(() -> {
			panel.dismiss();
			onEnd.run();
		}, PLAY_MILLIS);
	}
}
