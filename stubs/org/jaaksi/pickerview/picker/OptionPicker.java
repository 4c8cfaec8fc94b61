/*
 * Stand-in for a wheel picker library that no package registry serves: only what this app calls.
 */
package org.jaaksi.pickerview.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.dialog.DefaultPickerDialog;

import java.util.List;

/**
 * A dialog with one wheel a level over nested data: each wheel lists the entries under the one
 * chosen on the wheel before it, and OK hands the chosen entries to the listener.
 */
public class OptionPicker {
    private final int mLevels;
    private final OnOptionSelectListener mListener;
    private final NumberPicker[] mWheels;
    private final DefaultPickerDialog mDialog;
    private List<? extends OptionDataSet> mData;

    private OptionPicker(Context context, int levels, OnOptionSelectListener listener) {
        mLevels = levels;
        mListener = listener;
        mWheels = new NumberPicker[levels];
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < levels; i++) {
            final int next = i + 1;
            mWheels[i] = new NumberPicker(context);
            mWheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refresh(next);
                }
            });
            row.addView(mWheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        mDialog = new DefaultPickerDialog(context, row, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionDataSet[] selected = new OptionDataSet[mLevels];
                int[] positions = new int[mLevels];
                for (int i = 0; i < mLevels; i++) {
                    List<? extends OptionDataSet> items = items(i);
                    positions[i] = Math.min(mWheels[i].getValue(), items.size() - 1);
                    selected[i] = items.get(positions[i]);
                }
                mDialog.dismiss();
                mListener.onOptionSelect(OptionPicker.this, positions, selected);
            }
        });
    }

    /**
     * The entries of a level: the data for level 0, else those under the entry chosen on the
     * level before.
     */
    private List<? extends OptionDataSet> items(int level) {
        if (level == 0) {
            return mData;
        }
        List<? extends OptionDataSet> above = items(level - 1);
        return above.get(Math.min(mWheels[level - 1].getValue(), above.size() - 1)).getSubs();
    }

    /**
     * Shows on each wheel from level on the entries under the ones chosen above it.
     */
    private void refresh(int level) {
        for (int i = level; i < mLevels; i++) {
            List<? extends OptionDataSet> items = items(i);
            String[] labels = new String[items.size()];
            for (int k = 0; k < labels.length; k++) {
                labels[k] = items.get(k).getCharSequence().toString();
            }
            mWheels[i].setDisplayedValues(null);
            mWheels[i].setMinValue(0);
            mWheels[i].setMaxValue(labels.length - 1);
            mWheels[i].setDisplayedValues(labels);
        }
    }

    public Dialog dialog() {
        return mDialog;
    }

    public void setData(List<? extends OptionDataSet> data) {
        mData = data;
        refresh(0);
    }

    /**
     * Turns each wheel to the entry with the given value.
     */
    public void setSelectedWithValues(String... values) {
        for (int i = 0; i < mLevels && i < values.length; i++) {
            List<? extends OptionDataSet> items = items(i);
            for (int k = 0; k < items.size(); k++) {
                if (items.get(k).getValue().equals(values[i])) {
                    mWheels[i].setValue(k);
                }
            }
            refresh(i + 1);
        }
    }

    public void show() {
        mDialog.show();
    }

    public interface OnOptionSelectListener {
        void onOptionSelect(OptionPicker picker, int[] position, OptionDataSet[] selectedData);
    }

    public static class Builder {
        private final Context mContext;
        private final int mLevels;
        private final OnOptionSelectListener mListener;

        public Builder(Context context, int levels, OnOptionSelectListener listener) {
            mContext = context;
            mLevels = levels;
            mListener = listener;
        }

        public OptionPicker create() {
            return new OptionPicker(mContext, mLevels, mListener);
        }
    }
}
