/*
 * Keeps a per-address boolean flag in a private SharedPreferences file, keyed by email address,
 * behind a lazily created singleton. All public methods are static and reach the preferences
 * through getInstance; removing an entry also drops the cached HTTP connection manager for that
 * address.
 */
package com.lge.exchange.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.http.EasHttp;
import com.lge.exchange.log.EasLog;

/**
 * SharedPreferences base white list manager and helper.
 *
 * This class is singleton.
 */
public class WhiteListUtil {
	private static final String PREFERENCES_NAME =
			"com.lge.exchange.whitelistserver";

	private SharedPreferences mSharedPreferences;

	/**
	 * The preferences are opened once, when the holder class first loads; if no context is
	 * available then, the field stays null.
	 */
	private WhiteListUtil() {
		final Context context = EasContext.getContext();
		if (null != context) {
			mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * Holder class: the JVM creates the instance on first getInstance call, without explicit
	 * locking.
	 */
	private static class WhiteListHelper {
		private static final WhiteListUtil sINSTANCE = new WhiteListUtil();
	}

	public static WhiteListUtil getInstance() {
		return WhiteListHelper.sINSTANCE;
	}

	public static boolean isWhiteListedServer(String emailAddress) {
		final boolean isAvailable =
				getInstance().mSharedPreferences.getBoolean(emailAddress, false);
		EasLog.d("isWhiteListedServer: emailAddress is " + emailAddress +
				", is present = " + isAvailable);
		return isAvailable;
	}

	public static void removeWhiteListedServer(String emailAddress) {
		// Only entries stored as true are removed; a key set to false stays in the file.
		if (isWhiteListedServer(emailAddress)) {
			EasLog.d("removeWhiteListedServer: emailAddress value is " +
					emailAddress);
			final SharedPreferences.Editor editor =
					getInstance().mSharedPreferences.edit();
			editor.remove(emailAddress).commit();
			EasHttp.uncacheConnectionManager(emailAddress);
		}
	}

	public static void setWhiteListedServer(String emailAddress, boolean value) {
		EasLog.d("setWhiteListedServer: emailAddress value is " + emailAddress);
		// Setting false keeps the key with value false instead of removing it; commit writes
		// synchronously.
		getInstance().mSharedPreferences.edit().putBoolean(emailAddress, value).commit();
	}

	public static void removeAllPreferences() {
		EasLog.d("removeAllPreferences called");
		final SharedPreferences pref = getInstance().mSharedPreferences;
		final SharedPreferences.Editor editor = pref.edit();
		// Collects every key into one editor so a single commit clears the file; connection
		// managers are not uncached here.
		for (String key : pref.getAll().keySet()) {
			editor.remove(key);
		}
		editor.commit();
	}

}
