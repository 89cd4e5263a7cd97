package com.aldabex.take.notes.binding.viewmodel;

import android.graphics.Color;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;

import app.storage.ColorPrefs;

/**
 * The color picker popup's state: the picked color, the 18 standard swatches at the shade the
 * slider selects, the six common swatches, the recent colors and the tint shown on the toolbar.
 */
public class ColorPickerViewModel extends BaseObservable {
    public enum ColorPickerMode {TOOL, BACKGROUND}

    /** Shades the slider steps through (as many as its five slots): light to dark. */
    private static final float[] SHADES = {0.2f, 0.45f, 0.7f, 0.85f, 1f};

    public final ObservableInt color1 = new ObservableInt(), color2 = new ObservableInt(),
            color3 = new ObservableInt(), color4 = new ObservableInt(), color5 = new ObservableInt(),
            color6 = new ObservableInt(), color7 = new ObservableInt(), color8 = new ObservableInt(),
            color9 = new ObservableInt(), color10 = new ObservableInt(), color11 = new ObservableInt(),
            color12 = new ObservableInt(), color13 = new ObservableInt(), color14 = new ObservableInt(),
            color15 = new ObservableInt(), color16 = new ObservableInt(), color17 = new ObservableInt(),
            color18 = new ObservableInt();
    private final ObservableInt[] standard = {color1, color2, color3, color4, color5, color6, color7,
            color8, color9, color10, color11, color12, color13, color14, color15, color16, color17, color18};
    public final ObservableInt swatchWhite = new ObservableInt(Color.WHITE);
    public final ObservableInt swatchRed = new ObservableInt(Color.RED);
    public final ObservableInt swatchYellow = new ObservableInt(Color.YELLOW);
    public final ObservableInt swatchGreen = new ObservableInt(Color.GREEN);
    public final ObservableInt swatchBlue = new ObservableInt(Color.BLUE);
    public final ObservableInt swatchBlack = new ObservableInt(Color.BLACK);
    /** The tint: the color last picked. */
    public final ObservableInt value = new ObservableInt();
    /** The recent colors, newest first. */
    public final ObservableList<Integer> colors = ColorPrefs.getInstance().getRecentColors();
    public final ObservableList<Integer> selectedColor = colors;

    private int sliderValue;
    private int currentIndex;

    public ColorPickerViewModel(ColorPickerMode mode) {
        sliderValue = mode == ColorPickerMode.BACKGROUND ? Color.WHITE : Color.BLACK;
        value.set(sliderValue);
        setCurrentIndex(SHADES.length - 1);
    }

    @Bindable
    public int getSliderValue() {
        return sliderValue;
    }

    public void setSliderValue(int color) {
        if (sliderValue != color) {
            sliderValue = color;
            notifyPropertyChanged(3);
        }
    }

    public int getColor() {
        return sliderValue;
    }

    public int getSelectedColorId() {
        return sliderValue;
    }

    @Bindable
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Selects a shade: the standard swatches are the 18 hues (20 degrees apart) at that shade. */
    public void setCurrentIndex(int index) {
        currentIndex = Math.max(0, Math.min(SHADES.length - 1, index));
        for (int i = 0; i < standard.length; i++) {
            standard[i].set(Color.HSVToColor(new float[]{i * 20f, SHADES[currentIndex], 1f}));
        }
        notifyPropertyChanged(9);
    }

    public void selectPrevious() {
        setCurrentIndex(currentIndex - 1);
    }

    public void selectNext() {
        setCurrentIndex(currentIndex + 1);
    }
}
