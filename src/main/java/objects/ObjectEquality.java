/*
 * Checks a for null first, so equals is only ever called on a non-null object.
 */
package objects;

/**
 * Null-safe equality.
 */
public final class ObjectEquality {

    private ObjectEquality() {
    }

    /**
     * True when both are null, or a equals b.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
