/*
 * Stand-in for LG's storage card encryption service (com.lge.systemservice.core.LGSDEncManager).
 * Encryption is supported when the device has a removable storage volume; the card's encryption
 * state is kept in a field and starts unencrypted.
 */
package com.lge.systemservice.core;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class LGSDEncManager {
    private boolean mStorageEncrypted;

    LGSDEncManager() {
    }

    /** Whether the storage card is encrypted as the MDM policy asks. */
    public boolean MDMStorageEncryptionStatus() {
        return mStorageEncrypted;
    }

    public static boolean getSDEncSupportStatus(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return false;
        }
        for (StorageVolume volume : sm.getStorageVolumes()) {
            if (volume.isRemovable()) {
                return true;
            }
        }
        return false;
    }
}
