/*
 * Stand-in for the e-mail app's (com.lge.email) body file provider, authority
 * com.lge.email.bodyprovider. It keeps message body texts as files: content URI
 * .../BodyData/<name> is the file <name> in the directory BodyData under the provider's files
 * directory. openFile opens it in the mode asked (a write creates it), delete removes it. It has no
 * rows, so query, insert and update answer nothing.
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

public class BodyProviderStub extends ContentProvider {

    public static final String AUTHORITY = "com.lge.email.bodyprovider";
    private static final String BODY_DIR = "BodyData";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The file behind a .../BodyData/<name> URI; any other URI is not a body file. */
    File file(Uri uri) throws FileNotFoundException {
        List<String> seg = uri.getPathSegments();
        if (seg.size() != 2 || !BODY_DIR.equals(seg.get(0)) || seg.get(1).contains("/")
                || seg.get(1).startsWith(".")) {
            throw new FileNotFoundException("Not a body file: " + uri);
        }
        return new File(new File(getContext().getFilesDir(), BODY_DIR), seg.get(1));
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
        return "text/plain";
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
