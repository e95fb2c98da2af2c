/*
 * Holds logging switches and the shared log tag. The tag is fetched from LogTag once, when the
 * class is first loaded, and every boolean flag is a compile-time constant set to false.
 */
package com.lge.android.emailcommon;

import com.lge.android.emailcommon.log.LogTag;

/**
 * Utility class to hold logging flags.
 */

public class Logging {
	public static final String LOG_TAG = LogTag.getLogTag();

	/** Debug logging flag; always off. */
	public static final boolean LOGD = false;

	/** Set to false to disable logging of sensitive data. */
	public static final boolean DEBUG_SENSITIVE = false;
	/** Set to false to disable lifecycle logging. */
	public static final boolean DEBUG_LIFECYCLE = false;
}
