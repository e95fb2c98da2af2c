package com.lge.emailcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lge.exchange.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Large body texts pass through the e-mail app's body file provider. */
@RunWith(RobolectricTestRunner.class)
public class BodyUtilityTest {

    @Test
    public void aSavedBodyIsReadBackOnceThroughItsContentUri() {
        Host.install();
        Context context = RuntimeEnvironment.getApplication();

        String uri = BodyUtility.saveLargeBody(context, "<p>Hello</p>");

        assertTrue(uri.startsWith("content://com.lge.email.bodyprovider/BodyData/Body_"));
        assertEquals("<p>Hello</p>", BodyUtility.getDataFromContentUri(context, uri));
        // Reading removes the file, so a second read finds nothing.
        assertEquals("", BodyUtility.getDataFromContentUri(context, uri));
    }
}
