package annotation;

/**
 * Represents an {@link Item} with a color attribute
 */
public interface Colored extends Item {
    /**
     * Colors are packed ARGB ints, with alpha in the top byte.
     */
    void setColor(int color);
    int getColor();
}
