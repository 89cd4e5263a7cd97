/*
 * Base for cloud tasks that take two string keys, kept for subclasses, and produce a
 * PairTaskResult.
 */
package gartario;

public abstract class PairCloudTask extends CloudTask<PairTaskResult> {
    protected String firstKey;
    protected String secondKey;

    public PairCloudTask(String firstKey, String secondKey) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }


}
