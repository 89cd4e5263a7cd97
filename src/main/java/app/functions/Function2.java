/*
 * Function combining two arguments of types T0 and T1 into a TResult.
 */
package app.functions;

public interface Function2<T0, T1, TResult>
{
    public TResult apply(T0 arg0, T1 arg1);
}
