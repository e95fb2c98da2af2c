package com.lge.android.emailcommon.mail;

/**
 * Representation of fetchable information.
 * Used as a marker interface, allowing us to pass around Item and Header collections in a type
 * safe manner.
 */
public interface Fetchable {
}
