/*
 * Stand-in for LG's system service context (com.lge.systemservice.core.LGContext), through which
 * apps reach LG-only system services by name. Only the storage card encryption service
 * ("lgsdencryption") exists here; any other name gives null, as for a service the device lacks.
 */
package com.lge.systemservice.core;

import android.content.Context;

public class LGContext {
    private static final String LGSDENCRYPTION_SERVICE = "lgsdencryption";

    private static LGSDEncManager sSdEncManager;

    public LGContext(Context context) {
    }

    public Object getLGSystemService(String name) {
        if (LGSDENCRYPTION_SERVICE.equals(name)) {
            synchronized (LGContext.class) {
                if (sSdEncManager == null) {
                    sSdEncManager = new LGSDEncManager();
                }
                return sSdEncManager;
            }
        }
        return null;
    }
}
