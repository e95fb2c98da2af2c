/*
 * Accumulates GAL search results as a list of GalData entries. Each entry holds its fields in a
 * PackedString.Builder keyed by the string constants and can be serialized with toPackedString.
 */
package com.lge.exchange.data;

import com.lge.android.emailcommon.mail.PackedString;

import java.util.ArrayList;

/**
 * Holds GAL search results.
 */
public class GalResultData {

    /**
     * Public and mutable, so callers can read or change it directly; entries keep insertion order
     * and duplicates are allowed.
     */
    public ArrayList<GalData> galDataList = new ArrayList<GalData>();

    /**
     * Creates the entry through the private three-argument constructor, which this class can reach
     * because GalData is nested in it.
     */
    public void addGalData(long id, String displayName, String emailAddress) {
        galDataList.add(new GalData(id, displayName, emailAddress));
    }

    public void addGalData(GalData galData) {
        galDataList.add(galData);
    }

    public static class GalData {

        public static final String ID  = "_id";
        public static final String DISPLAY_NAME  = "displayName";
        public static final String EMAIL_ADDRESS  = "emailAddress";
        public static final String FIRST_NAME  = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String PHOTO_PATH = "photo_uri";
        public static final String HOME_PHONE = "homePhone";
        public static final String MOBILE_PHONE = "mobilePhone";
        public static final String WORK_PHONE  = "workPhone";
        public static final String COMPANY  = "company";
        public static final String TITLE  = "title";
        public static final String OFFICE  = "office";
        public static final String DISPLAY_NAME_SOURCE = "display_name_source";
        public static final String ALIAS = "alias";

        /**
         * Holds every field value; get, put and toPackedString all go through this builder.
         */
        PackedString.Builder builder = new PackedString.Builder();

        /**
         * Only the three-argument constructor fills these mirrors; put alone updates the builder
         * but leaves them unchanged.
         */
        public long _id = 0;
        public String displayName = null;
        public String emailAddress = null;

        public GalData() {

        }

        private GalData(long id, String displayName, String emailAddress) {
            // The id is stored in text form, so 42 becomes "42", while _id keeps the long value.
            put(ID, Long.toString(id));
            this._id = id;
            put(DISPLAY_NAME, displayName);
            this.displayName = displayName;
            put(EMAIL_ADDRESS, emailAddress);
            this.emailAddress = emailAddress;
        }

        public String get(String field) {
            return builder.get(field);
        }

        public void put(String field, String value) {
            builder.put(field, value);
        }

        public String toPackedString() {
            return builder.toString();
        }
    }

}
