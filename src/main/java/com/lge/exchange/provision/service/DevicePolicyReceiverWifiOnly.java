/*
 * Adds no behaviour; chosen for Wi-Fi-only devices that have an SD card slot.
 */
package com.lge.exchange.provision.service;

public class DevicePolicyReceiverWifiOnly extends DevicePolicyReceiver {

}
