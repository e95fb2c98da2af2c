/*
 * Reads iCalendar text (such as a meeting mail's invite.ics) into a tree of components. The root is
 * an unnamed component holding the top-level components (normally one VCALENDAR); each component
 * keeps its content lines, in order, and its nested BEGIN/END components. Folded lines are joined
 * first. Lookups work on a cursor: searchComponet finds a component by name below a given one,
 * depth first, and makes it current; searchValue then reads a property of the current component.
 * The constructor throws FormatException when BEGIN and END do not pair up or there is no
 * component at all.
 */
package com.lge.exchange.data;

import java.util.ArrayList;
import java.util.Locale;

public class SimpleICalendar {

    public static class FormatException extends Exception {
        private static final long serialVersionUID = 1L;

        public FormatException(String message) {
            super(message);
        }
    }

    /** One BEGIN/END block: its name, its own content lines and its nested blocks. */
    public static class Component {
        final String name;
        final ArrayList<String> lines = new ArrayList<String>();
        final ArrayList<Component> children = new ArrayList<Component>();

        Component(String name) {
            this.name = name;
        }
    }

    private final Component mRoot = new Component(null);
    private Component mCurrent = mRoot;

    /**
     * Parses the text; NUL characters (padding of the buffer the text was read into) end it.
     */
    public SimpleICalendar(String text) throws FormatException {
        if (text == null) {
            throw new FormatException("no text");
        }
        int nul = text.indexOf('\0');
        if (nul >= 0) {
            text = text.substring(0, nul);
        }

        // Unfold: a line starting with a space or tab continues the previous one.
        ArrayList<String> lines = new ArrayList<String>();
        for (String raw : text.split("\r\n|\n|\r")) {
            if (raw.length() > 0 && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')
                    && !lines.isEmpty()) {
                int last = lines.size() - 1;
                lines.set(last, lines.get(last) + raw.substring(1));
            } else if (raw.trim().length() > 0) {
                lines.add(raw);
            }
        }

        ArrayList<Component> stack = new ArrayList<Component>();
        stack.add(mRoot);
        for (String line : lines) {
            String property = propertyName(line);
            String value = valueOf(line);
            Component top = stack.get(stack.size() - 1);
            if ("BEGIN".equals(property)) {
                Component child = new Component(value.trim().toUpperCase(Locale.US));
                top.children.add(child);
                stack.add(child);
            } else if ("END".equals(property)) {
                if (stack.size() <= 1 || !top.name.equals(value.trim().toUpperCase(Locale.US))) {
                    throw new FormatException("unexpected END:" + value);
                }
                stack.remove(stack.size() - 1);
            } else {
                top.lines.add(line);
            }
        }
        if (stack.size() != 1) {
            throw new FormatException("missing END:" + stack.get(stack.size() - 1).name);
        }
        if (mRoot.children.isEmpty()) {
            throw new FormatException("no component");
        }
    }

    public Component getRootComponent() {
        return mRoot;
    }

    /** The component the last search found, or null when it found none. */
    public Component getCurrentComponent() {
        return mCurrent;
    }

    /**
     * Finds the first component named name below from (depth first, from not included) and makes
     * it current. When there is none, or from is null, the current component becomes null.
     */
    public Component searchComponet(Component from, String name) {
        mCurrent = (from == null || name == null) ? null
                : find(from, name.toUpperCase(Locale.US));
        return mCurrent;
    }

    /**
     * Returns the value of the first property of the current component with this name, ignoring
     * its parameters: "DTSTART;TZID=Asia/Seoul:20200101T090000" gives "20200101T090000". Null when
     * there is no current component or no such property.
     */
    public String searchValue(String name) {
        if (mCurrent == null || name == null) {
            return null;
        }
        String wanted = name.toUpperCase(Locale.US);
        for (String line : mCurrent.lines) {
            if (wanted.equals(propertyName(line))) {
                return valueOf(line);
            }
        }
        return null;
    }

    private static Component find(Component from, String name) {
        for (Component child : from.children) {
            if (name.equals(child.name)) {
                return child;
            }
            Component found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The name before the parameters and the value, upper-cased. */
    private static String propertyName(String line) {
        int end = line.length();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == ';' || c == ':') {
                end = i;
                break;
            }
        }
        return line.substring(0, end).trim().toUpperCase(Locale.US);
    }

    /** The text after the first ':' that is not inside a quoted parameter value. */
    private static String valueOf(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return line.substring(i + 1);
            }
        }
        return "";
    }
}
