/*
 * Stand-in for LG's internal MDM service (com.lge.mdm.LGMDMManagerInternal). Only setGrant is
 * called: it grants or revokes this app's read access to the private key stored under a KeyChain
 * alias. The grants are kept here.
 */
package com.lge.mdm;

import java.util.HashSet;
import java.util.Set;

public class LGMDMManagerInternal {
    private static LGMDMManagerInternal sInstance;

    private final Set<String> mGrantedAliases = new HashSet<String>();

    public static synchronized LGMDMManagerInternal getInstance() {
        if (sInstance == null) {
            sInstance = new LGMDMManagerInternal();
        }
        return sInstance;
    }

    /** False for a null alias; otherwise the grant is recorded or removed. */
    public synchronized boolean setGrant(String alias, boolean grant) {
        if (alias == null) {
            return false;
        }
        if (grant) {
            mGrantedAliases.add(alias);
        } else {
            mGrantedAliases.remove(alias);
        }
        return true;
    }
}
