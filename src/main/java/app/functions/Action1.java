/*
 * Callback that consumes one value of type T0 and returns nothing.
 */
package app.functions;

public interface Action1<T0>
{
    public void accept(T0 data);
}
