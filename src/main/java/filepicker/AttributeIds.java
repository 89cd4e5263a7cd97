/*
 * Holds two attribute resource ids as fixed integers set in a static initializer.
 */
package filepicker;

/**
 * Attribute resource ids.
 */
public final class AttributeIds {

    public static final int attrFirst;
    public static final int attrSecond;

    static {
        attrFirst = 2130968768;
        attrSecond = 2130968781;
    }
}
