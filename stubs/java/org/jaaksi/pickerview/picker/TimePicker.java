// Stand-in for PickerView's TimePicker: a date dialog over Android's DatePicker.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePicker extends BasePicker {
    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    private final OnTimeSelectListener listener;
    private long selected = System.currentTimeMillis();
    private Long start, end;
    private DatePicker datePicker;

    private TimePicker(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createView() {
        datePicker = new DatePicker(context);
        if (start != null) {
            datePicker.setMinDate(start);
            datePicker.setMaxDate(end);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selected);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return datePicker;
    }

    @Override
    protected void onConfirm() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        listener.onTimeSelect(this, c.getTime());
    }

    /** type (the callers pass 7: year, month, day) is kept by no one: the dialog always picks a date. */
    public static class Builder {
        private final TimePicker picker;

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            picker = new TimePicker(context, listener);
        }

        public Builder setSelectedDate(long millis) {
            picker.selected = millis;
            return this;
        }

        public Builder setRangDate(long startMillis, long endMillis) {
            picker.start = startMillis;
            picker.end = endMillis;
            return this;
        }

        /**
         * The minute offset is ignored in this stub, unlike PickerView, where it sets the step of
         * the minute wheel.
         */
        public Builder setTimeMinuteOffset(int offset) {
            return this;
        }

        public TimePicker create() {
            return picker;
        }
    }
}
