package net.dallafen.packetracerlib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Edition and licence checks, device and version facts.
 */
public class CommonFunc {
	public static final String TAG = CommonFunc.class.getSimpleName();

	/**
	 * Whether the full feature set is open. The free edition never is and the full edition always
	 * is. The unregistered edition is only when the stored edition is EDITION_REGISTERED and the
	 * stored validation equals getRegValidation for this device. Every other edition value gives
	 * false.
	 */
	public static boolean isRegister(Context context) {
		if (Config.EDITION == Const.EDITION_FULL) {
			return true;
		}
		if (Config.EDITION == Const.EDITION_UNREGISTERED) {
			Config cfg = Config.getInstance();
			return cfg.getEdition() == Const.EDITION_REGISTERED
					&& isRegValidate(context, cfg.getRegValidation(), cfg.getEdition());
		}
		return false;
	}

	/**
	 * True only for the registered edition with a validation value equal to the one computed for
	 * this device.
	 */
	public static boolean isRegValidate(Context context, String regValidation, int edition) {
		return edition == Const.EDITION_REGISTERED && regValidation != null
				&& regValidation.equals(getRegValidation(context));
	}

	/**
	 * The validation value bound to this device and package: 40 hex digits, the length of the
	 * regvali column. A registration stored on another device does not match it.
	 */
	public static String getRegValidation(Context context) {
		return DigestUtils.sha1Hex(getSystemIMEI(context) + "/" + context.getPackageName());
	}

	/**
	 * The machine code shown to the user for registering. Apps can no longer read the IMEI, so
	 * this is the device's ANDROID_ID, or "" when it has none.
	 */
	public static String getSystemIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Ads show when the build uses them and the feature set is not open.
	 */
	public static boolean showAd(Context context) {
		return Config.useAd && !isRegister(context);
	}

	/**
	 * The versionName of the manifest, or "" when it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e(TAG, "getVersion: " + e.toString());
			return "";
		}
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
