/*
 * Applies Exchange ActiveSync policies through an MdmManagerAdapt wrapper on top of the base
 * PolicyControl, and reports device state back for compliance checks. setPolicy runs the base
 * policy first and, only if that succeeds, pushes device restrictions, then password rules, then
 * makes sure multi-user is on. A recovery password returned by the MDM layer is cached in private
 * shared preferences so provisionComplete can later send it to the server; an empty string there
 * means none is stored. Each method builds a fresh MdmManagerAdapt for the stored admin component
 * instead of keeping one.
 */
package com.lge.exchange.provision.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.ProvisionOperation;
import com.lge.exchangecommon.provider.EasPolicy;

class PolicyControlForMdm extends PolicyControl {
	/**
	 * Private preferences holding the cached recovery password, shared by setNewRecoveryPassword,
	 * removeRecoveryPassword and provisionComplete.
	 */
	private SharedPreferences mSharedPreferences;
	private static final String PREFERENCES_NAME = "com.lge.exchange.provision.preferences";

	private static final String PREFERENCE_PASSWORD_RECOVERY_STRING = "passwordRecoveryString";

	// for distinguishing simple passwords
	private static final String REPEATING_CHARACTER = "is_repeated_password";
	private static final String SEQUENTIAL_CHARACTER = "is_sequential_password";
	private static final String DICTIONARY_CHARACTER = "is_dictionary_password";
	private static final String SIMPLE_PASSWORD_SET_STRING = "is_simple_password";
	/**
	 * Both flags count as set when the secure setting reads 1.
	 */
	private static final int SIMPLE_PASSWORD_SET_TRUE = 1;
	private static final int DICTIONARY_PASSWORD_SET_TRUE = 1;

	PolicyControlForMdm(Context context, ComponentName admin) {
		super(context, admin);
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns false only when the base setPolicy fails, and then no MDM setting is touched; the
	 * MDM calls return nothing here, so they never change the result.
	 */
	@Override
	public boolean setPolicy(EasPolicy policy) {
		boolean result = true;
		if (!super.setPolicy(policy)) {
			EasLog.e("setPolicy() is failed!");
			result = false;
		} else {
			MdmManagerAdapt mdmManager = new MdmManagerAdapt(mComponentName);

			setDevicePolicies(mdmManager, policy);

			setPasswordPolicies(mdmManager, policy);

			// Multi-user is turned on after the other policies whenever it is off; it is never
			// turned off here.
			if (!mdmManager.getAllowMultiUser()) {
				mdmManager.setAllowMultiUser(true);
			}
		}
		return result;
	}

	/**
	 * Each field uses a negative value as "not specified": only values of 0 or above reach the
	 * MDM, so allowWiFi = -1 leaves the current Wi-Fi setting as it is.
	 */
	void setDevicePolicies(MdmManagerAdapt mdmManager, EasPolicy policy) {
		if (policy.allowWiFi >= 0) {
			mdmManager.setAllowWifi(policy.allowWiFi);
		}

		if (policy.allowBluetooth >= 0) {
			mdmManager.setAllowBluetooth(policy.allowBluetooth);
		}

		if (policy.allowBrowser >= 0) {
			mdmManager.setAllowBrowser(policy.allowBrowser);
		}

		if (policy.allowTextMessaging >= 0) {
			mdmManager.setAllowTextMessaging(policy.allowTextMessaging);
		}

		if (policy.allowStorageCard >= 0) {
			mdmManager.setAllowStorageCard(policy.allowStorageCard);
		}

		if (policy.allowPopImapEmail >= 0) {
			mdmManager.setAllowPOPIMAPEmail(policy.allowPopImapEmail);
		}

		if (policy.allowConsumerEmail >= 0) {
			mdmManager.setAllowConsumerEmail(policy.allowConsumerEmail);
		}

		if (policy.requireManualSyncWhenRoaming >= 0) {
			mdmManager.setManualSyncWhenRoaming(policy.requireManualSyncWhenRoaming);
		}

		if (policy.allowInternetSharing >= 0) {
			mdmManager.setAllowInternetSharing(policy.allowInternetSharing);
		}

		if (policy.allowUnsignedApplications >= 0) {
			mdmManager.setAllowUnsignedApplications(policy.allowUnsignedApplications);
		}

		if (policy.allowUnsignedInstallationPackages >= 0) {
			mdmManager.setAllowUnsignedInstallationPackages(policy.allowUnsignedInstallationPackages);
		}

		// Encryption is one combined call made when either field is specified, and both values are
		// passed, so one may still be negative, e.g. device 1 with storage card -1.
		if (policy.requireDeviceEncryption >= 0
				|| policy.requireStorageCardEncryption >= 0) {
			mdmManager.setEncryptionPolicy(policy.requireDeviceEncryption, policy.requireStorageCardEncryption);
		}
	}

	/**
	 * Recovery has no "not specified" case: any value other than 1, including -1, removes the
	 * recovery password.
	 */
	void setPasswordPolicies(MdmManagerAdapt mdmManager, EasPolicy policy) {
		if (policy.allowSimpleDevicePassword >= 0) {
			mdmManager.setAllowSimplePassword(policy.allowSimpleDevicePassword);
		}

		if (policy.passwordRecoveryEnabled == 1) {
			setNewRecoveryPassword(mdmManager);
		} else {
			removeRecoveryPassword(mdmManager);
		}
	}

	/**
	 * A non-empty cached string means recovery is already set up, so the MDM is not asked again
	 * and the same string is kept; null and the empty string written by removeRecoveryPassword
	 * both count as unset.
	 */
	private void setNewRecoveryPassword(MdmManagerAdapt mdmManager) {
		String recoverPassword = mSharedPreferences.getString(PREFERENCE_PASSWORD_RECOVERY_STRING, null);
		if ((recoverPassword != null) && !recoverPassword.equals("")) {
			EasLog.d("Recover password is already set.");
		} else {
			recoverPassword = mdmManager.setPasswordRecoveryEnabled(1);
			// Nothing is cached on null, so the next call asks the MDM again.
			if (recoverPassword == null) {
				EasLog.e("recoverPassword is null!");
			} else {
				// commit() writes the value synchronously before returning.
				mSharedPreferences.edit().putString(PREFERENCE_PASSWORD_RECOVERY_STRING, recoverPassword).commit();
			}
		}
	}

	/**
	 * The MDM is told to disable recovery only while this component is an active admin; the cache
	 * is cleared either way, by storing an empty string rather than removing the key.
	 */
	private void removeRecoveryPassword(MdmManagerAdapt mdmManager) {
		if (super.isActiveAdmin()) {
			mdmManager.setPasswordRecoveryEnabled(0);
		}
		mSharedPreferences.edit().putString(PREFERENCE_PASSWORD_RECOVERY_STRING, "").commit();
	}

	@Override
	public void remoteWipe() {
		MdmManagerAdapt mdmManager = new MdmManagerAdapt(mComponentName);
		mdmManager.wipeData();
	}

	/**
	 * Starts from true: a simple password while the MDM forbids simple passwords always needs
	 * replacing without asking the base class; otherwise only a false from the base class turns
	 * the result false.
	 */
	@Override
	boolean isNewPasswordRequired() {
		boolean result = true;

		MdmManagerAdapt mdmManager = new MdmManagerAdapt(mComponentName);
		if (!mdmManager.getAllowSimplePassword() && isSimplePasswordSetByUser(mdmManager)) {
			EasLog.d("Current password is simple password.");
			result = true;
		} else if (super.isNewPasswordRequired() == false) {
			EasLog.d("super.isNewPasswordNeeded() returned false.");
			result = false;
		}

		return result;
	}

	/**
	 * Reads three secure-setting counters, each -1 when absent. If all three are absent it falls
	 * back to the simple-password flag, whose own default is 1, so a device with none of these
	 * keys counts as having a simple password. Otherwise the first match wins: a repeat count of 4
	 * against an MDM maximum of 3 is simple, as is a dictionary flag of 1.
	 */
	private boolean isSimplePasswordSetByUser(MdmManagerAdapt mdmManager) {
		boolean result = false;
		int repeatingCharacterPassword = Settings.Secure.getInt(EasContext.getContext().getContentResolver(), REPEATING_CHARACTER, -1);
		int sequentialCharacterPassword = Settings.Secure.getInt(EasContext.getContext().getContentResolver(), SEQUENTIAL_CHARACTER, -1);
		int dictionaryPassword = Settings.Secure.getInt(EasContext.getContext().getContentResolver(), DICTIONARY_CHARACTER, -1);
		if ((repeatingCharacterPassword == -1)
				&& (sequentialCharacterPassword == -1)
				&& (dictionaryPassword == -1)) {
			EasLog.w("Repeating character and sequential character are not existed in Settings DB!");
			if (Settings.Secure.getInt(EasContext.getContext().getContentResolver(), SIMPLE_PASSWORD_SET_STRING, SIMPLE_PASSWORD_SET_TRUE) == SIMPLE_PASSWORD_SET_TRUE) {
				EasLog.d("Current password is simple password.");
				result = true;
			}
		} else if (repeatingCharacterPassword >= mdmManager.getAllowMaximumRepeatedPassword()) {
			EasLog.d("Current password is simple password.");
			result = true;
		} else if (sequentialCharacterPassword >= mdmManager.getAllowMaximumSequentialPassword()) {
			EasLog.d("Current password is simple password.");
			result = true;
		} else if (dictionaryPassword == DICTIONARY_PASSWORD_SET_TRUE) {
			EasLog.d("Current password is simple password.");
			result = true;
		} else {
			EasLog.d("Current password is not simple password.");
		}
		return result;
	}

	/**
	 * The base result is only logged and this method always returns true. With recovery enabled,
	 * the cached string, possibly null if the MDM never returned one, is sent for the account,
	 * whose id is narrowed from long to int.
	 */
	@Override
	public boolean provisionComplete(long accountId, boolean isPasswordRecoveryEnabled) {
		if (super.provisionComplete(accountId, isPasswordRecoveryEnabled) == false) {
			EasLog.e("super.provisionComplete() returns false");
		}

		if (isPasswordRecoveryEnabled) {
			ProvisionOperation provisionOp = new ProvisionOperation(Long.valueOf(accountId).intValue());
			provisionOp.sendRecoveryPassword(mSharedPreferences.getString(PREFERENCE_PASSWORD_RECOVERY_STRING, null));
		}
		return true;
	}

	/**
	 * Always reports device encryption as set, so UserAction goes on to test the device itself.
	 */
	@Override
	boolean isDeviceEncryptionSet() {
		return true;
	}

	@Override
	boolean isSdCardEncryptionSet() {
		MdmManagerAdapt mdmManager = new MdmManagerAdapt(mComponentName);
		return mdmManager.isSdCardEncryptionSet();
	}

	/**
	 * True only when the MDM allows both POP/IMAP and consumer email.
	 */
	@Override
	boolean isAllowedOtherEmail() {
		MdmManagerAdapt mdmManager = new MdmManagerAdapt(mComponentName);

		boolean allowedEmail = false;
		if (mdmManager.getAllowPOPIMAPEmail() && mdmManager.getAllowConsumerEmail()) {
			allowedEmail = true;
		} else {
			EasLog.d("POP/IMAP and consumer email is not allowed!");
		}

		return allowedEmail;
	}

	/**
	 * Clears the recovery password before the base removal and returns only the base result.
	 */
	@Override
	public boolean removeAll() {
		MdmManagerAdapt mdmManager = new MdmManagerAdapt(mComponentName);
		removeRecoveryPassword(mdmManager);

		return super.removeAll();
	}

	/**
	 * Returns the MDM layer's result unchanged.
	 */
	@Override
	public boolean setGrantToReadPrivateKey(String uid) {
		MdmManagerAdapt mdmManager = new MdmManagerAdapt(mComponentName);
		return mdmManager.setGrantToReadPrivateKey(uid);
	}

}
