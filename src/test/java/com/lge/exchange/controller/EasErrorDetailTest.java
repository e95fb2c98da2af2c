/*
 * Checks that EasErrorDetail maps engine response codes, by their swig values, to error detail
 * numbers, and that a code it does not know gives 0.
 */
package com.lge.exchange.controller;

import static org.junit.Assert.assertEquals;


import com.lge.exchange.jni.data.EasResponseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasErrorDetailTest {
    @Test
    public void mapsResponseCodesToDetails() {
        EasErrorDetail detail = EasErrorDetail.getInstance();
        assertEquals(-1, detail.get(EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL.swigValue(), 0));
        assertEquals(5, detail.get(EasResponseCode.EAS_RESP_AUTH_FAIL.swigValue(), 0));
        assertEquals(20, detail.get(EasResponseCode.EAS_RESP_NETWORK_ERROR.swigValue(), 0));
        assertEquals(19, detail.get(EasResponseCode.EAS_RESP_CANCELED_ERROR.swigValue(), 0));
        // -12345 is not one of the response codes here, and it yields 0.
        assertEquals(0, detail.get(-12345, 0));
    }
}
