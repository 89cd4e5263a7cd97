package filepicker;

/**
 * Dimension resource ids.
 */
public final class DimensionIds {

    /**
     * Literal id; it must equal the generated R value for this dimension.
     */
    public static final int minColumnWidthRes;

    static {
        minColumnWidthRes = 2131165441;
    }
}
