/*
 * Lazily created singleton that caches whether the device is online and whether background data is
 * restricted for this app, and turns those states into NetworkChangeOperation events. The
 * constructor reads both states and reports each once. After that, applyNetworkStatus and
 * applyBgDataRestrictStatus re-read one state, compare it with the cached value and send an event
 * only when it flips. Connectivity comes from ConnectivityManager's active network; restriction
 * comes from NetworkPolicyManager, with this app's Data Saver whitelist counting as not
 * restricted.
 */
package com.lge.exchange.operation.manage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkPolicyManager;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;

public class NetworkStatusChecker {

	/** enum **/
	public enum NetworkState {
		UNKNOWN, CONNECTED, DISCONNECTED
	}

	public enum BgDataState {
		UNKNOWN, RESTRICTED, ENABLED
	}

	/** fields **/
	private NetworkState mNetworkState;
	private BgDataState mBgDataState;
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile NetworkStatusChecker sInstance = null;

	public static NetworkStatusChecker getInstance() {
		if (sInstance == null) {
			synchronized (NetworkStatusChecker.class) {
				if (sInstance == null) {
					// Construction runs inside the lock and already queues two events, one for
					// network and one for background data.
					sInstance = new NetworkStatusChecker();
				}
			}
		}
		return sInstance;
	}

	private NetworkStatusChecker() {
		// UNKNOWN reads as not connected and not restricted in the boolean checks below.
		mNetworkState = NetworkState.UNKNOWN;
		mBgDataState = BgDataState.UNKNOWN;

		/** Network status initialize **/
		if (mNetworkState == NetworkState.UNKNOWN) {
			// On creation, check the current network state and report it.
			refreshNetworkStatus(EasContext.getContext());
			// If the context or ConnectivityManager is null the state stays UNKNOWN, which reads
			// as disconnected, so no-service is reported.
			if (isNetworkConnected()) {
				new NetworkChangeOperation().processFullService();
			} else if (!isNetworkConnected()) {
				new NetworkChangeOperation().processNoService();
			}
		}

		/** Background data restriction status initalization **/
		if (mBgDataState == BgDataState.UNKNOWN) {
			// If NetworkPolicyManager is null the state stays UNKNOWN, which reads as not
			// restricted, so an enabled event is sent.
			refreshBgDataRestrictStatus();
			if (isBgDataRestricted()) {
				new NetworkChangeOperation().processBgDataRestrict();
			} else if (!isBgDataRestricted()) {
				new NetworkChangeOperation().processBgDataEnable();
			}
		}
	}

	/** Network status check method **/
	public boolean isNetworkConnected() {
		// Both DISCONNECTED and UNKNOWN return false.
		if (mNetworkState == NetworkState.CONNECTED) {
			return true;
		}
		EasLog.e("Network is not connected");
		return false;
	}

	/**
	 * Only updates the cached state; no event is sent, so calling it before applyNetworkStatus can
	 * hide a change from that comparison.
	 */
	public void setNetworkAvailability(boolean isNetworkAvailable) {
		if (isNetworkAvailable) {
			mNetworkState = NetworkState.CONNECTED;
		} else {
			EasLog.e("Network is unavailable");
			mNetworkState = NetworkState.DISCONNECTED;
		}
	}

	/** Background data restriction status check method **/
	public boolean isBgDataRestricted() {
		if (mBgDataState == BgDataState.RESTRICTED) {
			return true;
		}
		EasLog.e("Background data is not restricted");
		return false;
	}

	public void setBgDataRestricted(boolean isBgDataRestricted) {
		if (isBgDataRestricted) {
			mBgDataState = BgDataState.RESTRICTED;
		} else {
			mBgDataState = BgDataState.ENABLED;
		}
	}

	/** Check network status change with method **/
	public void applyNetworkStatus(Context context) {
		// The cached value must be read before refreshing. Example: cached DISCONNECTED and the
		// active network now connected gives false then true, so full service is sent; an
		// unchanged state sends nothing.
		boolean previousNetworkState = isNetworkConnected();
		refreshNetworkStatus(context);
		if (!previousNetworkState && isNetworkConnected()) {
			new NetworkChangeOperation().processFullService();
			EasLog.d("Network is CONNECTED");
		} else if (previousNetworkState && !isNetworkConnected()) {
			new NetworkChangeOperation().processNoService();
			EasLog.e("Network is DISCONNECTED");
		}
	}

	public void applyBgDataRestrictStatus() {
		// Same before/after comparison as applyNetworkStatus, applied to the background-data
		// state.
		boolean previousBgDataState = isBgDataRestricted();
		refreshBgDataRestrictStatus();

		if (!previousBgDataState && isBgDataRestricted()) {
			new NetworkChangeOperation().processBgDataRestrict();
			EasLog.e("Background data is restricted");
		} else if (previousBgDataState && !isBgDataRestricted()) {
			new NetworkChangeOperation().processBgDataEnable();
			EasLog.d("Background data is enabled");
		}
	}

	/** Check background data restriction with method **/
	public void refreshBgDataRestrictStatus() {

		Context context = EasContext.getContext();
		NetworkPolicyManager networkPolicy = NetworkPolicyManager
				.from(context);

		if (networkPolicy != null) {
			boolean isRestricted = networkPolicy.getRestrictBackground();
			// Restricted only when global background restriction is on and this app is not
			// whitelisted; with Data Saver on and the app whitelisted, the state becomes ENABLED.
			if (isRestricted && !isAppWhitelisted(context)) {
				EasLog.e("Background data restricted");
				setBgDataRestricted(true);
			} else {
				EasLog.d("Background data enabled");
				setBgDataRestricted(false);
			}
		}
	}

	/*
	 * Check whether network status of device connected or not with method
	 */
	private void refreshNetworkStatus(Context context) {

		// A null context leaves the cached state unchanged, so a caller comparing states sees no
		// change.
		if (context == null) {
			EasLog.e("Failed to get proper network status");
		} else {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				// No active network counts as disconnected; a network must be both available and
				// connected to count as connected.
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni == null) {
					setNetworkAvailability(false);
				} else if (ni.isAvailable() && ni.isConnected()) {
					setNetworkAvailability(true);
				} else {
					setNetworkAvailability(false);
				}
			}
		}
	}

	/*
	 * Check whether the app restriction status of device with method
	 */
	private boolean isAppWhitelisted(Context context) {
		
		ConnectivityManager connMgr = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getRestrictBackgroundStatus reports on the calling app; any status other than
		// WHITELISTED returns false.
		if(connMgr != null
				&& connMgr.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
				EasLog.d("Exchange APP is whitelisted in datasaver mode...");
				return true;
			}

		return false;
	}
}
