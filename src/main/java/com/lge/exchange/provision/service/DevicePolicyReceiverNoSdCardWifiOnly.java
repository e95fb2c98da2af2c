/*
 * Adds no behaviour; chosen for Wi-Fi-only devices without an SD card slot.
 */
package com.lge.exchange.provision.service;

public class DevicePolicyReceiverNoSdCardWifiOnly extends DevicePolicyReceiver {

}
