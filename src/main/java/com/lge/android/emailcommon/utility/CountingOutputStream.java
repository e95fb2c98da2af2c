/*
 * Output stream that discards every byte and only counts them; inherited array writes go through
 * write(int), so each byte adds one.
 */
package com.lge.android.emailcommon.utility;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private long mCount;

    public CountingOutputStream() {
    }

    public long getCount() {
        return this.mCount;
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.mCount++;
    }
}
