/*
 * Finds a bound from the pixel budget and one from the side length, picks one and rounds it up to
 * a power of two.
 */
package sampling;

/**
 * The BitmapFactory sample size that brings an image within a side length and a pixel budget.
 */
public final class SampleSize {

    private SampleSize() {
    }

    /**
     * The smallest power of two that makes the sampled image fit both limits. A limit of -1 means
     * no limit of that kind.
     */
    public static int calculate(int width, int height, int minSideLength, int maxNumOfPixels) {
        double w = width;
        double h = height;
        // Example: 4000 by 3000 with a budget of 1,000,000 pixels gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initial;
        if (upperBound < lowerBound) {
            initial = lowerBound;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initial = 1;
        } else if (minSideLength == -1) {
            initial = lowerBound;
        } else {
            // With minSideLength 500 and no pixel limit, 4000 by 3000 gives min(8, 6) = 6, which
            // the loop below rounds up to 8.
            initial = upperBound;
        }
        int sampleSize = 1;
        while (sampleSize < initial) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }
}
