/*
 * Three-value enum with no fields or logic; callers only compare its constants.
 */
package com.lge.exchange.db.adapt.content;

public enum CPAvailableContent {
    CP_AVAILABLE,
    CP_NO_PERMISSION,
    CP_NOT_AVAILABLE
}
