/*
 * Function taking one argument of type T0 and returning a TResult.
 */
package app.functions;

public interface Function1<T0, TResult>
{
    public TResult apply(T0 input);
}
