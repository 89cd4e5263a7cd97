/*
 * Static checks that throw on failure and otherwise return their argument or nothing, so
 * checkNotNull can wrap an expression inline.
 */
package checks;

/**
 * Argument checks that fail fast.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the reference, or throws NullPointerException if it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Returns the reference, or throws NullPointerException with the message if it is null.
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Throws IllegalArgumentException with the message if the expression is false.
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            // The caller builds the message object even when the check passes; it is converted to
            // text only on failure.
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
