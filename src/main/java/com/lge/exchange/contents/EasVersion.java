/*
 * Defines the ActiveSync protocol versions twice: as integer codes ordered from oldest to newest,
 * and as version strings. 2.5 is the default, and the supported list is built once when the class
 * loads.
 */
package com.lge.exchange.contents;

import java.util.ArrayList;

/**
 * Class for define ActiveSync version.
 *
 */
public class EasVersion {

    /**
     * The codes run from 0 to 6 in the same order as the strings and the supported list, so a code
     * equals its string's index there; PROTOCOL_VER_14_0_ENUM is 3, and index 3 holds "14.0".
     */
    public static final int PROTOCOL_VER_2_5_ENUM = 0;
    public static final int PROTOCOL_VER_12_0_ENUM = 1;
    public static final int PROTOCOL_VER_12_1_ENUM = 2;
    public static final int PROTOCOL_VER_14_0_ENUM = 3;
    public static final int PROTOCOL_VER_14_1_ENUM = 4;
    public static final int PROTOCOL_VER_16_0_ENUM = 5;
    public static final int PROTOCOL_VER_16_1_ENUM = 6;
    public static final String PROTOCOL_VER_2_5 = "2.5";
    public static final String PROTOCOL_VER_12_0 = "12.0";
    public static final String PROTOCOL_VER_12_1 = "12.1";
    public static final String PROTOCOL_VER_14_0 = "14.0";
    public static final String PROTOCOL_VER_14_1 = "14.1";
    public static final String PROTOCOL_VER_16_0 = "16.0";
    public static final String PROTOCOL_VER_16_1 = "16.1";
    public static final String DEFAULT_PROTOCOL_VERSION = PROTOCOL_VER_2_5;

    // add version here
    public static final ArrayList<String> SUPPORTED_PROTOCOL_VERSIONS = new ArrayList<String>();
    static {
        // Append new versions at the end to keep each code equal to its list index.
        SUPPORTED_PROTOCOL_VERSIONS.add(PROTOCOL_VER_2_5);
        SUPPORTED_PROTOCOL_VERSIONS.add(PROTOCOL_VER_12_0);
        SUPPORTED_PROTOCOL_VERSIONS.add(PROTOCOL_VER_12_1);
        SUPPORTED_PROTOCOL_VERSIONS.add(PROTOCOL_VER_14_0);
        SUPPORTED_PROTOCOL_VERSIONS.add(PROTOCOL_VER_14_1);
        SUPPORTED_PROTOCOL_VERSIONS.add(PROTOCOL_VER_16_0);
        SUPPORTED_PROTOCOL_VERSIONS.add(PROTOCOL_VER_16_1);
    }

}
