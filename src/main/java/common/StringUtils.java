/*
 * Null-safe string comparison; equal passes both strings to ObjectEquality.areEqual and returns
 * its answer unchanged.
 */
package common;

import objects.ObjectEquality;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null-safe string equality: two nulls are equal, null and a string are not.
     */
    public static boolean equal(String a, String b) {
        return ObjectEquality.areEqual(a, b);
    }
}
