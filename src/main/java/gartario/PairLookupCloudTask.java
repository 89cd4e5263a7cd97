/*
 * Has the same two-key shape as PairCloudTask, but its subclasses produce a PairLookupResult
 * instead.
 */
package gartario;

public abstract class PairLookupCloudTask extends CloudTask<PairLookupResult> {

    protected String firstKey;
    protected String secondKey;

    public PairLookupCloudTask(String firstKey, String secondKey) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }
}
