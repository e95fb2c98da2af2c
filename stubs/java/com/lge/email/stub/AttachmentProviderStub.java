/*
 * Stand-in for the e-mail app's (com.lge.email) attachment data provider, authority
 * com.lge.email.attachmentprovider. It keeps the data of each attachment as a file: content URI
 * .../<account id>/<attachment id>/RAW is the file <attachment id> in the directory
 * Attachments/<account id> under the provider's files directory; the rest is the body provider's
 * stand-in (BodyProviderStub).
 */
package com.lge.email.stub;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class AttachmentProviderStub extends BodyProviderStub {

    public static final String AUTHORITY = "com.lge.email.attachmentprovider";
    private static final String ATTACHMENT_DIR = "Attachments";

    /** The file behind a .../<account id>/<attachment id>/RAW URI. */
    @Override
    File file(Uri uri) throws FileNotFoundException {
        List<String> seg = uri.getPathSegments();
        if (seg.size() != 3 || !"RAW".equals(seg.get(2))
                || !seg.get(0).matches("\\d+") || !seg.get(1).matches("\\d+")) {
            throw new FileNotFoundException("Not an attachment: " + uri);
        }
        File dir = new File(new File(getContext().getFilesDir(), ATTACHMENT_DIR), seg.get(0));
        return new File(dir, seg.get(1));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
