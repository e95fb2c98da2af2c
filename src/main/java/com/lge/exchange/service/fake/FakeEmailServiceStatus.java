/*
 * Holds one string constant, the account value for sync status.
 */
package com.lge.exchange.service.fake;

public class FakeEmailServiceStatus {

    public static final String SYNC_STATUS_ACCOUNT = "account";
 
}
