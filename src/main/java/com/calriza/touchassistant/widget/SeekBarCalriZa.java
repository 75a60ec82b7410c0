package com.calriza.touchassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.calriza.touchassistant.AppTouchAssistant;

/**
 * A SeekBar that moves in steps and writes each value the user sets under a preference key.
 */
public class SeekBarCalriZa extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Must be at least 1: setup divides by it, and a step of 0 throws ArithmeticException.
     */
    public int step = 1;
    public String key;

    public SeekBarCalriZa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Starts at value and runs from 0 up to max in steps of step.
    public void setup(int value, int max, int step, String key) {
        this.step = step;
        this.key = key;
        setMax(max / step);
        setProgress(value / step);
        // The listener is attached last, so the setProgress above never reaches it.
        setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are not written back, only the user's.
        if (fromUser) {
            AppTouchAssistant.preferences.edit().putInt(key, progress * step).apply();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
