/*
 * Keeps the whole document in a StringBuilder with two offsets that mark the body content, found
 * once at construction. Input without "<body" is replaced by an empty skeleton document. The
 * insert methods re-find the end offset after each edit. The start offset stays valid because
 * inserts land at or after it.
 */
package com.lge.exchange.util;

import android.text.TextUtils;

/**
 * Edits the content between the body tags of an HTML document.
 */
public class HtmlBodyEditor {

    private StringBuilder mHtml;
    /**
     * Index just past the '>' of the opening body tag. For "<html><body>hi</body></html>" it is 12
     * and mBodyEnd is 14, so extractBody gives "hi".
     */
    private int mBodyStart;
    private int mBodyEnd;

    public HtmlBodyEditor(String html) {
        if (checkHtml(html)) {
            mHtml = new StringBuilder(html);
        } else {
            mHtml = createDummyHtml();
        }
        mBodyStart = searchBodyStart();
        mBodyEnd = searchBodyEnd();
    }

    private boolean checkHtml(String html) {
        return html != null && html.contains("<body");
    }

    private StringBuilder createDummyHtml() {
        return new StringBuilder("<html>\n" +
                               "<head>\n" +
                               "</head>\n" +
                               "<body></body>\n" +
                               "</html>");
    }

    private int searchBodyStart() {
        final int bodyTagStart = mHtml.indexOf("<body");
        // Searching from the tag start skips any attributes, so "<body class=a>" ends at its own
        // '>'.
        return mHtml.indexOf(">", bodyTagStart) + 1;
    }

    private int searchBodyEnd() {
        final int bodyEnd = mHtml.indexOf("</body>");
        // Without a closing tag the body runs to the end of the document.
        return bodyEnd < 0 ? mHtml.length() : bodyEnd;
    }

    public String extractBody() {
        return mHtml.subSequence(mBodyStart, mBodyEnd).toString();
    }

    public void replaceBody(String body) {
        mHtml.replace(mBodyStart, mBodyEnd, body);
        mBodyEnd = mBodyStart + body.length();
    }

    public void insertLineToStart(String line) {
        if (!TextUtils.isEmpty(line)) {
            mHtml.insert(mBodyStart, "\n" + line + "<br>\n");
            // Re-search body end as body html code was changed.
            mBodyEnd = searchBodyEnd();
        }
    }

    public void insertLineToEnd(String line) {
        if (!TextUtils.isEmpty(line)) {
            mHtml.insert(mBodyEnd, "\n" + line + "<br>\n");
            mBodyEnd = searchBodyEnd();
        }
    }

    @Override
    public String toString() {
        return mHtml.toString();
    }
}
