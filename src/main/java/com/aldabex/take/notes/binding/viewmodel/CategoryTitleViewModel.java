/*
 * Immutable view model for a category title row; the title is fixed at construction and exposed as
 * a bindable property for the row's layout.
 */
package com.aldabex.take.notes.binding.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/** The title row of a background category in the picker's "All" list. */
public class CategoryTitleViewModel extends BaseObservable {
    private final String title;

    public CategoryTitleViewModel(String title) {
        this.title = title;
    }

    @Bindable
    public String getTitle() {
        return title;
    }
}
