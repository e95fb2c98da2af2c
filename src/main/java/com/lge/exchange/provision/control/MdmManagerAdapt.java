/*
 * Translates Exchange ActiveSync policy values into calls on the LG MDM manager, and reads the
 * current MDM state back. Most policies have a setter and a getter. Setters turn the integer
 * policy value into a boolean or flag and pass the admin component given to the constructor.
 * Getters pass null instead of the admin component. Every call catches and logs its own failure
 * and returns a fixed default, so callers never see an exception. Granting private-key access goes
 * through the internal manager: a reflection check runs first, then a bounded retry loop.
 */
package com.lge.exchange.provision.control;

import android.content.ComponentName;

import com.lge.exchange.log.EasLog;
import com.lge.exchangecommon.provider.EasPolicy;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.LGMDMManagerInternal;

import java.lang.reflect.Method;

/**
 * Holds no mutable state beyond the three fields set in the constructor, so every method can be
 * called in any order once an instance exists.
 */
class MdmManagerAdapt {

	private ComponentName mComponentName;
	private LGMDMManager mMdmManager;
	private LGMDMManagerInternal mMdmManagerInternal;

	/**
	 * The only wipe flag this class ever passes to LGMDMManager.wipeData, used by wipeData().
	 */
	private static final int WIPE_FACTORY_RESET_AND_SD_CARD = 1;

	/**
	 * Constructor for MDM manager adapter. <br/>
	 * 
	 * @param admin
	 */
	MdmManagerAdapt(ComponentName admin) {
		// The admin component is kept for all setter calls; the two manager instances come from
		// their getInstance factories and are never replaced.
		mComponentName = admin;
		mMdmManager = LGMDMManager.getInstance();
		mMdmManagerInternal = LGMDMManagerInternal.getInstance();
	}

	/**
	 * Password Recovery
	 * 
	 * @param value
	 * @return the result string from MDM, or null
	 */
	String setPasswordRecoveryEnabled(int value) {
		// Stays null if the policy conversion or the MDM call throws, so a null return means
		// either failure or a null reply from MDM.
		String result = null;
		try {
			boolean enabled = EasPolicy.isPolicyTrue(value);
			EasLog.d("enabled = " + enabled);
			// The third argument is always true for this call.
			result = mMdmManager.setPasswordRecoveryEnabled(mComponentName,
					enabled, true);
			EasLog.d("result = " + result);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return result;
	}

	/**
	 * Password Recovery
	 * 
	 * @return whether password recovery is enabled.
	 */
	boolean getPasswordRecoveryEnabled() {
		// Starts as true, so a failed query reports password recovery as enabled.
		boolean result = true;
		try {
			// Passing null rather than mComponentName is the pattern every getter in this class
			// follows.
			result = mMdmManager.getPasswordRecoveryEnabled(null);
			EasLog.d("result = " + result);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return result;
	}

	/**
	 * Allow complex password for EAS
	 * 
	 * @param value
	 */
	void setAllowPasswordComplexForEAS(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			mMdmManager.setAllowPasswordComplexForEAS(mComponentName, allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	void setAllowSimplePassword(int iValue) {
        try {
            boolean allow = EasPolicy.isPolicyTrue(iValue);
            EasLog.d("allow = " + allow);
            // Allowing simple passwords clears both limits to 0, and disallowing sets both to 4.
            // Both values sit on the right side of the threshold of 2 used by
            // getAllowSimplePassword, so a set followed by a get agrees: 0 gives true, 4 gives
            // false.
            if (allow) {
                mMdmManager.setAllowMaximumRepeatedPassword(mComponentName, 0);
                mMdmManager.setAllowMaximumSequentialPassword(mComponentName, 0);
            } else {
                mMdmManager.setAllowMaximumRepeatedPassword(mComponentName, 4);
                mMdmManager.setAllowMaximumSequentialPassword(mComponentName, 4);
            }
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } 
	}

	/**
	 * @return boolean
	 */
	boolean getAllowSimplePassword() {
		// Simple passwords are not allowed if either the repeated or the
		// sequential character limit is 2 or more.
		try {
			// The repeated limit is checked first and returns early, so the sequential limit is
			// only queried when the repeated one is below 2. For example, with repeated 1 and
			// sequential 3, the result is false from the second check.
			int maxRepeatingCharacer = mMdmManager
					.getAllowMaximumRepeatedPassword(null);
			if (maxRepeatingCharacer >= 2) {
				EasLog.d("Simple password is not allowed. maxRepeatingCharacer = "
										+ maxRepeatingCharacer);
				return false;
			}

			int maxSequentialCharacer = mMdmManager
					.getAllowMaximumSequentialPassword(null);
			if (maxSequentialCharacer >= 2) {
				EasLog.d("Simple password is not allowed. maxSequentialCharacer = "
										+ maxSequentialCharacer);
				return false;
			}
		} catch (Exception e) {
			// If either query throws, control falls through to the final return, so a failed query
			// reports simple passwords as allowed.
			EasLog.e("Exception ", e);
		}
		EasLog.d("Simple password is allowed.");
		return true;
	}

	/**
	 * Allow Max Character Repetition Number
	 * 
	 * @return allow
	 */
	int getAllowMaximumRepeatedPassword() {
		// Returns -1 when the query throws, which callers can tell apart from any limit MDM
		// reports.
		int allow = -1;
		try {
			allow = mMdmManager.getAllowMaximumRepeatedPassword(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Max Character Sequence Number
	 * 
	 * @return allow
	 */
	int getAllowMaximumSequentialPassword() {
		int allow = -1;
		try {
			allow = mMdmManager.getAllowMaximumSequentialPassword(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Browser
	 * 
	 * @param value
	 */
	void setAllowBrowser(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);

			// The EAS browser policy is applied through the non-WebKit browser restriction only.
			mMdmManager.setAllowNonWebkitBrowser(mComponentName, allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	/**
	 * Reads the same non-WebKit restriction that setAllowBrowser writes, defaulting to true on
	 * failure.
	 */
	boolean getAllowBrowser() {
		boolean result = true;
		try {
			result = mMdmManager.getAllowNonWebkitBrowser(null);
			EasLog.d("result = " + result);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return result;
	}

	/**
	 * Allow Wi-Fi
	 * 
	 * @param value
	 */
	void setAllowWifi(int value) {
        try {
            boolean allow = EasPolicy.isPolicyTrue(value);
            EasLog.d("allow = " + allow);
            mMdmManager.setAllowWifi(mComponentName, allow);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
	}

	/**
	 * Defaults to true when the query throws, like the other boolean getters except
	 * getAllowMultiUser.
	 */
	boolean getAllowWifi() {
		boolean allow = true;
		try {
			allow = mMdmManager.getAllowWifi(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Bluetooth
	 * 
	 * @param value
	 */
	void setAllowBluetooth(int value) {
		try {
			// Uses the three-way mapping below instead of isPolicyTrue, because the MDM call takes
			// an int flag rather than a boolean.
			int flag = convertBluetoothMdmValue(value);
			EasLog.d("mdmFlag = " + flag);
			mMdmManager.setAllowBluetooth(mComponentName, flag);
		} catch (NoSuchMethodError e) {
			EasLog.e("NoSuchMethodError ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	/**
	 * Maps the EAS Bluetooth policy value to the MDM Bluetooth flag.
	 */
	private int convertBluetoothMdmValue(int value) {
		int flag;
        // Maps 0 to 0 and 1 to 1, and sends any other value to 2. For example, a policy value of 2
        // or of -1 both become flag 2.
        switch (value) {
        case 0: {
            flag = 0;
            break;
        }
        case 1: {
            flag = 1;
            break;
        }
        default: {
            flag = 2;
            break;
        }
        }
		return flag;
	}

	/**
	 * Returns -1 if the query throws; otherwise it returns whatever flag MDM reports, in the same
	 * range that convertBluetoothMdmValue produces.
	 */
	int getAllowBluetooth() {
		int allow = -1;
		try {
			allow = mMdmManager.getAllowBluetooth(null);
			EasLog.d("allow = " + allow);
		} catch (NoSuchMethodError e) {
			EasLog.e("NoSuchMethodError ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Storage Card
	 * 
	 * @param value
	 */
	void setAllowStorageCard(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			// The EAS storage-card policy is applied as the external memory slot restriction.
			mMdmManager.setAllowExternalMemorySlot(mComponentName, allow);
		} catch (NoSuchMethodError e) {
			EasLog.e("NoSuchMethodError ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	boolean getAllowStorageCard() {
		boolean allow = true;
		try {
			allow = mMdmManager.getAllowExternalMemorySlot(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Text Messaging
	 * 
	 * @param value
	 */
	void setAllowTextMessaging(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			// Only SMS sending is restricted here; the boolean is passed unchanged.
			mMdmManager.setAllowSendingSms(mComponentName, allow);
		} catch (NoSuchMethodError e) {
			EasLog.e("NoSuchMethodError ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	boolean getAllowTextMessaging() {
		boolean allow = true;
		try {
			allow = mMdmManager.getAllowSendingSms(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Internet Sharing
	 * 
	 * @param value
	 */
	void setAllowInternetSharing(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			// Internet sharing is applied as the tethering restriction.
			mMdmManager.setAllowTethering(mComponentName, allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	boolean getAllowInternetSharing() {
		boolean allow = true;
		try {
			allow = mMdmManager.getAllowTethering(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Unsigned Applications
	 * 
	 * @param value
	 */
	void setAllowUnsignedApplications(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			mMdmManager.setAllowUnsignedApplication(mComponentName, allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	boolean getAllowUnsignedApplications() {
		boolean allow = true;
		try {
			allow = mMdmManager.getAllowUnsignedApplication(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Unsigned Installation Packages
	 * 
	 * @param value
	 */
	void setAllowUnsignedInstallationPackages(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			// Unsigned installation packages are mapped to the unknown-source installation
			// restriction.
			mMdmManager.setAllowUnknownSourceInstallation(mComponentName, allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	boolean getAllowUnsignedInstallationPackages() {
		boolean allow = true;
		try {
			allow = mMdmManager.getAllowUnknownSourceInstallation(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow Consumer Email
	 * 
	 * @param value
	 */
	void setAllowConsumerEmail(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			mMdmManager.setAllowConsumerEmail(mComponentName, allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	boolean getAllowConsumerEmail() {
		boolean allow = true;
		try {
			allow = mMdmManager.getAllowConsumerEmail(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Allow POP, IMAP Email
	 * 
	 * @param value
	 */
	void setAllowPOPIMAPEmail(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			mMdmManager.setAllowPOPIMAPEmail(mComponentName, allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	boolean getAllowPOPIMAPEmail() {
		boolean allow = true;
		try {
			allow = mMdmManager.getAllowPOPIMAPEmail(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Manual sync when roaming
	 * 
	 * @param value
	 */
	void setManualSyncWhenRoaming(int value) {
		try {
			boolean allow = EasPolicy.isPolicyTrue(value);
			EasLog.d("allow = " + allow);
			mMdmManager.setManualSyncWhenRoaming(mComponentName, allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	boolean getManualSyncWhenRoaming() {
		boolean allow = true;
		try {
			allow = mMdmManager.getManualSyncWhenRoaming(null);
			EasLog.d("allow = " + allow);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return allow;
	}

	/**
	 * Require Device Encryption and SD Card Encryption
	 * 
	 * @param deviceEnc
	 * @param sdcardEnc
	 */
	void setEncryptionPolicy(int deviceEnc, int sdcardEnc) {

		try {
			// Only sdcardEnc affects the flags. For example, (1, 1) gives 2, (1, 0) gives 0, and
			// (0, 1) gives 2.
			int flags = getEncryptionType(deviceEnc, sdcardEnc);
			EasLog.d("flags = " + flags);
			mMdmManager.setEncryptionPolicyForEas(mComponentName, flags);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	/**
	 * Only the SD card encryption setting is mapped; device encryption is
	 * ignored.
	 * 
	 * @param deviceEnc
	 * @param sdcardEnc
	 * @return flags - 2 for SD card encryption, 0 otherwise
	 */
	private int getEncryptionType(int deviceEnc, int sdcardEnc) {
		// Only the exact value 1 requests SD card encryption; any other value, such as 2, yields
		// 0.
		if (sdcardEnc == 1) {
		    return 2;
		}
		return 0;
	}

	/**
	 * Current selected Encryption Type.
	 * 
	 * @return result - the encryption type, or -1 on failure
	 */
	private int getEncryptionPolicy() {
		// Stays -1 when the query throws, which isSdCardEncryptionSet then treats as not set.
		int result = -1;
		try {
			result = mMdmManager.getEncryptionPolicyForEas(null);
			EasLog.d("result = " + result);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return result;
	}

	/**
	 * Wipes the device with factory reset and SD card wipe.
	 */
	void wipeData() {
		try {
			EasLog.d("flags = " + WIPE_FACTORY_RESET_AND_SD_CARD);
			// The flag is fixed, so callers cannot choose a narrower wipe through this method.
			mMdmManager.wipeData(WIPE_FACTORY_RESET_AND_SD_CARD);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
	}

	/**
	 * Compares against the same value 2 that getEncryptionType produces, so this returns true
	 * after a successful setEncryptionPolicy with sdcardEnc equal to 1.
	 */
	boolean isSdCardEncryptionSet() {
		// 2: SD card encryption
		if (getEncryptionPolicy() == 2) {
			return true;
		}
		EasLog.d("SD card encryption is not set");
		return false;
	}

	/**
	 * Takes a boolean directly instead of an EAS integer, so no isPolicyTrue conversion is
	 * applied.
	 */
	void setAllowMultiUser(boolean value) {
	    try {
	        EasLog.d("allow = " + value);
	        mMdmManager.setAllowMultiUser(mComponentName, value);
	    } catch (Exception e) {
	        EasLog.e("Exception ", e);
	    }
	}

	boolean getAllowMultiUser() {
	    // Unlike the other boolean getters, this one defaults to false when the query throws.
	    boolean result = false;
	    try {
	        result = mMdmManager.getAllowMultiUser(null);
	        EasLog.d("result = " + result);
	    } catch (Exception e) {
	        EasLog.e("Exception ", e);
	    }
	    return result;
	}
	
	/**
	 * Tries setGrant up to 100 times, sleeping 10 ms after each failure, so a grant that never
	 * succeeds costs about one second of sleeping plus the call time. The loop stops at the first
	 * success and returns true. If the sleep is interrupted, the outer catch logs it and the
	 * method returns the last status, which is false.
	 */
	boolean setGrantToReadPrivateKey(String alias) {
        boolean status = false;

        try {
            // Checks by reflection before calling, so an internal manager without setGrant leads
            // to a logged false instead of an error at the call.
            if (isAvailableSetGrantMethod()) {
                for (int i = 0; i < 100; i++) {
                    status = mMdmManagerInternal.setGrant(alias, true);
                    if (status) {
                        EasLog.d("index = " + i);
                        break;
                    } else {
                        Thread.sleep(10);
                    }
                }

                EasLog.d("status = " + status);
                return status;
            } else {
                EasLog.e("isAvailableSetGrantMethod returns false");
                status = false;
            }
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
        return status;
	}

	private boolean isAvailableSetGrantMethod() {
	    boolean result = false;
	    try {
	        // The lookup needs an exact public signature of String and primitive boolean; when no
	        // such method exists, getMethod throws NoSuchMethodException, caught below, and the
	        // method returns false.
	        Method method = mMdmManagerInternal.getClass().getMethod(
	                "setGrant", String.class, Boolean.TYPE);
	        if (method == null) {
                EasLog.e("method is null!");
	        } else {
                result = true;
            }
	    } catch (NoSuchMethodException e) {
	        EasLog.e("NoSuchMethodException ", e);
	    }
	    return result;
	}
}
