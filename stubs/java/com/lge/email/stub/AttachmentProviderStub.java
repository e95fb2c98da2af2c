/*
 * Stand-in for the e-mail app's (com.lge.email) attachment data provider, authority
 * com.lge.email.attachmentprovider. It keeps the data of each attachment as a file: content URI
 * .../<account id>/<attachment id>/RAW is the file <attachment id> in the directory
 * Attachments/<account id> under the provider's files directory. openFile opens it in the mode
 * asked (a write creates it), delete removes it. It has no rows, so query, insert and update
 * answer nothing.
 */
package com.lge.email.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class AttachmentProviderStub extends ContentProvider {

    public static final String AUTHORITY = "com.lge.email.attachmentprovider";
    private static final String ATTACHMENT_DIR = "Attachments";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The file behind a .../<account id>/<attachment id>/RAW URI. */
    private File file(Uri uri) throws FileNotFoundException {
        List<String> seg = uri.getPathSegments();
        if (seg.size() != 3 || !"RAW".equals(seg.get(2))
                || !seg.get(0).matches("\\d+") || !seg.get(1).matches("\\d+")) {
            throw new FileNotFoundException("Not an attachment: " + uri);
        }
        File dir = new File(new File(getContext().getFilesDir(), ATTACHMENT_DIR), seg.get(0));
        return new File(dir, seg.get(1));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = file(uri);
        int pfdMode = ParcelFileDescriptor.parseMode(mode);
        if ((pfdMode & ParcelFileDescriptor.MODE_CREATE) != 0) {
            f.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(f, pfdMode);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return file(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
