/*
 * Receiver that takes emitted data of any type and exposes a Handle.
 */
package app.presenter;

public interface Emitter<T>
{
    public void emit(Object data);

    public Handle getHandle();
}
