/*
 * Decides whether a changed Exchange policy needs the user to act, by comparing the policy's
 * demands with what the policy control and device report. Each check returns false on missing
 * inputs or when the policy does not ask for that item, and true only when every later test in its
 * chain passes. isUserActionRequired runs the checks in a fixed order: password, other email,
 * device encryption, storage card.
 */
package com.lge.exchange.provision.control;

import android.content.Context;

import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.log.EasLog;
import com.lge.exchangecommon.provider.EasPolicy;

public class UserAction {
	private EasPolicy mPolicy;
	private PolicyControl mPolicyCtrl;
	private Context mContext;

	public UserAction(Context context, EasPolicy policy, PolicyControl policyCtrl) {
		mContext = context;
		mPolicy = policy;
		mPolicyCtrl = policyCtrl;
	}

	/**
	 * A policy with devicePasswordEnabled 0 never needs a new password, whatever the control
	 * reports.
	 */
	public boolean isNewPasswordRequired() {
		boolean newPasswordNeeded = false;
		
		if ((mPolicy == null) || (mPolicyCtrl == null)) {
			EasLog.e("Invalid parameter!!");
		} else if (mPolicy.devicePasswordEnabled == 0) {
			EasLog.d("DevicePasswordEnabled is disabled.");
		} else if (mPolicyCtrl.isNewPasswordRequired() == false) {
			EasLog.e("mPolicyCtrl.isNewPasswordNeeded() returned false.");
		} else {
			newPasswordNeeded = true;
		}
		return newPasswordNeeded;
	}
	
	/**
	 * Deletion is needed only when the policy forbids other email, the MDM does not allow it
	 * either, and such an account still exists.
	 */
	public boolean isDeletingOtherEmailRequired() {
		boolean deletingEmailRequired = false;
		
		if (mPolicy == null) {
			EasLog.e("Invalid parameter!!");
		} else if (mPolicy.isOtherEmailAllowed()) {
			EasLog.d("Other email account is allowed.");
		} else if (mPolicyCtrl.isAllowedOtherEmail()) {
			EasLog.d("Other email account is allowed by mdm!");
		} else if (EasHostAuth.isOtherEmailExisted() == false) {
			EasLog.d("Other email is alread deleted!");
		} else {
			deletingEmailRequired= true;
		}
		return deletingEmailRequired;
	}
	
	/**
	 * Encryption is required only when the policy asks for it, the control reports it set, the
	 * device supports it and is not yet encrypted; an already encrypted device yields false.
	 */
	public boolean isDeviceEncryptionRequired() {
		boolean deviceEncryptionRequired = false;
		
		if ((mContext == null) || (mPolicy == null) || (mPolicyCtrl == null)) {
			EasLog.e("Invalid parameter!!");
		} else if (mPolicy.requireDeviceEncryption == 0) {
			EasLog.d("RequireDeviceEncryption is disabled.");
		} else if (mPolicyCtrl.isDeviceEncryptionSet() == false) {
			EasLog.e("Encryption policy is not set to MDM");
		} else if (EncryptionChecker.isDeviceEncryptionSupported(mContext) == false) {
			EasLog.d("Device does not support encryption");
		} else if (EncryptionChecker.isDeviceEncrypted()) {
			EasLog.e("Device is not encrypted");
		} else {
			deviceEncryptionRequired = true;
		}
		return deviceEncryptionRequired;
	}

	/**
	 * Same chain as the device check, using the control's SD card check and the storage-card
	 * support and encryption tests.
	 */
	public boolean isSdCardEncryptionRequired() {
		boolean sdCardEncryptionRequired = false;
		
		if ((mContext == null) || (mPolicy == null) || (mPolicyCtrl == null)) {
			EasLog.e("Invalid parameter!!");
		} else if (mPolicy.requireStorageCardEncryption == 0) {
			EasLog.d("RequireStorageCardEncryption is disabled.");
		} else if (mPolicyCtrl.isSdCardEncryptionSet() == false) {
			EasLog.e("SD card encryption policy is not set to MDM");
		} else if (EncryptionChecker.isStorageCardEncryptionSupported(mContext) == false) {
			EasLog.e("SD card encryption is not supported!");
		} else if (EncryptionChecker.isStorageCardEncrypted(mContext)) {
			EasLog.e("SD card is already encrypted.");
		} else {
			sdCardEncryptionRequired = true;
		}
		return sdCardEncryptionRequired;
	}

	/**
	 * Starts as true and drops to false only when all four checks are false; later checks are
	 * skipped once one is true, so only the first reason is logged.
	 */
	public boolean isUserActionRequired() {
		boolean userActionRequired = true;
		if (isNewPasswordRequired()) {
			EasLog.d("Policy is changed! Password should be changed.");
		} else if(isDeletingOtherEmailRequired()) {
			EasLog.d("Policy is changed! Other email account should be deleted.");
		} else if(isDeviceEncryptionRequired()) {
			EasLog.d("Policy is changed! Device encryption is required!");
		} else if(isSdCardEncryptionRequired()) {
			EasLog.d("Policy is changed! Storage card is required!");
		} else {
			userActionRequired = false;
		}
		return userActionRequired;
	}
}
