/*
 * Declares the provider-access permission name as a constant, nested in the same way as the
 * platform's Manifest.permission.
 */
package com.lge.exchange;

/**
 * Manifest offers the way to get definition of permission of Exchange
 * and their reference.
 */
public final class Manifest {
    /**
     * permission are defined in this class
     */
    public static final class permission {
        public static final String ACCESS_PROVIDER = "com.lge.exchange.permission.ACCESS_PROVIDER";
    }
}
