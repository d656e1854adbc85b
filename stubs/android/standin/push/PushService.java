/*
 * Stand-in for the push-message service, which cannot be had here: it hands out this device's
 * registration id for a sender, as the real service would, without any server of its own.
 */
package standin.push;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public final class PushService {

	private final String deviceId;

	private PushService(String deviceId) {
		this.deviceId = deviceId;
	}

	public static PushService getInstance(Context context) {
		return new PushService(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** The same id for the same device and sender, a new one for another. */
	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return "push-" + Integer.toHexString((senderId + ":" + deviceId).hashCode());
	}
}
