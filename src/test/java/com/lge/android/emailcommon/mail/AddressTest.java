/*
 * Checks address-list decoding and the pack/parse round trip that other parts of the library rely
 * on.
 */
package com.lge.android.emailcommon.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.lge.exchange.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** Util.getDecodedAddress as the engine calls it: decoded names, bad entries dropped. */
    @Test
    public void decodedAddressList() {
        // Entries may be split by ';' or ','. nobody has no domain and is dropped, a bare address
        // gets itself as the quoted name, and each kept entry ends in ';'.
        assertEquals("\"Kim, Jin\" <kim@example.com>;\"이\" <lee@example.com>;"
                        + "\"park@example.com\" <park@example.com>;",
                Util.getDecodedAddress("\"Kim, Jin\" <kim@example.com>; "
                        + "=?UTF-8?B?7J20?= <lee@example.com>, nobody, park@example.com"));
    }

    /** ICalendarUtil packs recipients that EasMessage parses again for the To columns. */
    @Test
    public void packParsesBack() {
        // The name holds a comma and quotes, which packing must keep intact so the result splits
        // back into exactly two addresses.
        Address[] packed = Address.parse(Address.pack(new Address[] {
                new Address("a@example.com", "Doe, \"JJ\""), new Address("b@example.com") }));
        assertEquals(2, packed.length);
        assertEquals("Doe, \"JJ\"", packed[0].getPersonal());
        assertEquals("a@example.com", packed[0].getAddress());
        assertNull(packed[1].getPersonal());
        // Null parses to an empty array, and packing no addresses gives null.
        assertEquals(0, Address.parse(null).length);
        assertNull(Address.pack(new Address[0]));
    }
}
