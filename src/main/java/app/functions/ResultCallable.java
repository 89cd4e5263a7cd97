/*
 * Callable whose call method declares no checked exception, narrowing Callable's contract.
 */
package app.functions;

import java.util.concurrent.Callable;

public interface ResultCallable<T> extends Callable<T>
{
    public T call();
}
