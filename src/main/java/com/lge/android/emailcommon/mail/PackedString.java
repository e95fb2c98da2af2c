/*
 * A set of tag/value string pairs flattened into one string, used for meeting info and GAL
 * lookup keys. Each element is value DELIMITER_TAG tag, and elements are joined by
 * DELIMITER_ELEMENT; both delimiters are control characters that the stored values do not carry.
 * PackedString reads such a string; Builder edits one and writes it back with toString.
 */
package com.lge.android.emailcommon.mail;

import java.util.LinkedHashMap;
import java.util.Map;

public class PackedString {

    private static final char DELIMITER_ELEMENT = '\1';
    private static final char DELIMITER_TAG = '\2';

    private final String mString;
    private LinkedHashMap<String, String> mExploded;

    public PackedString(String string) {
        mString = string;
    }

    /** The value stored under the tag, or null when the tag is absent. */
    public String get(String tag) {
        if (mExploded == null) {
            mExploded = explode(mString);
        }
        return mExploded.get(tag);
    }

    /**
     * Splits a packed string into its pairs in order; null or empty input gives no pairs, and an
     * element without a tag delimiter is skipped.
     */
    private static LinkedHashMap<String, String> explode(String packed) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (packed == null || packed.length() == 0) {
            return map;
        }
        int start = 0;
        int length = packed.length();
        while (start <= length) {
            int end = packed.indexOf(DELIMITER_ELEMENT, start);
            if (end < 0) {
                end = length;
            }
            String element = packed.substring(start, end);
            int tagAt = element.indexOf(DELIMITER_TAG);
            if (tagAt >= 0) {
                map.put(element.substring(tagAt + 1), element.substring(0, tagAt));
            }
            start = end + 1;
        }
        return map;
    }

    /**
     * Editable set of pairs, starting empty or from a packed string. Pairs keep the order in
     * which their tags were first put.
     */
    public static class Builder {
        private final LinkedHashMap<String, String> mMap;

        public Builder() {
            mMap = new LinkedHashMap<String, String>();
        }

        public Builder(String packed) {
            mMap = explode(packed);
        }

        /** Stores the value under the tag; a null value removes the tag. */
        public void put(String tag, String value) {
            if (value == null) {
                mMap.remove(tag);
            } else {
                mMap.put(tag, value);
            }
        }

        public String get(String tag) {
            return mMap.get(tag);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : mMap.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(DELIMITER_ELEMENT);
                }
                sb.append(entry.getValue()).append(DELIMITER_TAG).append(entry.getKey());
            }
            return sb.toString();
        }
    }
}
