package com.lge.android.emailcommon.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lge.android.emailcommon.log.LogUtils;
import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.EmailContent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Class for common methods used in email.
 */
public class Utility {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final Charset ASCII = Charset.forName("US-ASCII");
    public static final String[] EMPTY_STRINGS = new String[0];

    public static final String ACCESS_TOKEN = "access_token";
    public static final String HOSTAUTH_EMAILADDRESS = "hostAuth_emailAddress";
    public static final String HOSTAUTH_PASSWORD = "hostAuth_password";

    // Matches reply/forward prefixes at the start of a subject
    private static final Pattern REMOVE_PREFIX_FOR_SUBJECT = Pattern
            .compile("^( *(\\[|\\()*(RE|RES|FYI|RIF|I|FS|VB|RV|ENC|ODP|PD|YNT|ILT|SV|VS|VL|AW|WG|ΑΠ|ΣΧΕΤ|ΠΡΘ|FWD|FW|תגובה|הועבר|主题|转发|회신|전달)"
                    + " *(:|;)* *(\\]|\\))*  *(\\]|\\))* *(:|;)*)*",
                    Pattern.CASE_INSENSITIVE);

    public static final boolean arrayContains(final Object[] array, final Object item) {
        return arrayIndex(array, item) >= 0;
    }

    public static final int arrayIndex(final Object[] array, final Object item) {
        int count = array.length;
        for (int i = 0; i < count; i++) {
            if (array[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This method returns the String combination of all the String data present in the
     * arrayToJoin array and use the divider string as separator to each String in the arrayToJoin
     * array
     *
     * @param arrayToJoin String Array which needs to be combined.
     * @param divider String which needs to be used as as separator of each array item
     * @return combined string data
     */
    public static String combine(final Object[] arrayToJoin, final char divider) {
        if (arrayToJoin == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arrayToJoin.length; i++) {
            sb.append(arrayToJoin[i].toString());
            if (i < (arrayToJoin.length - 1)) {
                sb.append(divider);
            }
        }
        return sb.toString();
    }

    /**
     * This method returns the UTF-8 URL decoded string
     *
     * @param urlString UTF-8 encoded string
     * @return url decoded string
     */
    public static String fastUrlDecode(final String urlString) {
        byte[] bytes = null;
        try {
            bytes = urlString.getBytes("UTF-8");
            byte ch;
            int i = 0;
            int j = 0;
            for (int length = bytes.length; i < length; i++, j++) {
                ch = bytes[i];
                if (ch == '%' && i + 2 < length) {
                    int c = Character.digit(bytes[i + 1], 16);
                    int d = Character.digit(bytes[i + 2], 16);
                    bytes[j] = (byte)((c << 4) | d);
                    i += 2;
                } else {
                    if (ch == '+') {
                        bytes[j] = (byte)' ';
                    } else {
                        bytes[j] = bytes[i];
                    }
                }
            }
            return new String(bytes, 0, j, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            LogUtils.e(LogUtils.TAG, "UnsupportedEncodingException" + " while [Decoding URL]",
                    uee);
            return null;
        }
    }

    private static byte[] encode(final Charset charset, final String s) {
        if (s == null) {
            return null;
        }
        final ByteBuffer buffer = charset.encode(CharBuffer.wrap(s));
        final byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        return bytes;
    }

    private static String decode(final Charset charset, final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final CharBuffer cb = charset.decode(ByteBuffer.wrap(bytes));
        return new String(cb.array(), 0, cb.length());
    }

    public static byte[] toUtf8(final String s) {
        return encode(UTF_8, s);
    }

    public static String fromUtf8(final byte[] bytes) {
        return decode(UTF_8, bytes);
    }

    public static byte[] toAscii(final String s) {
        return encode(ASCII, s);
    }

    public static String fromAscii(final byte[] bytes) {
        return decode(ASCII, bytes);
    }

    /**
     * Checks whether the byte is the first byte of a UTF-8 sequence
     *
     * @param b - Byte to check whether it is the first byte
     * @return true if it is the first byte else false
     */
    public static boolean isFirstUtf8Byte(final byte b) {
        return (b & 0xC0) != 0x80;
    }

    /**
     * Converts a single unsigned byte to a 2-digit hex number.
     * @param b The byte to convert
     * @return 2 digits 0-F
     */
    public static String byteToHex(final int b) {
        return byteToHex(new StringBuilder(), b).toString();
    }

    /**
     * Appends a single unsigned byte as a 2-digit hex number.
     * @param out The builder to append to
     * @param b The byte to convert
     * @return the given builder
     */
    public static StringBuilder byteToHex(final StringBuilder out, final int b) {
        final int ub = b & 0xff;
        out.append("0123456789ABCDEF".charAt(ub >> 4));
        out.append("0123456789ABCDEF".charAt(ub & 0xf));
        return out;
    }

    /**
     * Utility to determine if an attachment or its data still exists.
     *
     * @param context The context.
     * @param att The attachment to check.
     * @return True if attachment exist.
     */
    public static boolean attachmentExists(final Context context, final EmailContent.Attachment att) {
        if (att != null) {
            // If the attachment holds its content bytes, it exists
            if (att.mContentBytes != null) {
                return true;
            }
            String contentUriString = att.getCachedFileUri();
            // Do the cheap test first
            if (!TextUtils.isEmpty(contentUriString)) {
                Uri contentUri = Uri.parse(contentUriString);
                InputStream is;
                try {
                    is = context.getContentResolver().openInputStream(contentUri);
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        LogUtils.w(LogUtils.TAG, "IOException" +
                                " while [opening Input Stream of Uri = " + contentUri.toString() + " ]",
                                ioe);
                    }
                    return true;
                } catch (FileNotFoundException e) {
                    LogUtils.w(LogUtils.TAG, "FileNotFoundException" +
                            " while [opening the file, %s]", contentUri.toString(), e);
                }
            }
            contentUriString = att.getContentUri();
            if (!TextUtils.isEmpty(contentUriString)) {
            // If a file URL is stored here, check for the existence of the file
                try {
                Uri contentUri = Uri.parse(contentUriString);

                    InputStream is = null;
                    try {
                        is = context.getContentResolver().openInputStream(contentUri);
                        try {
                            is.close();
                        } catch (IOException ioe) {
                        LogUtils.w(LogUtils.TAG, "IOException" +
                                " while [opening file ,contentUri = %s]", contentUriString, ioe);
                        }
                        return true;
                    } catch (FileNotFoundException e) {
                    LogUtils.w(LogUtils.TAG, "FileNotFoundException" +
                                " while [opening file ,fileUri = %s]", contentUri.toString(), e);
                    }
                } catch (RuntimeException re) {
                LogUtils.w(LogUtils.TAG, "RuntimeException" +
                            " while [checking attachment Exists]", re);
                }
            }
        }
        return false;
    }

    /**
     * Determine if message has any unloaded attachments.
     *
     * @param msgId id of message
     * @return true if there are any unavailable attachments
     */
    public static boolean hasUnloadedAttachments(final Context context, final long msgId) {
        EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, msgId);
        if (msg == null) {
            return false;
        }
            for (EmailContent.Attachment attachment
                    : EmailContent.Attachment.restoreAttachmentsWithMessageId(context, msgId)) {
                if (!attachmentExists(context, attachment)) {
                // An unloaded attachment not marked for download (flags 0x6) is deleted,
                // unless the message has flag 0x2 set, in which case it is skipped
                if ((attachment.mFlags & 6) == 0) {
                    LogUtils.d(LogUtils.TAG, "Unloaded attachment isn't marked for download: " +
                                attachment.mFileName + ", #" + attachment.mId);
                    Account account = Account.restoreAccountWithId(context, msg.mAccountKey);
                    if (account == null) {
                        return true;
                    }
                    if ((msg.mFlags & 2) != 0) {
                        continue;
                    }
                    EmailContent.Attachment.delete(context, EmailContent.Attachment.CONTENT_URI,
                            attachment.mId);
                } else {
                    if (attachment.getContentUri() != null) {
                        ContentValues cv = new ContentValues();
                        cv.putNull("contentUri");
                        EmailContent.Attachment.update(context, EmailContent.Attachment.CONTENT_URI,
                                attachment.mId, cv);
                    }
                }
                return true;
                }
            }
        return false;
    }

    /**
    * compare two strings for duplication
    * @param string1
    * @param string2
    * @return true if the two strings are same else false
    */
    public static boolean areStringsEqual(String string1, String string2) {

        if ((string1 != null && string1.equals(string2)) ||
                (string1 == null && string2 == null)) {
            return true;
        }
        return false;
    }

    /**
     * Parse the given subject and remove the reply/forward prefixes.
     * If nothing is left, the last ':'-separated part of the subject is returned.
     * @param subject
     * @return subject without reply/forward prefixes
     */
    public static String removePrefixForSubject(final String subject) {
        String prefix = "";
        if (!TextUtils.isEmpty(subject)) {
            prefix = REMOVE_PREFIX_FOR_SUBJECT.matcher(subject).replaceAll("").trim();
            if (prefix.isEmpty()) {
                String[] subjectArray = subject.split(":");
                if (subjectArray.length > 0) {
                    StringBuffer originalPrefix = new StringBuffer(subjectArray[subjectArray.length - 1]);
                    if (subject.endsWith(":")) {
                        originalPrefix.append(":");
                    }
                    prefix = originalPrefix.toString().trim();
                }
            }
        }
        return prefix;
    }

    public static String decryptPassword(final ContentResolver contentResolver,
            final String emailAddress, final String password) {
       Bundle bundle = makeBundle(emailAddress, password);
       String decryptedPassword = null;
       Bundle b = (Bundle)contentResolver
                         .call(
                             EmailContent.CONTENT_URI,
                             "decrypt_key",
                             "",
                             bundle);
       if (b != null) {
           decryptedPassword = b.getString(Utility.HOSTAUTH_PASSWORD, "");
       }
       return decryptedPassword;
    }

    public static String encryptPassword(final ContentResolver contentResolver, final String emailAddress, final String password) {
       Bundle bundle = makeBundle(emailAddress, password);
       String encryptedPassword = null;
       Bundle b = (Bundle)contentResolver
                         .call(
                             EmailContent.CONTENT_URI,
                             "encrypt_key",
                             "",
                             bundle);
       if (b != null) {
           encryptedPassword = b.getString(Utility.HOSTAUTH_PASSWORD, "");
       }
       return encryptedPassword;
    }

    private static Bundle makeBundle(final String email, final String password) {
        LogUtils.d(LogUtils.TAG, " Utility -> makeBundle emailAddress " + email);
        Bundle b = new Bundle();
        b.putString(Utility.HOSTAUTH_EMAILADDRESS, email);
        b.putString(Utility.HOSTAUTH_PASSWORD, password);
        return b;

    }

    public static String getAccessToken(final ContentResolver contentResolver, final long accountId) {
        String accessToken = null;
        Bundle b = (Bundle)contentResolver
                      .call(
                          EmailContent.CONTENT_URI,
                          "get_accesstoken",
                          String.valueOf(accountId),
                          null);
        if (b != null) {
            accessToken = b.getString(Utility.ACCESS_TOKEN, "");
        }
        return accessToken;
    }
}
