package filepicker;

/**
 * String resource ids.
 */
public final class LabelIds {

    /**
     * Literal ids must equal the generated R values for these strings.
     */
    public static final int labelFirst;
    public static final int labelSecond;
    public static final int labelThird;

    static {
        labelFirst = 2131755018;
        labelSecond = 2131755019;
        labelThird = 2131755020;
    }
}
