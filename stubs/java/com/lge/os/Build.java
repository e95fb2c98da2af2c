/*
 * Stands in for the LG framework's com.lge.os.Build: the LG UI release and the carrier target of
 * the device. Read from system properties; a stock Android device sets neither, so it has LG UI
 * release 0 and an empty operator.
 */
package com.lge.os;

import android.os.SystemProperties;

public class Build {

    public static class LGUI_VERSION {
        /** LG UI release number, 0 on a device without LG UI. */
        public static final int RELEASE = SystemProperties.getInt("ro.lge.lguiversion", 0);
    }

    public static class CA_TARGET {
        /** Carrier the build is made for, such as "VZW"; empty for an open build. */
        public static final String OPERATOR = SystemProperties.get("ro.build.target_operator", "");
    }
}
