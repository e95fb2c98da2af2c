/*
 * A mutable list of Fetchable requests handed to Folder.fetch, mixing Item constants with
 * FetchPartId or Part entries.
 */
package com.lge.android.emailcommon.mail;

import java.util.ArrayList;

public class FetchProfile extends ArrayList<Fetchable> {

    public enum Item implements Fetchable {
        FLAGS,
        ENVELOPE,
        STRUCTURE,
        BODY_SANE, // fetch small bodies (e.g. text) only.
        BODY, // fetch bodies regardless of size, possibly truncating.
        BODY_TRUNCATION,
        BODY_EX,
        BODY_SAVE_MIME_FOR_DEBUG,  // also save the complete MIME source.
    }

    /**
     * Scans in insertion order and returns the first entry that implements Part, or null when
     * there is none; Item constants never match.
     */
    public Part getFirstPart() {
        for (final Fetchable item : this) {
            if (item instanceof Part) {
                return (Part) item;
            }
        }
        return null;
    }

    /**
     * Same scan, but returns the first FetchPartId's id.
     */
    public String getFirstFetchPartId() {
        for (final Fetchable item : this) {
            if (item instanceof FetchPartId) {
                return ((FetchPartId) item).getPartId();
            }
        }
        return null;
    }

}
