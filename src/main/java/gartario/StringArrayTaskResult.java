/*
 * Carries a string array for a SingleKeyCloudTask alongside the connection provider given to
 * CloudTaskResult.
 */
package gartario;

import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.cloud.tasks.CloudTaskResult;

public class StringArrayTaskResult extends CloudTaskResult {
    private String[] values;

    public StringArrayTaskResult(CloudObjectFactory.Provider connection, String key) {
        super(connection);
    }

    /**
     * Returns null until setValues runs, and hands back the stored array itself.
     */
    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
