package com.lge.android.emailcommon.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lge.exchange.data.GalResultData;

import org.junit.Test;

public class PackedStringTest {

    /** A GAL entry packed as a lookup key is read back the way ExchangeProvider reads it. */
    @Test
    public void galLookupKeyRoundTrip() {
        GalResultData.GalData gal = new GalResultData.GalData();
        gal.put(GalResultData.GalData.DISPLAY_NAME, "Kim Jin");
        gal.put(GalResultData.GalData.EMAIL_ADDRESS, "kim@example.com");
        gal.put(GalResultData.GalData.WORK_PHONE, "");
        PackedString data = new PackedString(gal.toPackedString());
        assertEquals("Kim Jin", data.get("displayName"));
        assertEquals("kim@example.com", data.get("emailAddress"));
        assertEquals("", data.get("workPhone"));
        assertNull(data.get("homePhone"));
    }

    /** Meeting info is edited in place: values replaced, a null value removes the tag. */
    @Test
    public void builderEditsExistingString() {
        PackedString.Builder b = new PackedString.Builder();
        b.put("UID", "u1");
        b.put("RRULE", "FREQ=DAILY");
        PackedString.Builder edit = new PackedString.Builder(b.toString());
        edit.put("RRULE", null);
        edit.put("SEQUENCE", "2");
        edit.put("UID", "u2");
        PackedString result = new PackedString(edit.toString());
        assertNull(result.get("RRULE"));
        assertEquals("u2", result.get("UID"));
        assertEquals("2", result.get("SEQUENCE"));
        assertNull(new PackedString(null).get("UID"));
    }
}
