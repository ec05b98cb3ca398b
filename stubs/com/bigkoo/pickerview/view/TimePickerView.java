// Stand-in for the unserved library Android-PickerView (com.bigkoo.pickerview / com.contrarywind.view): TimePickerView, only what the app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the unserved library Android-PickerView: a dialog with year, month, day, hour,
 * minute and second columns (those setType switched on), kept inside the range set with
 * setRangDate (default 1900-01-01 to 2100-12-31); confirm hands the chosen Date to the
 * OnTimeSelectListener.
 */
public class TimePickerView extends BasePickerView {
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final WheelView[] wheels = new WheelView[6];
    private final int[] mins = new int[6];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        start = copy(pickerOptions.startDate, 1900, 0, 1, 0, 0, 0);
        end = copy(pickerOptions.endDate, 2100, 11, 31, 23, 59, 59);
        Calendar date = pickerOptions.date != null ? (Calendar) pickerOptions.date.clone() : Calendar.getInstance();
        clamp(date);

        for (int i = 0; i < 6; i++) {
            wheels[i] = new WheelView(context);
            wheels[i].setTextSizeSp(pickerOptions.textSizeContent);
            if (!pickerOptions.isCenterLabel) wheels[i].setLabel(LABELS[i]);
            boolean shown = pickerOptions.type == null || (i < pickerOptions.type.length && pickerOptions.type[i]);
            LinearLayout column = new LinearLayout(context);
            column.setGravity(android.view.Gravity.CENTER);
            column.addView(wheels[i]);
            // With isCenterLabel on, this stub puts a fixed TextView beside each wheel, and with
            // it off it gives the wheel the label through setLabel; in Android-PickerView the flag
            // instead decides whether the WheelView draws its label only beside the centred item
            // (on) or after every item (off).
            if (pickerOptions.isCenterLabel) {
                TextView label = new TextView(context);
                label.setText(LABELS[i]);
                column.addView(label);
            }
            column.setVisibility(shown ? View.VISIBLE : View.GONE);
            wheelsLayout.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            final int field = i;
            wheels[i].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    refreshFrom(field + 1);
                }
            });
        }
        setRange(0, start.get(Calendar.YEAR), end.get(Calendar.YEAR), date.get(Calendar.YEAR));
        for (int i = 1; i < 6; i++) {
            setRange(i, 0, 59, calendarValue(date, i));
        }
        refreshFrom(1);
    }

    /** Re-derives the ranges of column `from` and of the columns after it from the columns before. */
    private void refreshFrom(int from) {
        for (int i = Math.max(1, from); i < 6; i++) {
            boolean atStart = true, atEnd = true;
            for (int j = 0; j < i; j++) {
                int v = value(j);
                atStart &= v == calendarValue(start, j);
                atEnd &= v == calendarValue(end, j);
            }
            int min, max;
            if (i == 1) {
                min = 1;
                max = 12;
            } else if (i == 2) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(value(0), value(1) - 1, 1);
                min = 1;
                max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                min = 0;
                max = i == 3 ? 23 : 59;
            }
            if (atStart) min = Math.max(min, calendarValue(start, i));
            if (atEnd) max = Math.min(max, calendarValue(end, i));
            setRange(i, min, max, value(i));
        }
    }

    private void setRange(int i, int min, int max, int keep) {
        List<Integer> items = new ArrayList<Integer>();
        for (int v = min; v <= max; v++) items.add(v);
        mins[i] = min;
        wheels[i].setItems(items);
        wheels[i].setCurrentItem(Math.max(min, Math.min(max, keep)) - min);
    }

    private int value(int i) {
        return mins[i] + wheels[i].getCurrentItem();
    }

    private static int calendarValue(Calendar c, int i) {
        return c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
    }

    private static Calendar copy(Calendar c, int y, int mo, int d, int h, int mi, int s) {
        if (c != null) return (Calendar) c.clone();
        Calendar r = Calendar.getInstance();
        r.clear();
        r.set(y, mo, d, h, mi, s);
        return r;
    }

    private void clamp(Calendar c) {
        if (c.before(start)) c.setTimeInMillis(start.getTimeInMillis());
        if (c.after(end)) c.setTimeInMillis(end.getTimeInMillis());
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.timeSelectListener == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0), value(1) - 1, value(2), value(3), value(4), value(5));
        clamp(c);
        mPickerOptions.timeSelectListener.onTimeSelect(c.getTime(), v);
    }
}
