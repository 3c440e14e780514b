/*
 * Stand-in server, part of stubs/: the form-encoded fields of one call, read by name.
 */
package com.garvirel.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form {

    private final Map<String, List<String>> fields = new HashMap<>();

    public Form(String body) throws UnsupportedEncodingException {
        if (body == null || body.isEmpty()) {
            return;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /** The first value of a field, or "" when it was not sent. */
    public String str(String name) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    /** Every value sent under a name (a field the app sends twice, like "old"). */
    public List<String> all(String name) {
        List<String> values = fields.get(name);
        return values == null ? new ArrayList<>() : values;
    }

    /** A field as a whole number, or the fallback when it is missing or not a number. */
    public int num(String name, int fallback) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }
}
