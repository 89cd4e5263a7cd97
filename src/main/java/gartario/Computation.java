/*
 * Work that returns a TaskResult; AsyncRunner calls compute either synchronously or in the
 * background.
 */
package gartario;

public abstract class Computation<R extends TaskResult> {
    public abstract R compute();
}
