/*
 * A single-method supplier: each get call returns one T.
 */
package registry;

/**
 * Supplies one kind of value to a {@link ProviderRegistry}.
 */
public interface Provider<T> {

    T get();
}
