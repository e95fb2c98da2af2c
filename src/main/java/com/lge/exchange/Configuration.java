/*
 * Fixed identifiers shared across the service: account type, protocol name, directory provider
 * authority and service intent action.
 */
package com.lge.exchange;

public class Configuration {
    public static final String EXCHANGE_ACCOUNT_MANAGER_TYPE = "com.android.exchange";
    public static final String EXCHANGE_PROTOCOL = "eas";
    public static final String EXCHANGE_GAL_AUTHORITY = "com.android.exchange.directory.provider";
    public static final String EXCHANGE_SERVICE_INTENT_ACTION = "com.android.email.EXCHANGE_INTENT";
}
