package com.aldabex.take.notes.binding.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/**
 * A cell of the page grid: the page's title, its zero-based position (count) and whether it is
 * checked.
 */
public class ItemViewModel extends BaseObservable {
    private final String title;
    private int count;
    private boolean checked;

    public ItemViewModel(String title, int count, boolean checked) {
        this.title = title;
        this.count = count;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    @Bindable
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            notifyPropertyChanged(28);
        }
    }

    @Bindable
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            notifyPropertyChanged(19);
        }
    }

    public void toggleChecked() {
        setChecked(!checked);
    }
}
