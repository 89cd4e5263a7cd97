package app.presenter;

/**
 * What an {@link Emitter} hands out to identify the subscription it emits to.
 */
public interface Handle
{
}
