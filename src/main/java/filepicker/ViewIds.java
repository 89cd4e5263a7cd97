package filepicker;

/**
 * View id resources.
 */
public final class ViewIds {

    /**
     * Taken from R, so it follows changes to the generated id.
     */
    public static final int resourceId;

    static {
        resourceId = R.id.gridLayout;
    }
}
