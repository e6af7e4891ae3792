/*
 * Reads JSON text through a single index that all its methods share. nextChar reads the raw text
 * and next skips blanks, while back un-reads one character after a peek. nextValue either reads a
 * quoted string or a bare word itself, or hands the same tokener to the JsonObject or JsonArray
 * constructor, which move the shared index on as they read.
 */
package json;

/**
 * Reads JSON values from a string. next() skips white space, because the callers read the
 * structural characters ('[', ',', ']', ...) with it.
 */
public final class JsonTokener {
    private final String source;
    /**
     * Position of the next unread character, from 0 up to source.length().
     */
    private int index;

    public JsonTokener(String s) {
        source = s;
        index = 0;
    }

    /**
     * Returns 0 at the end of the text.
     */
    private char nextChar() {
        // At the end the index does not move, so later calls keep returning 0.
        return index < source.length() ? source.charAt(index++) : 0;
    }

    public final char next() {
        char c = nextChar();
        // Skips every character at or below space, control characters included.
        while (c != 0 && c <= ' ') {
            c = nextChar();
        }
        return c;
    }

    public final void back() {
        // Once nextChar has returned 0 at the end, back() steps over the last real character;
        // nextValue therefore calls it only when c is not 0.
        if (index > 0) {
            index -= 1;
        }
    }

    public final JsonException syntaxError(String message) {
        // The reported position is the one after the character just read.
        return new JsonException(message + " at character " + index);
    }

    private String nextString(char quote) throws JsonException {
        StringBuffer sb = new StringBuffer();
        for (;;) {
            char c = nextChar();
            // The index check tells the end of the text apart from a NUL character inside the
            // string, which is kept.
            if (c == 0 && index >= source.length()) {
                throw syntaxError("Unterminated string");
            }
            // Only the opening quote closes, so inside 'it"s' the double quote is kept.
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                c = nextChar();
                switch (c) {
                case 'b': sb.append('\b'); break;
                case 't': sb.append('\t'); break;
                case 'n': sb.append('\n'); break;
                case 'f': sb.append('\f'); break;
                case 'r': sb.append('\r'); break;
                case 'u':
                    // With fewer than four characters left this reports a syntax error instead of
                    // letting substring throw.
                    if (index + 4 > source.length()) {
                        throw syntaxError("Bad unicode escape");
                    }
                    try {
                        // Exactly four hex digits are read: "0041" gives 'A', and the index then
                        // moves past them.
                        sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
                    } catch (NumberFormatException e) {
                        throw syntaxError("Bad unicode escape");
                    }
                    index += 4;
                    break;
                // Any other escaped character stands for itself, so \" and \/ give " and /.
                default: sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * Returns a JsonObject, JsonArray, String, Integer, Long, Double, Boolean or JsonObject.NULL.
     */
    public final Object nextValue() throws JsonException {
        char c = next();
        switch (c) {
        case '"':
        case '\'':
            return nextString(c);
        case '{':
            // Steps back so the constructor's own check sees the bracket.
            back();
            return new JsonObject(this);
        case '[':
            back();
            return new JsonArray(this);
        }
        // A bare word runs up to the next separator or white space.
        StringBuffer sb = new StringBuffer();
        // A word ends at white space, at a separator, or at the end of the text, where nextChar
        // gives 0.
        while (c > ' ' && ",:]};".indexOf(c) < 0) {
            sb.append(c);
            c = nextChar();
        }
        // Un-reads the separator that ended the word so the caller's next() sees it.
        if (c != 0) {
            back();
        }
        String s = sb.toString();
        // An empty word means a separator stood where a value belongs, as in "[,]".
        if (s.equals("")) {
            throw syntaxError("Missing value");
        }
        if (s.equals("true")) {
            return Boolean.TRUE;
        }
        if (s.equals("false")) {
            return Boolean.FALSE;
        }
        if (s.equals("null")) {
            return JsonObject.NULL;
        }
        try {
            // "7" gives Integer 7 and "3000000000" gives a Long; "1.5" and "2e3" give Double; a
            // word such as "abc" fails in the parse as a bad value.
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                long l = Long.parseLong(s);
                // The cast gives the same value back only when the number fits in an int.
                if (l == (int) l) {
                    return Integer.valueOf((int) l);
                }
                return Long.valueOf(l);
            }
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw syntaxError("Bad value " + s);
        }
    }
}
