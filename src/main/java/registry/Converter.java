/*
 * Two-way mapping between a value of type T and its serialized form S.
 */
package registry;

public interface Converter<T, S> {

    S serialize(T value);

    T deserialize(S fields);

}
