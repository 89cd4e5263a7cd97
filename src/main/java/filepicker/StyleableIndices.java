package filepicker;

/**
 * Styleable attribute arrays and the indexes of their entries.
 */
public final class StyleableIndices {

    /**
     * The A indexes address the three entries of attrsFirstGroup, and the others address the six
     * of attrsSecondGroup. Array order must not change.
     */
    public static final int zeroIndexA = 0;
    public static final int oneIndexA = 1;
    public static final int twoIndexA = 2;

    public static final int zeroIndex = 0;
    public static final int oneIndex = 1;
    public static final int twoIndex = 2;
    public static final int threeIndex = 3;
    public static final int fourIndex = 4;
    public static final int fiveIndex = 5;

    public static final int[] attrsFirstGroup = new int[]{
            2130969282,
            2130969283,
            2130969284
    };

    public static final int[] attrsSecondGroup = new int[]{
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
    };
}
