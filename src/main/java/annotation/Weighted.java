package annotation;

/**
 * Interface the doc elements with weights must support.
 */
public interface Weighted extends Item {
    /**
     * Implementers recompute their size from this: strokes mark bounds dirty, text lays out again.
     */
    void setWeight(float weight);
    float getWeight();
}
