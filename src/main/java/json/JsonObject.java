/*
 * Parses JSON objects and holds their pairs in a Hashtable. The JsonTokener constructor reads each
 * key and value with nextValue, which parses nested objects and arrays on the same tokener, so the
 * text is consumed in one left-to-right pass. Values are read back through opt, get, getString and
 * getInt; the get methods throw for missing keys. toString writes the pairs out again, using quote
 * for keys and valueToString for values.
 */
package json;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Unordered name/value pairs. get methods throw JsonException for a missing key; opt returns null.
 */
public final class JsonObject {

    /**
     * Stands for JSON null, which a Hashtable cannot hold.
     */
    public static final Object NULL = new Object() {
        public final String toString() {
            return "null";
        }
    };

    /**
     * Holds String keys and any value nextValue returns; it never holds null, because Hashtable
     * rejects it.
     */
    private Hashtable map;

    public JsonObject() {
        map = new Hashtable();
    }

    /**
     * Pairs are separated by ',' or ';', like the elements of JsonArray.
     */
    public JsonObject(JsonTokener x) throws JsonException {
        this();
        // nextValue steps back before calling here, so this check sees the opening brace again.
        if (x.next() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        // "{}" returns at once; otherwise back() un-reads the character so nextValue reads it as
        // the start of the key.
        if (x.next() == '}') {
            return;
        }
        x.back();
        for (;;) {
            // next() returns 0 at the end of the text.
            if (x.next() == 0) {
                throw x.syntaxError("A JSONObject text must end with '}'");
            }
            x.back();
            // The key is whatever value was read, as text, so "{5:1}" stores the key "5"; a bare
            // word that is not true, false, null or a number fails as a bad value.
            String key = x.nextValue().toString();
            if (x.next() != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            // A repeated key keeps the later value.
            map.put(key, x.nextValue());
            switch (x.next()) {
            case ',':
            case ';':
                // A separator directly before the closing brace is accepted, so "{\"a\":1,}"
                // parses as one pair.
                if (x.next() == '}') {
                    return;
                }
                x.back();
                break;
            case '}':
                return;
            default:
                throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    public JsonObject(String source) throws JsonException {
        this(new JsonTokener(source));
    }

    /**
     * A null value removes the key.
     */
    public final JsonObject put(String key, String value) throws JsonException {
        // Hashtable throws NullPointerException on a null key, so it is turned into a
        // JsonException here.
        if (key == null) {
            throw new JsonException("Null key.");
        }
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    public final JsonObject put(String key, int value) throws JsonException {
        if (key == null) {
            throw new JsonException("Null key.");
        }
        // Stored as an Integer, the type nextValue gives for small numbers, so getInt reads it
        // back through the Number branch.
        map.put(key, Integer.valueOf(value));
        return this;
    }

    public final Object opt(String key) {
        // A null key gives null rather than the NullPointerException Hashtable would throw.
        return key == null ? null : map.get(key);
    }

    private Object get(String key) throws JsonException {
        // JSON null is stored as the NULL object, so only an absent key throws here.
        Object o = opt(key);
        if (o == null) {
            throw new JsonException("JSONObject[" + quote(key) + "] not found.");
        }
        return o;
    }

    /**
     * Any value is given as text: 5 gives "5", JSON null gives "null".
     */
    public final String getString(String key) throws JsonException {
        return get(key).toString();
    }

    /**
     * Like getString, but a missing key gives null.
     */
    public final String optString(String key) {
        Object o = opt(key);
        return o == null ? null : o.toString();
    }

    /**
     * Numbers are truncated, and a string must hold a number.
     */
    public final int getInt(String key) throws JsonException {
        Object o = get(key);
        // Integer, Long and Double all come this way; 2.9 becomes 2, and a Long keeps only its low
        // 32 bits.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            // A quoted number such as "2" parses here, and "2.5" gives 2; JSON null reads as
            // "null" and fails as not a number.
            return (int) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            throw new JsonException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }

    public static String quote(String string) {
        // Null and the empty string both give a pair of double quotes.
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
        // The capacity leaves room for the two quotes and a couple of escapes; the buffer grows if
        // more are needed.
        StringBuffer sb = new StringBuffer(string.length() + 4);
        sb.append('"');
        for (int i = 0; i < string.length(); i += 1) {
            char c = string.charAt(i);
            switch (c) {
            case '\\':
            case '"':
                sb.append('\\').append(c);
                break;
            case '\b': sb.append("\\b"); break;
            case '\t': sb.append("\\t"); break;
            case '\n': sb.append("\\n"); break;
            case '\f': sb.append("\\f"); break;
            case '\r': sb.append("\\r"); break;
            default:
                // Other control characters get a four-digit escape: char 1 gives "000"+"1", whose
                // last four characters are "0001".
                if (c < ' ') {
                    String hex = "000" + Integer.toHexString(c);
                    sb.append("\\u").append(hex.substring(hex.length() - 4));
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Strings are quoted; null and NULL give "null"; other values give their own text.
     */
    public static String valueToString(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return quote((String) value);
        }
        return value.toString();
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer("{");
        // Pairs come out in Hashtable enumeration order, not in the order they were put.
        Enumeration keys = map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // The buffer starts as "{", so a length above 1 means a pair is already written and a
            // comma is needed.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(key.toString())).append(':').append(valueToString(map.get(key)));
        }
        sb.append('}');
        return sb.toString();
    }
}
