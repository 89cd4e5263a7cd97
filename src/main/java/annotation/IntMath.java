/*
 * Clamps an int into [0, maxValue): clamp(-3, 10) gives 0 and clamp(12, 10) gives 9.
 */
package annotation;

public class IntMath {
    /** Constrain value to [0..maxValue) */
    public static int clamp(int value, int maxValue) {
        if (value < 0) {
            return 0;
        } else if (value >= maxValue) {
            return maxValue - 1;
        } else {
            return value;
        }
    }
}
