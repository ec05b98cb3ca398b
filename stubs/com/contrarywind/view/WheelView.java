// Stand-in for the unserved library Android-PickerView (com.bigkoo.pickerview / com.contrarywind.view): WheelView, only what the app calls.
package com.contrarywind.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Stand-in for the unserved library Android-PickerView (com.contrarywind.view.WheelView): one
 * scrolling column that holds a list of items and the index of the current one. Built on the
 * platform NumberPicker; items are shown with String.valueOf and an optional label after each.
 */
public class WheelView extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private List<?> items;
    private String label;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(newVal);
            }
        });
    }

    /** Replaces the items; the current index is kept when still in range, else reset to 0. */
    public void setItems(List<?> items) {
        int current = getCurrentItem();
        this.items = items;
        int count = getItemsCount();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        if (count > 0) {
            String[] shown = new String[count];
            for (int i = 0; i < count; i++) {
                // Items are turned into text with String.valueOf alone, so a null item shows
                // "null" and an IPickerViewData item shows its toString, while the library's
                // WheelView shows an empty string and getPickerViewText().
                shown[i] = String.valueOf(items.get(i)) + (label == null ? "" : label);
            }
            setDisplayedValues(shown);
        }
        setEnabled(count > 0);
        setValue(current < count ? current : 0);
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(Math.max(0, Math.min(index, getItemsCount() - 1)));
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setTextSizeSp(float sp) {
        // NumberPicker has setTextSize only from API 29, so below that this stub leaves the size
        // unchanged, unlike the library, which applies it on every level.
        if (Build.VERSION.SDK_INT >= 29) {
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    getResources().getDisplayMetrics()));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** A swipe turns the wheel while it has items that way (any way when cyclic). */
    @Override
    public boolean canScrollVertically(int direction) {
        return getWrapSelectorWheel() || (direction > 0 ? getValue() < getMaxValue() : getValue() > getMinValue());
    }

    /** NumberPicker hides its text field while touched; it shows the current item again when the finger lifts. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) getChildAt(0).setVisibility(VISIBLE);
        return handled;
    }
}
