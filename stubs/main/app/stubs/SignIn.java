package app.stubs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the platform's player sign-in service (not rebuilt): signs in the device's one
 * player, whose id and name it keeps in its own preferences, and answers on the main thread. It
 * fails only when a test has asked it to with {@link #failNextWith}.
 */
public final class SignIn {

	public interface Callback {
		void onSignedIn(String playerId, String playerName);

		void onFailed(int errorCode);
	}

	private static int nextFailure;

	private SignIn() {
	}

	/** For tests: the next sign-in fails with this error code. */
	public static void failNextWith(int errorCode) {
		nextFailure = errorCode;
	}

	public static void signIn(Context context, final Callback callback) {
		final int failure = nextFailure;
		nextFailure = 0;
		SharedPreferences prefs = context.getSharedPreferences("sign_in", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = "player-" + UUID.randomUUID().toString().substring(0, 8);
			prefs.edit().putString("id", id).apply();
		}
		final String playerId = id;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (failure != 0) {
				callback.onFailed(failure);
			} else {
				callback.onSignedIn(playerId, "PLAYER " + playerId.substring(7, 11).toUpperCase());
			}
		});
	}
}
