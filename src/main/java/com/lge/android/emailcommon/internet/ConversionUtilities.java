/*
 * Turns the viewable parts of a parsed message into the body fields stored for it: all text/html
 * parts joined into htmlContent, all other viewable text joined into textContent, and a snippet
 * taken from the text or, when there is no text, from the HTML.
 */
package com.lge.android.emailcommon.internet;

import android.text.TextUtils;

import com.lge.android.emailcommon.mail.MessagingException;
import com.lge.android.emailcommon.mail.Part;
import com.lge.android.emailcommon.utility.TextUtilities;

import java.util.ArrayList;

public class ConversionUtilities {

    /** The stored body fields; each is null when the message has no such content. */
    public static class BodyFieldData {
        public String textContent;
        public String htmlContent;
        public String snippet;
    }

    /**
     * Parts whose text cannot be read are skipped; several parts of one kind are joined with a
     * line break between them.
     */
    public static BodyFieldData parseBodyFields(ArrayList<Part> viewables)
            throws MessagingException {
        BodyFieldData data = new BodyFieldData();
        StringBuilder sbHtml = null;
        StringBuilder sbText = null;
        for (Part viewable : viewables) {
            String text = MimeUtility.getTextFromPart(viewable);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (viewable.isMimeType("text/html")) {
                sbHtml = appendTextPart(sbHtml, text);
            } else {
                sbText = appendTextPart(sbText, text);
            }
        }
        if (sbText != null) {
            data.textContent = sbText.toString();
            data.snippet = TextUtilities.makeSnippetFromPlainText(data.textContent);
        }
        if (sbHtml != null) {
            data.htmlContent = sbHtml.toString();
            if (data.snippet == null) {
                data.snippet = TextUtilities.makeSnippetFromHtmlText(data.htmlContent);
            }
        }
        return data;
    }

    private static StringBuilder appendTextPart(StringBuilder sb, String text) {
        if (sb == null) {
            return new StringBuilder(text);
        }
        if (sb.length() > 0) {
            sb.append('\n');
        }
        return sb.append(text);
    }
}
