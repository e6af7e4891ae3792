package json;

/**
 * Thrown when a text cannot be parsed, or a key is missing or holds a value of the wrong type.
 */
public final class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }
}
