/*
 * Result type of PairLookupCloudTask: two strings plus the connection provider passed up to
 * CloudTaskResult. The strings are set only in the constructor and have no setters, so they stay
 * fixed after creation.
 */
package gartario;

import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.cloud.tasks.CloudTaskResult;

public class PairLookupResult extends CloudTaskResult {
    private String firstValue;
    private String secondValue;

    public PairLookupResult(CloudObjectFactory.Provider connection, String firstValue, String secondValue) {
        super(connection);
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

}
