/*
 * Translates native response codes, keyed by their swigValue(), into integer error-detail numbers
 * through one shared lookup table. The table is a static SparseIntArray filled by the private
 * constructor. That constructor runs once, when getInstance() first touches the nested holder
 * class. Callers then read the table through get() and supply the value to use for codes that have
 * no entry. Several response codes share one detail number, so the mapping cannot be inverted.
 */
package com.lge.exchange.controller;

import android.util.SparseIntArray;

import com.lge.exchange.jni.data.EasResponseCode;

/**
 * This class manage Error Details as SWI and make Map for each error detail.
 *
 */
public class EasErrorDetail {

	/**
	 * Maps the swigValue() of a response code to a detail number. It stays empty until the
	 * singleton is constructed, and get() is an instance method, so every lookup happens after
	 * getInstance() has filled it.
	 */
	private static SparseIntArray sEASErrorDetail = new SparseIntArray();

	/**
	 * The JVM initializes this nested class, and with it INSTANCE and the table, only on the first
	 * getInstance() call. Class-initialization locking ensures a single construction even when
	 * several threads make that first call at once.
	 */
	private static class EasErrorDetailHolder {
		private static final EasErrorDetail INSTANCE = new EasErrorDetail();
	}            

	private EasErrorDetail() {
		initErrorConvertingMap();
	}

	public static EasErrorDetail getInstance() {
		return EasErrorDetailHolder.INSTANCE;
	}

	/**
	 * Each put is keyed on a code's swigValue(), and every key here appears once. Success maps to
	 * -1, so it differs from the default 0 that EasResponseConverter passes for unmapped codes.
	 */
	private static void initErrorConvertingMap() {
		sEASErrorDetail.put(EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL
				.swigValue(), -1);
		sEASErrorDetail.put(EasResponseCode.EAS_RESP_SSL_CONN_REQUIRED
				.swigValue(), 14);
		sEASErrorDetail
		.put(EasResponseCode.EAS_RESP_PROVISION_INPUT_PASSCODE.swigValue(),
				7);
		// A policy change shares detail 7 with passcode input, so the detail alone does not tell
		// the two apart.
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_PROVISION_CHANGE_POLICY.swigValue(),
				7);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_PROVISION_FAIL.swigValue(),
				8);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_DEV_WIPED.swigValue(),
				38);
		sEASErrorDetail.put(EasResponseCode.EAS_RESP_DEV_WIPED_ALREADY
				.swigValue(), 39);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_AUTH_FAIL
				.swigValue(), 5);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_CLIENT_CERT_ERROR
				.swigValue(), 16);
		// Client and server certificate errors both yield 16.
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_CERT_SERVER_ERROR
				.swigValue(), 16);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_PROTOCOL_VERSION_UNSUPPORTED
				.swigValue(), 9);
		sEASErrorDetail.put(EasResponseCode.EAS_RESP_CANCELED_ERROR
				.swigValue(), 19);
		// Both cancel codes become 19.
		sEASErrorDetail.put(EasResponseCode.EAS_RESP_SESSION_CANCELLED
				.swigValue(), 19);
		sEASErrorDetail.put(EasResponseCode.EN_EAS_RESP_MAXIMUM_DEVICE_REACHED
				.swigValue(), 61);
		sEASErrorDetail.put(
				EasResponseCode.EAS_CLIENT_UNKNOWN_HOST
				.swigValue(), 77); 
		sEASErrorDetail.put(
				EasResponseCode.EAS_CLIENT_SOCKET_EXCEPTION
				.swigValue(), 78);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_FATAL_ERROR
				.swigValue(), 54); 
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_SPECIFIED_URI_NOT_FOUND.swigValue(),
                            49);
              sEASErrorDetail.put(
		EasResponseCode.EAS_RESP_INTERNAL_SERVER_ERROR
		.swigValue(), 24);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_PERMANENT_SERVER_ERROR
				.swigValue(), 27);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_TOO_LARGE_ATTACHEDFILE.swigValue(),
                            55);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_SERVER_MAILBOX_FULL.swigValue(),
                            23);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_FOLDERCREATE_ALREADY_EXIST.swigValue(),
                            41);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_FOLDERCREATE_PARENT_NOT_FOUND.swigValue(),
                            42);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_FOLDER_ACCESS_DENIED.swigValue(),
                            43);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_FOLDER_SPECIFIED_SPECIAL_FOLDER
                            .swigValue(), 44);
              sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_SERVER_IS_BUSY
				.swigValue(), 51);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_SERVICE_NOT_SUPPORTED
				.swigValue(), 52);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_PROXY_INVALID.swigValue(),
                            53);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_SEARCH_INVALID_REQUEST.swigValue(),
                            58);
              sEASErrorDetail.put(EasResponseCode.EN_EAS_RESP_SEARCH_CONNECTION_FAILED.swigValue(),
			    59);
              sEASErrorDetail.put(EasResponseCode.EN_EAS_RESP_SEARCH_BADLINK.swigValue(),
			    60);
              sEASErrorDetail.put(EasResponseCode.EN_EAS_RESP_MOVE_INVALID_DEST_FOLDER.swigValue(),
                            62);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_IRM_FEATURE_DISABLED.swigValue(),
                            64);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_IRM_TRANSIENT_ERROR.swigValue(),
                            65);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_IRM_PERMANENT_ERROR.swigValue(),
                            66);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_IRM_INVALID_TEMPLATEID.swigValue(),
                            67);
              sEASErrorDetail.put(EasResponseCode.EAS_RESP_IRM_OPERATION_NOTPERMITTED.swigValue(),
                            68);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_PING_EXCEEDMAXFOLDERS.swigValue(),
				69);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_DEVICE_BLOCKED.swigValue(),
				70);
		sEASErrorDetail.put(
				EasResponseCode.EN_EAS_RESP_COMMON_STATUS_SERVER_ERROR.swigValue(),
				76);
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_SSL_ERROR_CCMODE.swigValue(),
				80
				);
		// A sync-key mismatch reuses 24, the same detail as an internal server error.
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_BOX_SYNCKEY_MISMATCH.swigValue(),
				24
		);
		/* when network is unavailable */
		sEASErrorDetail.put(
				EasResponseCode.EAS_RESP_NETWORK_ERROR.swigValue(),
				20
				);
                sEASErrorDetail.put(
                                EasResponseCode.EAS_RESP_ACCOUNT_ONLY_WIPE.swigValue(),
                                85);
	}

	/**
	 * Returns the mapped detail for resp, or defaultvalue when resp has no entry; for example,
	 * get(unmappedCode, 0) gives 0. Nothing writes the table after construction.
	 */
	public synchronized int get(int resp, int defaultvalue) {
		return sEASErrorDetail.get(resp, defaultvalue);
	}
}
