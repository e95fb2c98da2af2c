/*
 * Adds no behaviour; ProvisionServiceManager uses it as the fallback admin component.
 */
package com.lge.exchange.provision.service;

public class DevicePolicyReceiverDpm extends DevicePolicyReceiver {

}
