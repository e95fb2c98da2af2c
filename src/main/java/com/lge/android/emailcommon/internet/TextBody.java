/*
 * Wraps a string as a message body. writeTo emits its UTF-8 bytes base64-encoded, while
 * getInputStream returns the raw UTF-8 bytes unencoded, so the two views differ in format. getText
 * returns the string as given.
 */
package com.lge.android.emailcommon.internet;

import android.util.Base64;

import com.lge.android.emailcommon.log.LogUtils;
import com.lge.android.emailcommon.mail.Body;
import com.lge.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class TextBody implements Body {
	String mBody;

	public TextBody(String body) {
		mBody = body;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException, MessagingException {
		// A null body makes getBytes throw NullPointerException; Base64.CRLF breaks the encoded
		// lines with CRLF.
		out.write(Base64.encode(mBody.getBytes("UTF-8"),Base64.CRLF));
	}

	public String getText() {
		return mBody;
	}

	@Override
	public InputStream getInputStream()
			throws MessagingException {
		InputStream StringBodyInputStream = null;

		try {
			byte[] b = mBody.getBytes("UTF-8");

			StringBodyInputStream = new ByteArrayInputStream(b);
		} catch (UnsupportedEncodingException usee) {
			LogUtils.e(LogUtils.TAG, "UnsupportedEncodingException while [making the ByteArrayInputStream of body]", usee);
		}

		// Null is returned only if UTF-8 is reported unsupported; that failure is logged rather
		// than thrown.
		return StringBodyInputStream;
	}
}
