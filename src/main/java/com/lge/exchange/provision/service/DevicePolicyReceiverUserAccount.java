/*
 * Adds no behaviour; chosen first whenever MultiUserHandler reports a user account.
 */
package com.lge.exchange.provision.service;

public class DevicePolicyReceiverUserAccount extends DevicePolicyReceiver {

}
