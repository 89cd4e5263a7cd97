/*
 * Wraps an androidx SortedList, whose callback decides the order and tells the adapter of each
 * change, and adds a key lookup through the keyOf function. Key lookups scan the list item by
 * item, so they take time in proportion to its size. The item class is kept because the arrays
 * passed to replaceAll and returned by toArray must be created with the real element type.
 */
package util;

import java.lang.reflect.Array;
import java.util.List;
import java.util.function.Function;

/**
 * A sorted list (androidx SortedList) whose items can also be found by a key, such as a note by its
 * id. The callback keeps the adapter in step; setBatching groups changes into one notification.
 */
public class SortedList<K, T> {

    private final androidx.recyclerview.widget.SortedList<T> list;
    private final Class<T> itemClass;
    /**
     * Maps an item to its key; keys are compared with equals.
     */
    private final Function<? super T, ? extends K> keyOf;
    private boolean batching;

    public SortedList(Class<T> itemClass, SortedListCallback<T> callback, Function<? super T, ? extends K> keyOf) {
        this.list = new androidx.recyclerview.widget.SortedList<>(itemClass, callback);
        this.itemClass = itemClass;
        this.keyOf = keyOf;
    }

    public int size() {
        return list.size();
    }

    public T get(int index) {
        return list.get(index);
    }

    public int indexOf(T item) {
        return list.indexOf(item);
    }

    /** The item with this key, or null. */
    public T getByKey(K key) {
        int index = indexOfKey(key);
        return index < 0 ? null : list.get(index);
    }

    private int indexOfKey(K key) {
        for (int i = 0; i < list.size(); i++) {
            // The search key must not be null, since equals is called on it; the first item with
            // an equal key wins.
            if (key.equals(keyOf.apply(list.get(i)))) return i;
        }
        return -1;
    }

    public int add(T item) {
        return list.add(item);
    }

    public boolean remove(T item) {
        return list.remove(item);
    }

    /** Replaces the item with the same key (moving it if its order changed), or adds it. */
    public void update(T item) {
        // Matching by key rather than by the callback's own item equality lets a changed copy of
        // an item replace the stored one.
        int index = indexOfKey(keyOf.apply(item));
        if (index < 0) list.add(item);
        else list.updateItemAt(index, item);
    }

    public void updateItemAt(int index, T item) {
        list.updateItemAt(index, item);
    }

    public void clear() {
        list.clear();
    }

    public void replaceAll(List<T> items, boolean mayModifyInput) {
        @SuppressWarnings("unchecked")
        T[] array = items.toArray((T[]) Array.newInstance(itemClass, items.size()));
        list.replaceAll(array, mayModifyInput);
    }

    @SuppressWarnings("unchecked")
    public T[] toArray() {
        T[] array = (T[]) Array.newInstance(itemClass, list.size());
        for (int i = 0; i < array.length; i++) array[i] = list.get(i);
        return array;
    }

    /** While batching, the adapter hears of the changes only when batching ends or at flush. */
    public void setBatching(boolean batching) {
        // Calls that don't change the state return early, which keeps begin and end calls paired.
        if (batching == this.batching) return;
        this.batching = batching;
        if (batching) list.beginBatchedUpdates();
        else list.endBatchedUpdates();
    }

    /** Passes the changes held so far to the adapter and goes on batching. */
    public void flush() {
        if (batching) {
            // Ending the batch sends what was held; beginning again at once keeps later changes
            // batched.
            list.endBatchedUpdates();
            list.beginBatchedUpdates();
        }
    }
}
