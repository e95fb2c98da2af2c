/*
 * Builds the short one-line preview (snippet) stored with a message, from its plain text or
 * from its HTML with the markup, style and script content removed and entities resolved.
 */
package com.lge.android.emailcommon.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtilities {

    /** Longest snippet, in characters. */
    private static final int MAX_SNIPPET_LENGTH = 200;

    private static final Pattern INVISIBLE_ELEMENTS = Pattern.compile(
            "<(head|style|script|title)\\b[^>]*>.*?</\\1\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern COMMENTS = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    private static final Pattern TAGS = Pattern.compile("<[^>]*>");
    private static final Pattern ENTITIES = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");
    private static final Pattern WHITESPACE = Pattern.compile("[\\s\\u00a0]+");

    /** Whitespace runs become one space; the result is trimmed and cut to 200 characters. */
    public static String makeSnippetFromPlainText(String text) {
        if (text == null) {
            return null;
        }
        return shorten(WHITESPACE.matcher(text).replaceAll(" ").trim());
    }

    /**
     * Drops the head, style, script and title elements, comments and every tag, resolves
     * character references and then works as makeSnippetFromPlainText.
     */
    public static String makeSnippetFromHtmlText(String html) {
        if (html == null) {
            return null;
        }
        String text = INVISIBLE_ELEMENTS.matcher(html).replaceAll(" ");
        text = COMMENTS.matcher(text).replaceAll(" ");
        text = TAGS.matcher(text).replaceAll(" ");
        return makeSnippetFromPlainText(resolveEntities(text));
    }

    private static String resolveEntities(String text) {
        Matcher m = ENTITIES.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String replacement = null;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                replacement = codePoint(entity.substring(2), 16);
            } else if (entity.startsWith("#")) {
                replacement = codePoint(entity.substring(1), 10);
            } else if (entity.equalsIgnoreCase("nbsp")) {
                replacement = " ";
            } else if (entity.equalsIgnoreCase("amp")) {
                replacement = "&";
            } else if (entity.equalsIgnoreCase("lt")) {
                replacement = "<";
            } else if (entity.equalsIgnoreCase("gt")) {
                replacement = ">";
            } else if (entity.equalsIgnoreCase("quot")) {
                replacement = "\"";
            } else if (entity.equalsIgnoreCase("apos")) {
                replacement = "'";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement != null ? replacement : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String codePoint(String digits, int radix) {
        try {
            int cp = Integer.parseInt(digits, radix);
            return Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String shorten(String text) {
        if (text.length() <= MAX_SNIPPET_LENGTH) {
            return text;
        }
        int end = MAX_SNIPPET_LENGTH;
        // Do not cut a surrogate pair in half.
        if (Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }
}
