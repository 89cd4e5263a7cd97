package com.aldabex.take.notes.binding.viewmodel;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ActionButtonBinding;
import app.databinding.TitleBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.utils.PageConfig;

import java.util.Arrays;
import java.util.List;

/**
 * One tab of the background picker: its name, its rows (category titles and page types) in a
 * RecyclerView adapter, and the list's scroll state kept while the tab's page is not shown.
 */
public class BackgroundPickerSection {
    private final String name;
    private final Adapter adapter;
    private Parcelable savedState;

    public BackgroundPickerSection(String name, PageTypeItemViewModel[] items,
                                   BackgroundPicker.OnTypeSelectedListener listener) {
        this(name, Arrays.asList(items), listener);
    }

    /** The items are CategoryTitleViewModel and PageTypeItemViewModel rows. */
    public BackgroundPickerSection(String name, List<?> items, BackgroundPicker.OnTypeSelectedListener listener) {
        this.name = name;
        this.adapter = new Adapter(items, listener);
    }

    public String getName() {
        return name;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public Parcelable getSavedState() {
        return savedState;
    }

    public void setSavedState(Parcelable savedState) {
        this.savedState = savedState;
    }

    public static class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        private final List<?> items;
        private final BackgroundPicker.OnTypeSelectedListener listener;

        Adapter(List<?> items, BackgroundPicker.OnTypeSelectedListener listener) {
            this.items = items;
            this.listener = listener;
        }

        /** The view type is the row's layout id. */
        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof CategoryTitleViewModel
                    ? R.layout.background_picker_category_title : R.layout.background_picker_item;
        }

        /** The position of the row showing the type, or -1. */
        public int indexOf(PageConfig.Type type) {
            for (int i = 0; i < items.size(); i++) {
                final Object item = items.get(i);
                if (item instanceof PageTypeItemViewModel && ((PageTypeItemViewModel) item).getType().equals(type))
                    return i;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final Object item = items.get(position);
            if (item instanceof CategoryTitleViewModel) {
                ((TitleBinding) holder.binding).setViewModel((CategoryTitleViewModel) item);
            } else {
                final PageTypeItemViewModel type = (PageTypeItemViewModel) item;
                ((ActionButtonBinding) holder.binding).setViewModel(type);
                holder.itemView.setOnClickListener(v -> listener.onTypeSelected(type.getType()));
            }
            holder.binding.executePendingBindings();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ViewDataBinding binding;

            Holder(ViewDataBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
