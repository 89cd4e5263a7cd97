/*
 * Base for cloud tasks whose result type is a CloudTaskResult, built on ExponentialBackoffTask.
 */
package gartario;

import com.aldabex.take.notes.cloud.tasks.CloudTaskResult;
import com.aldabex.take.notes.cloud.tasks.ExponentialBackoffTask;

public abstract class CloudTask<R extends CloudTaskResult> extends ExponentialBackoffTask<R> {
}
