/*
 * Turns one native response code into a status code and an error-detail number, computed once in
 * the constructor and read back through the getters. The detail comes from EasErrorDetail and is
 * then adjusted by device state. For the policy detail the adjustment depends on device-admin
 * status. For unmapped codes and the socket-exception detail it depends on whether mobile data is
 * blocked.
 */
package com.lge.exchange.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.jni.SecurityPolicyUtil;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

/**
 * This class convert a ResponseCode from enterprise server to EmailProvider
 * StatusCode
 *
 */
public class EasResponseConverter {

	private int mStatusCode;
	private int mErrorDetail;
	private EasErrorDetail mDetails = null;

	public EasResponseConverter(EasResponseCode respCode) {
		mDetails = EasErrorDetail.getInstance();
		convert(respCode);
	}

	private void convert(EasResponseCode resp) {
		EasLog.d("ResponseCode : " + resp);
		if (resp == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {
			mStatusCode = 0;
		} else {
			mStatusCode = 2;
		}
		// Unmapped codes get 0 here. For example, EAS_RESP_SSL_CONN_REQUIRED ends as status 2 with
		// detail 14.
		mErrorDetail = mDetails.get(resp.swigValue(), 0);

		// Security policy mismatch without an active device admin is reported as local policy enabling
		if (mErrorDetail == 7 && !SecurityPolicyUtil.isActiveAdmin()) {
			mErrorDetail = 81;
		} else if (mErrorDetail == 78 || mErrorDetail == 0) {
			// This applies only to detail 78 or an unmapped code: it becomes 82 when mobile data
			// is BLOCKED and is kept otherwise.
			if (isMobileNetworkBlocked()) {
				mErrorDetail = 82;
				EasLog.e("BACK_GROUND_DATA_OFF_ERROR will be returned");
			}
		}
	}

	public int getStatusCode() {
		EasLog.d("StatusCode=" + mStatusCode);
		return mStatusCode;
	}

	public int getErrorDetail() {
		EasLog.d("ErrorDetail=" + mErrorDetail);
		return mErrorDetail;
	}

	/**
	 * Returns true only when the mobile NetworkInfo reports DetailedState.BLOCKED. A missing
	 * ConnectivityManager or NetworkInfo counts as not blocked.
	 */
	private boolean isMobileNetworkBlocked() {
		final ConnectivityManager manager = (ConnectivityManager) EasContext
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {

			EasLog.e("manager is null.");
		} else {
			NetworkInfo netinfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (netinfo == null) {
				EasLog.e("Network Info is null");

			} else {
				if (netinfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {
					EasLog.e("Mobile Network is blocked for Exchange app");
					return true;
				}
			}
		}

		return false;

	}
	
	/**
	 * Returns true for the detail numbers listed below, including 81 from convert(). Any other
	 * detail, such as 0 or -1, gives false.
	 */
	public boolean isNecessaryCommonResp() {
		boolean bNecessary = false;
		switch (mErrorDetail) {
		case 7:
		case 5:
		case 54:
		case 69:
		case 70:
		case 81:
		case 85:
			bNecessary = true;
			break;

		default:
			break;
		}
		return bNecessary;
	}
}
