/*
 * Edits config.yml as plain text lines instead of loading and re-saving YAML, so the comments and
 * formatting of untouched lines stay as they are. Each public method reads the whole file, locates
 * the key's line with find, rewrites that line (and, for lists, the item lines under it), then
 * writes every line back joined with "\n" plus a final newline. Line endings therefore become "\n"
 * throughout. A missing section or key and any IOException are reported as false instead of being
 * thrown.
 */
package io.github.zalmevia.darikclearchat.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Makes minimal text edits to {@code config.yml}, keeping the other lines as they are.
 *
 * Only top-level sections (e.g. {@code clearchat:}) are supported.
 */
public final class ConfigEditor {

    private ConfigEditor() {
    }

    /** Quotes a string for a YAML single-quoted scalar. */
    public static String quote(String text) {
        // Doubles each single quote as YAML requires: it's becomes 'it''s'.
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * Replaces the value of a scalar key, keeping its key and indentation.
     *
     * @param section the top-level section, or {@code null} for the root
     * @param key     the key whose value to replace
     * @param value   the new YAML value (already formatted: a quoted string,
     *                {@code true}/{@code false}, or a number)
     * @return {@code true} if the key was found and changed
     */
    public static boolean set(File file, String section, String key, String value) {
        try {
            List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            int index = find(lines, section, key);
            if (index < 0) {
                return false;
            }
            // Everything after the colon, including a trailing comment, is replaced: "  enabled:
            // true # on" with value false becomes "  enabled: false".
            lines.set(index, keyPart(lines.get(index)) + " " + value);
            write(file, lines);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces a list of scalars under a key with a new block list.
     * An empty list becomes an inline {@code []}.
     */
    public static boolean setList(File file, String section, String key, List<String> values) {
        try {
            List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            int index = find(lines, section, key);
            if (index < 0) {
                return false;
            }
            String line = lines.get(index);
            // The key's indentation; new items are indented two spaces further.
            String indent = line.substring(0, line.length() - line.stripLeading().length());
            // Drop the old "- item" lines that belong to this key.
            while (index + 1 < lines.size() && lines.get(index + 1).stripLeading().startsWith("- ")) {
                lines.remove(index + 1);
            }
            String head = keyPart(line);
            if (values.isEmpty()) {
                // An empty list is written inline, for example "blocked: []".
                lines.set(index, head + " []");
            } else {
                lines.set(index, head);
                List<String> items = new ArrayList<>();
                for (String value : values) {
                    // With indent "  " and value /spawn, this produces "    - '/spawn'".
                    items.add(indent + "  - " + quote(value));
                }
                // The items go directly after the key line, replacing the ones removed above.
                lines.addAll(index + 1, items);
            }
            write(file, lines);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Finds the line index of {@code key} within {@code section} (or the root). */
    private static int find(List<String> lines, String section, String key) {
        // start is the first line to scan, and childIndent the indentation a matching line must
        // have. The root uses an empty indent, so only unindented keys match there.
        int start = 0;
        String childIndent = "";
        if (section != null) {
            start = -1;
            for (int i = 0; i < lines.size(); i++) {
                // The section header must begin at column 0 and may end with whitespace or a
                // comment: "clearchat:  # main" matches, while "  clearchat:" does not.
                if (lines.get(i).matches(Pattern.quote(section) + ":\\s*(#.*)?")) {
                    start = i + 1;
                    break;
                }
            }
            if (start < 0) {
                return -1;
            }
            childIndent = null; // discovered from the first child
        }
        for (int i = start; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line.strip();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            String indent = line.substring(0, line.length() - line.stripLeading().length());
            if (section != null) {
                // Any unindented line after the header means a new top-level key, so the section
                // has ended.
                if (indent.isEmpty()) {
                    return -1; // the section ended without the key
                }
                if (childIndent == null) {
                    // The first real line of the section sets the child indentation; deeper lines
                    // are skipped.
                    childIndent = indent;
                }
                if (!indent.equals(childIndent)) {
                    continue; // belongs to a nested block, such as a list item
                }
            } else if (!indent.isEmpty()) {
                continue;
            }
            // Matches both plain and single-quoted keys. The colon in the prefix keeps "slow" from
            // matching a longer key such as "slowmode".
            if (trimmed.startsWith(key + ":") || trimmed.startsWith("'" + key + "':")) {
                return i;
            }
        }
        return -1;
    }

    /** The {@code key:} part of a line, indentation included. */
    private static String keyPart(String line) {
        // For "  slow: 5" the colon is found at 6, giving "  slow:". For "  'a b': 1", "':" is
        // found at 6, the colon is then at 7, giving "  'a b':".
        int start = line.length() - line.stripLeading().length();
        int colon = line.charAt(start) == '\''
                ? line.indexOf("':", start + 1) + 1
                : line.indexOf(':', start);
        return line.substring(0, colon + 1);
    }

    private static void write(File file, List<String> lines) throws IOException {
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
