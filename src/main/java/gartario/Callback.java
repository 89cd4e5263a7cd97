/*
 * Receives the TaskResult once an AsyncRunner has finished computing it.
 */
package gartario;

public interface Callback<R extends TaskResult> {
    void onResult(R result);
}
