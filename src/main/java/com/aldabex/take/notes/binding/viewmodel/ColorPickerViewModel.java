/*
 * A fixed palette, STANDARD, is copied into eighteen observable slots and shaded by currentIndex.
 * setCurrentIndex clamps the index, recomputes every slot and notifies property 9. The slider
 * value backs getColor and getSelectedColorId, and setSliderValue notifies property 3 only when
 * the value changes. value, reached through its Tint wrapper, holds the applied colour separately
 * from the slider value. selectedColor is the same list object as colors.
 */
package com.aldabex.take.notes.binding.viewmodel;

import android.graphics.Color;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;

import app.storage.ColorPrefs;

/**
 * The colour picker popup's state: the colour being picked (property 3, "color"), the tint shown
 * as the selected colour, the 18 standard colours at the shade chosen on the slider (property 9,
 * "currentIndex"), six common swatches and the recent colours (the tool's, or none for the page
 * background).
 */
public class ColorPickerViewModel extends BaseObservable {
    public enum ColorPickerMode { TOOL, BACKGROUND }

    /**
     * Passed to notifyPropertyChanged. They must equal the binding ids of the color and
     * currentIndex properties, or bound views miss the change.
     */
    private static final int BR_COLOR = 3;
    private static final int BR_CURRENT_INDEX = 9;
    /** Shade levels of the slider; the middle one shows the plain colours. */
    private static final int SHADES = 5;
    private static final int[] STANDARD = {
            0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0,
            0xFFE91E63, 0xFFFFC107, 0xFFCDDC39, 0xFF009688, 0xFF3F51B5, 0xFF795548,
            0xFF000000, 0xFF424242, 0xFF757575, 0xFF9E9E9E, 0xFFE0E0E0, 0xFFFFFFFF};

    public final ObservableInt color1 = new ObservableInt(), color2 = new ObservableInt(), color3 = new ObservableInt(),
            color4 = new ObservableInt(), color5 = new ObservableInt(), color6 = new ObservableInt(),
            color7 = new ObservableInt(), color8 = new ObservableInt(), color9 = new ObservableInt(),
            color10 = new ObservableInt(), color11 = new ObservableInt(), color12 = new ObservableInt(),
            color13 = new ObservableInt(), color14 = new ObservableInt(), color15 = new ObservableInt(),
            color16 = new ObservableInt(), color17 = new ObservableInt(), color18 = new ObservableInt();
    /**
     * The same objects as color1 to color18 in order, so updateStandardColors writes through to
     * the public fields. STANDARD[i] feeds standard[i], and both arrays must stay the same length,
     * or the loop reads past STANDARD.
     */
    private final ObservableInt[] standard = {color1, color2, color3, color4, color5, color6, color7, color8, color9,
            color10, color11, color12, color13, color14, color15, color16, color17, color18};

    public final ObservableInt swatchWhite = new ObservableInt(Color.WHITE);
    public final ObservableInt swatchYellow = new ObservableInt(Color.YELLOW);
    public final ObservableInt swatchRed = new ObservableInt(Color.RED);
    public final ObservableInt swatchBlue = new ObservableInt(Color.BLUE);
    public final ObservableInt swatchGreen = new ObservableInt(Color.GREEN);
    public final ObservableInt swatchBlack = new ObservableInt(Color.BLACK);

    /** The colour last applied (the tint of the picker's button). */
    public final ObservableInt value = new ObservableInt(Color.BLACK);
    /**
     * Binding through tint reads and writes value, so a tint set there is the colour later read
     * from value.
     */
    public final Tint tint = new Tint();
    /** Recent colours, newest first. */
    public final ObservableList<Integer> colors;
    public final ObservableList<Integer> selectedColor;

    private int sliderValue = Color.BLACK;
    /**
     * Starts at SHADES / 2, which is 2, so the constructor's first updateStandardColors has amount
     * 0 and shows the plain colours.
     */
    private int currentIndex = SHADES / 2;

    public ColorPickerViewModel(ColorPickerMode mode) {
        // TOOL mode uses the recent-colours list from ColorPrefs. BACKGROUND mode gets a new empty
        // list of its own, so it shows no recent colours.
        colors = mode == ColorPickerMode.TOOL ? ColorPrefs.getInstance().getRecentColors() : new ObservableArrayList<>();
        // An alias and not a copy: changes through either field show in both.
        selectedColor = colors;
        updateStandardColors();
    }

    public final class Tint {
        public int getValue() {
            return value.get();
        }

        public void setTint(int color) {
            value.set(color);
        }
    }

    public int getSliderValue() {
        return sliderValue;
    }

    public void setSliderValue(int color) {
        // A repeated value is ignored, so bound views are not notified for a colour they already
        // show.
        if (sliderValue != color) {
            sliderValue = color;
            notifyPropertyChanged(BR_COLOR);
        }
    }

    public int getColor() {
        return sliderValue;
    }

    public int getSelectedColorId() {
        return sliderValue;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // Keeps the index within 0 to 4. For example, selectNext at index 4 asks for 5, which
        // clamps back to 4, equals the current index, and so neither recomputes nor notifies.
        index = Math.max(0, Math.min(SHADES - 1, index));
        if (currentIndex != index) {
            currentIndex = index;
            updateStandardColors();
            notifyPropertyChanged(BR_CURRENT_INDEX);
        }
    }

    public void selectPrevious() {
        setCurrentIndex(currentIndex - 1);
    }

    public void selectNext() {
        setCurrentIndex(currentIndex + 1);
    }

    /** Below the middle shade the colours are mixed with black, above it with white. */
    private void updateStandardColors() {
        // SHADES / 2 is the integer 2. Index 0 gives (0 - 2) / 5 = -0.4, so every channel moves
        // 40% toward 0. Index 4 gives 0.4 toward 255, and index 2 gives 0, which leaves the
        // colours unchanged. The ends never reach pure black or white.
        float amount = (currentIndex - SHADES / 2) / (float) SHADES;
        int target = amount < 0 ? 0 : 255;
        for (int i = 0; i < standard.length; i++) {
            int c = STANDARD[i];
            // Color.rgb always produces full alpha, so only the red, green and blue channels of
            // STANDARD are carried over.
            standard[i].set(Color.rgb(mix(Color.red(c), target, Math.abs(amount)),
                    mix(Color.green(c), target, Math.abs(amount)), mix(Color.blue(c), target, Math.abs(amount))));
        }
    }

    private static int mix(int from, int to, float amount) {
        // For example, from 200 toward 255 at 0.4 gives 200 + 55 × 0.4 = 222. With amount between
        // 0 and 0.4 the result stays within the 0 to 255 channel range.
        return Math.round(from + (to - from) * amount);
    }
}
