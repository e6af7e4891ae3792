/*
 * Parses a JSON array from a JsonTokener into a Vector and writes it back as text. The parser
 * accepts ',' or ';' between elements, turns an empty slot into a null element and allows one
 * trailing separator before ']'.
 */
package json;

import java.util.Vector;

public final class JsonArray {
    private Vector values;

    public JsonArray() {
        values = new Vector();
    }
    
    public JsonArray(JsonTokener x) throws JsonException {
        this();
        char c = x.next();
        if (c == '[') {
        	
        } else {
            throw x.syntaxError("A JSONArray text must start with '['");
        }
        if (x.next() == ']') {
            return;
        }
        x.back();
        for (;;) {
            // Example: [1,,2] yields 1, null, 2, and [1,] yields just 1.
            if (x.next() == ',') {
                x.back();
                values.addElement(null);
            } else {
                x.back();
                values.addElement(x.nextValue());
            }
            switch (x.next()) {
            case ',':
            case ';':
                if (x.next() == ']') {
                    return;
                }
                x.back();
                break;
            case ']':
                return;
            default:
                throw x.syntaxError("Expected a ',' or ']'");
            }
        }
    }
    
    private String join(String separator) throws JsonException {
        int len = values.size();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < len; i += 1) {
            if (i > 0) {
                sb.append(separator);
            }
            // Element text comes from JsonObject.valueToString, joined with the separator.
            sb.append(JsonObject.valueToString(values.elementAt(i)));
        }
        return sb.toString();
    }
    
    public final int length() {
        return values.size();
    }

    public final Object get(int index) {
        // An out-of-range index and a stored null both return null.
        return (index >= 0 && index < values.size())
            ? values.elementAt(index)
            : null;
    }

    public final String toString() {
        String s = null;
        try {
            // Any failure while formatting elements is swallowed, and null is returned.
            s = '[' + join(",") + ']';
        } catch (Exception e) {
        }

        return s;
    }

}
