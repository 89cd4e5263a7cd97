/*
 * Item callback for list adapters whose rows are view model objects: reference identity decides
 * whether two entries are one row, and equals decides whether that row's contents changed.
 */
package adapter;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

/** Diffs the rows of a bound list: one row per view model object, redrawn by the binding itself. */
public class BindingDiffCallback<T> extends DiffUtil.ItemCallback<T> {

    @Override
    public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
        return oldItem == newItem;
    }

    @SuppressLint("DiffUtilEquals")
    @Override
    public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
        // DiffUtil asks this only for pairs that areItemsTheSame accepted, which here means one
        // instance, so with a reflexive equals it reports no change.
        return oldItem.equals(newItem);
    }
}
