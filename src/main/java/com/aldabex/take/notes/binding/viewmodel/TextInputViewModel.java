package com.aldabex.take.notes.binding.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/**
 * A text field with a waiting state and an error: the password dialog's input. While enabled the
 * dialog is waiting on its answer (progress shown, input locked); busy means the answer came back
 * refused, which shows the error.
 */
public class TextInputViewModel extends BaseObservable {
    private String text;
    private boolean showError;
    private boolean enabled;

    @Bindable
    public String getText() {
        return text;
    }

    public void setText(String text) {
        if (text == null ? this.text != null : !text.equals(this.text)) {
            this.text = text;
            notifyPropertyChanged(23);
        }
    }

    @Bindable
    public boolean getShowError() {
        return showError;
    }

    @Bindable
    public boolean getEnabled() {
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyPropertyChanged(39);
        }
    }

    public void setBusy(boolean busy) {
        if (showError != busy) {
            showError = busy;
            notifyPropertyChanged(32);
        }
    }
}
