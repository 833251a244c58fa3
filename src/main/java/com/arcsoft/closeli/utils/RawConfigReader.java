/*
 * Parses an INI-style text into a map from section name to that section's key/value map, filled
 * once by a constructor and then read with getValue. Both constructors hand their stream to parse,
 * which walks the lines while tracking the current section. A section header that appears twice
 * feeds the same map, and a repeated key keeps its last value. A read failure is printed and
 * leaves whatever was parsed before it.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file ("[section]" headers and "key=value" lines; ';' and '#' start comments).
 * getValue returns null when the section or key is missing.
 */
public class RawConfigReader {
    /**
     * Names and keys are matched exactly as written after trimming, so the match is
     * case-sensitive.
     */
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    /** Reads the first of the files that exists. */
    public RawConfigReader(String[] filePaths) {
        // Array order is priority: after the first regular file is opened the loop stops, even if
        // parsing it failed. With no existing file the map stays empty and every lookup returns
        // null.
        for (String path : filePaths) {
            File file = new File(path);
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    parse(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /** Reads a raw resource. */
    public RawConfigReader(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            parse(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parse(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        // Stays null until the first header, so key lines above any section are dropped.
        Map<String, String> current = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // A line counts as a comment only when it starts with the marker, so "k=v ; note"
            // keeps "; note" in the value.
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                // "[ net ]" gives "net"; an already known name reuses its map.
                String name = line.substring(1, line.length() - 1).trim();
                current = sections.get(name);
                if (current == null) {
                    current = new HashMap<>();
                    sections.put(name, current);
                }
            } else if (current != null) {
                int eq = line.indexOf('=');
                // This splits at the first '=', so "url=a=b" gives "url" and "a=b". A line with no
                // '=' (-1) or one starting with '=' (0) is skipped.
                if (eq > 0) {
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
    }

    public String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }
}
