// Stand-in for PickerView's OptionPicker: linked option columns (each the children of the choice on its left) over Android's NumberPicker.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.Collections;
import java.util.List;

public class OptionPicker extends BasePicker {
    public interface OnOptionSelectListener {
        void onOptionSelect(OptionPicker picker, int[] selectedPosition, OptionDataSet[] selectedOptions);
    }

    private final int hierarchy;
    private final OnOptionSelectListener listener;
    private final NumberPicker[] columns;
    private List<? extends OptionDataSet> data = Collections.emptyList();

    private OptionPicker(Context context, int hierarchy, OnOptionSelectListener listener) {
        super(context);
        this.hierarchy = hierarchy;
        this.listener = listener;
        columns = new NumberPicker[hierarchy];
    }

    @Override
    protected View createView() {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < hierarchy; i++) {
            final int level = i;
            columns[i] = new NumberPicker(context);
            columns[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            columns[i].setOnValueChangedListener((p, oldVal, newVal) -> fill(level + 1, null));
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(0, null);
        return row;
    }

    @SafeVarargs
    public final void setData(List<? extends OptionDataSet>... lists) {
        // Only the first list is read, as a linked tree. The library also takes one list per
        // column for unlinked columns, which this stub ignores.
        data = lists.length > 0 && lists[0] != null ? lists[0] : Collections.<OptionDataSet>emptyList();
        dialog();
        fill(0, null);
    }

    /** Selects, column by column, the entry whose value equals the given one (the first entry if none). */
    public void setSelectedWithValues(String... values) {
        dialog();
        fill(0, values);
    }

    /** The entries of column level: the children of the entry chosen in the column to its left. */
    private List<? extends OptionDataSet> options(int level) {
        List<? extends OptionDataSet> list = data;
        for (int i = 0; i < level && !list.isEmpty(); i++) {
            list = list.get(columns[i].getValue()).getSubs();
            if (list == null) {
                list = Collections.emptyList();
            }
        }
        return list;
    }

    /** Refills the columns from level on; selects values where given, else the first entry. */
    private void fill(int level, String[] values) {
        for (int i = level; i < hierarchy; i++) {
            List<? extends OptionDataSet> list = options(i);
            String[] shown = new String[Math.max(1, list.size())];
            shown[0] = "";
            int select = 0;
            for (int j = 0; j < list.size(); j++) {
                CharSequence text = list.get(j).getCharSequence();
                shown[j] = text == null ? "" : text.toString();
                if (values != null && i < values.length && values[i] != null && values[i].equals(list.get(j).getValue())) {
                    select = j;
                }
            }
            columns[i].setDisplayedValues(null);
            columns[i].setMinValue(0);
            columns[i].setMaxValue(shown.length - 1);
            columns[i].setDisplayedValues(shown);
            columns[i].setValue(select);
        }
    }

    @Override
    protected void onConfirm() {
        int[] positions = new int[hierarchy];
        OptionDataSet[] options = new OptionDataSet[hierarchy];
        for (int i = 0; i < hierarchy; i++) {
            List<? extends OptionDataSet> list = options(i);
            positions[i] = list.isEmpty() ? -1 : columns[i].getValue();
            options[i] = list.isEmpty() ? null : list.get(positions[i]);
        }
        listener.onOptionSelect(this, positions, options);
    }

    public static class Builder {
        private final OptionPicker picker;

        public Builder(Context context, int hierarchy, OnOptionSelectListener listener) {
            picker = new OptionPicker(context, hierarchy, listener);
        }

        public OptionPicker create() {
            return picker;
        }
    }
}
