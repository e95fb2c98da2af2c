/*
 * Holds one shared string constant, a fully qualified key name, for other code to reference.
 */
package com.lge.android.emailcommon;

/**
 * Configuration strings used by the application.
 */
public class Configuration {
	public static final String EXCHANGE_CONFIGURATION_USE_ALTERNATE_STRINGS =
			"com.android.email.EXCHANGE_CONFIGURATION_USE_ALTERNATE_STRINGS";
}
