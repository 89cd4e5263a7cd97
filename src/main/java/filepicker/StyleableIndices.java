/*
 * Exposes the positions of three border attributes in the CircleImageView styleable array, that
 * array itself, six plain position constants and a second array of six fixed attribute ids.
 */
package filepicker;

import com.aldabex.take.notes.R;

/**
 * Styleable attribute arrays and the indexes of their entries.
 */
public final class StyleableIndices {

    public static final int borderWidthIndex = R.styleable.CircleImageView_mfp_borderWidth;
    public static final int borderColorIndex = R.styleable.CircleImageView_mfp_borderColor;
    public static final int defaultBorderColorIndex = R.styleable.CircleImageView_mfp_defaultBorderColor;

    /**
     * The six constants 0 to 5 match the six entries of attrsSecondGroup, one per position.
     */
    public static final int zeroIndex = 0;
    public static final int oneIndex = 1;
    public static final int twoIndex = 2;
    public static final int threeIndex = 3;
    public static final int fourIndex = 4;
    public static final int fiveIndex = 5;

    public static final int[] attrsFirstGroup = R.styleable.CircleImageView;

    public static final int[] attrsSecondGroup = new int[]{
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
    };
}
