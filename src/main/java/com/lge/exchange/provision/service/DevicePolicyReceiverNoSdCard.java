/*
 * Adds no behaviour; chosen for devices without an SD card slot.
 */
package com.lge.exchange.provision.service;

public class DevicePolicyReceiverNoSdCard extends DevicePolicyReceiver {

}
