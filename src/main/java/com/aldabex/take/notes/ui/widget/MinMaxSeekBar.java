package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar with a minimum and maximum value, along with
 * custom increments.
 */
public class MinMaxSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Maps the integer progress of the underlying seek bar to float values: a value is minValue +
     * progress × step. One of the range setters has to be called first so that step and the
     * progress maximum are set. The bar registers itself as its own change listener and forwards
     * each event to an optional progress listener and an optional value listener. The inherited
     * progress methods are marked deprecated to point callers to the value methods.
     */
    private float minValue;
    private float maxValue;
    private ValueChangeListener valueListener;
    private SeekBar.OnSeekBarChangeListener progressListener;
    private float step;

    public interface ValueChangeListener {
        void onValueChanged(MinMaxSeekBar seekBar, float value, boolean fromUser);
    }

    public MinMaxSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes through super because the overridden setOnSeekBarChangeListener only stores the
        // external listener and never registers with the base class.
        registerSelfListener();
    }

    private int valueToProgress(float value) {
        // Rounds to the nearest step: with min 0 and step 0.25, a value of 0.3 gives round(1.2) =
        // 1, which reads back as 0.25.
        return Math.round((value - minValue) / step);
    }

    private float progressToValue(int progress) {
        return minValue + progress * step;
    }

    private void registerSelfListener() {
        super.setOnSeekBarChangeListener(this);
    }

    public void setRangeByStep(float min, float max, float step) {
        minValue = min;
        maxValue = max;
        this.step = step;

        // With min 0, max 1 and step 0.25, the maximum progress is 4; a range that is not a whole
        // number of steps is rounded.
        super.setMax(Math.round((max - min) / step));
    }

    public void setRangeByCount(float min, float max, int count) {
        minValue = min;
        maxValue = max;
        // count is the number of positions including both ends: min 0, max 1 and count 5 give step
        // 0.25 and a maximum progress of 4.
        step = (max - min) / (count - 1);

        super.setMax(count - 1);
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    @Override @Deprecated
    public synchronized int getProgress() {
        return super.getProgress();
    }

    public float getValue() {
        return progressToValue(super.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dispatch progress listener
        if(progressListener != null) {
            progressListener.onProgressChanged(seekBar, progress, fromUser);
        }

        // Dispatch value listener
        if(valueListener != null) {
            valueListener.onValueChanged(this, progressToValue(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(progressListener != null) {
            progressListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(progressListener != null) {
            progressListener.onStopTrackingTouch(seekBar);
        }
    }

    @Override @Deprecated
    public synchronized void setMax(int max) {
        super.setMax(max);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Stores the listener instead of replacing this bar's own registration, so value dispatch
        // keeps working.
        progressListener = listener;
    }

    public void setOnValueChangedListener(ValueChangeListener listener) {
        valueListener = listener;
    }

    @Override @Deprecated
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    public void setValue(float value) {
        // The value is snapped to the nearest step before it is set as progress.
        super.setProgress(valueToProgress(value));
    }
}
