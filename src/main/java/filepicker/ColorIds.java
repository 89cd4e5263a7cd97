/*
 * Holds two color resource ids as fixed integers set in a static initializer.
 */
package filepicker;

/**
 * Color resource ids.
 */
public final class ColorIds {

    public static final int colorFirst;
    public static final int colorSecond;

    static {
        colorFirst = 2131623951;
        colorSecond = 2131623952;
    }
}
