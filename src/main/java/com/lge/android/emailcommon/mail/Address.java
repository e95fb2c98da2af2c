/*
 * One e-mail address with an optional display name (personal). parse reads an RFC 822 address
 * list such as the From/To strings the server sends; encoded-words in display names are decoded
 * and entries without a usable address (no '@') are dropped. pack writes a list back in the same
 * header form, so its result can be stored as a provider address column and parsed again.
 */
package com.lge.android.emailcommon.mail;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

import java.util.ArrayList;

public class Address {

    private static final Address[] EMPTY_ADDRESS_ARRAY = new Address[0];

    private final String mAddress;
    private final String mPersonal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = TextUtils.isEmpty(personal) ? null : personal;
    }

    public String getAddress() {
        return mAddress;
    }

    /** The display name, or null when there is none. */
    public String getPersonal() {
        return mPersonal;
    }

    /**
     * Parses a comma- or semicolon-separated address list. Null, empty or unparsable input gives
     * an empty array, never null.
     */
    public static Address[] parse(String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return EMPTY_ADDRESS_ARRAY;
        }
        ArrayList<Address> addresses = new ArrayList<Address>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
            String address = token.getAddress();
            if (!isValidAddress(address)) {
                continue;
            }
            String name = token.getName();
            if (!TextUtils.isEmpty(name)) {
                name = DecoderUtil.decodeEncodedWords(name, DecodeMonitor.SILENT);
            }
            addresses.add(new Address(address.trim(), name));
        }
        return addresses.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /** A usable address has text on both sides of its last '@' and no blanks. */
    private static boolean isValidAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String trimmed = address.trim();
        int at = trimmed.lastIndexOf('@');
        return at > 0 && at < trimmed.length() - 1 && !trimmed.matches(".*\\s.*");
    }

    /**
     * Joins the addresses in header form ("Name" <a@b>, c@d). Null or empty input gives null.
     */
    public static String pack(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.toString());
        }
        return sb.toString();
    }

    /**
     * Wraps the text in double quotes, escaping quotes and backslashes inside it; text already
     * wrapped in quotes is returned as it is, and null stays null.
     */
    public static String quoteString(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s;
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** "Name" <address> when there is a display name, otherwise the bare address. */
    @Override
    public String toString() {
        if (mPersonal != null) {
            return quoteString(mPersonal) + " <" + mAddress + ">";
        }
        return mAddress;
    }
}
