/*
 * Backs one tab of the background picker. The section owns a SectionAdapter over a mixed list of
 * CategoryTitleViewModel and PageTypeItemViewModel rows, and holds a Parcelable through which the
 * tab's list can save and restore its scroll state. The adapter picks each row's layout from the
 * item's class and uses that layout id as the view type. It inflates a title or button binding for
 * that layout, and on bind wires page-type rows to the listener. positionOf maps a page type back
 * to its adapter position.
 */
package com.aldabex.take.notes.binding.viewmodel;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ActionButtonBinding;
import app.databinding.TitleBindingImpl;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.utils.PageConfig;

import java.util.Arrays;
import java.util.List;

/**
 * One tab of the background picker: its name, its rows (category titles and page types) and the
 * list's scroll state while its page is off screen. Tapping a page type reports it to the listener.
 */
public class BackgroundPickerSection extends BaseObservable {
    private final String name;
    private final SectionAdapter adapter;
    private Parcelable savedState;

    public BackgroundPickerSection(String name, PageTypeItemViewModel[] items,
                                   BackgroundPicker.OnTypeSelectedListener listener) {
        // The cast makes Arrays.asList wrap the array's elements as a List<Object>. The list is
        // fixed-size and backed by the array, so later writes to the array show up in the rows.
        this(name, Arrays.asList((Object[]) items), listener);
    }

    public BackgroundPickerSection(String name, List<?> items, BackgroundPicker.OnTypeSelectedListener listener) {
        this.name = name;
        this.adapter = new SectionAdapter(items, listener);
    }

    public String getName() {
        return name;
    }

    public SectionAdapter getAdapter() {
        return adapter;
    }

    public Parcelable getSavedState() {
        return savedState;
    }

    public void setSavedState(Parcelable savedState) {
        this.savedState = savedState;
    }

    /** Rows by layout: titles use background_picker_category_title, page types background_picker_item. */
    public static class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.Holder> {
        /**
         * Every element must be a CategoryTitleViewModel or a PageTypeItemViewModel. Any other
         * class gets the item layout and then fails the cast in onBindViewHolder.
         */
        private final List<?> items;
        private final BackgroundPicker.OnTypeSelectedListener listener;

        SectionAdapter(List<?> items, BackgroundPicker.OnTypeSelectedListener listener) {
            this.items = items;
            this.listener = listener;
        }

        /** The row of the type, or -1 when the section does not hold it. */
        public int positionOf(PageConfig.Type type) {
            // Scans linearly and returns the first match; title rows count toward the index but
            // never match. With rows [title, A, B], positionOf(B) returns 2, which is the adapter
            // position.
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof PageTypeItemViewModel && ((PageTypeItemViewModel) item).getType() == type) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            // The layout resource id doubles as the view type, so onCreateViewHolder can inflate
            // it directly.
            return items.get(position) instanceof CategoryTitleViewModel
                    ? R.layout.background_picker_category_title : R.layout.background_picker_item;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == R.layout.background_picker_category_title) {
                // The binding class is chosen by view type here, and onBindViewHolder tells the
                // rows apart by that class, so the two checks must stay in step.
                return new Holder(new TitleBindingImpl(null, inflater.inflate(viewType, parent, false)));
            }
            return new Holder(new ActionButtonBinding(null, inflater.inflate(viewType, parent, false)));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Object item = items.get(position);
            if (holder.binding instanceof TitleBindingImpl) {
                ((TitleBindingImpl) holder.binding).setViewModel((CategoryTitleViewModel) item);
            } else {
                PageTypeItemViewModel type = (PageTypeItemViewModel) item;
                ((ActionButtonBinding) holder.binding).setViewModel(type);
                // Set again on every bind because holders are recycled; the lambda captures this
                // row's type and replaces the listener of the row's previous item. Title holders
                // never get a click listener, and since view types differ they never host a page
                // type.
                holder.itemView.setOnClickListener(v -> listener.onTypeSelected(type.getType()));
            }
            // Applies the new view model now instead of on the next frame, so a recycled row does
            // not briefly show its previous item.
            holder.binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            /**
             * Kept so that onBindViewHolder can reach the row's binding and set its view model.
             */
            final androidx.databinding.ViewDataBinding binding;

            Holder(androidx.databinding.ViewDataBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
