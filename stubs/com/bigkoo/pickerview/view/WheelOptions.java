// Stand-in for the unserved library Android-PickerView (com.bigkoo.pickerview / com.contrarywind.view): WheelOptions, only what the app calls.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Stand-in for the unserved library Android-PickerView: drives three linked WheelViews (ids
 * options1, options2, options3 inside the given view): the second column lists the entries of the
 * first column's current item, the third those of the first two. A null list hides its column.
 */
public class WheelOptions<T> {
    private final View view;
    private final WheelView wv_option1;
    private final WheelView wv_option2;
    private final WheelView wv_option3;
    private final boolean isRestoreItem;

    private List<? extends List<T>> mOptions2Items;
    private List<? extends List<? extends List<T>>> mOptions3Items;
    private OnOptionsSelectChangeListener optionsSelectChangeListener;

    public WheelOptions(View view, boolean isRestoreItem) {
        this(view, isRestoreItem, find(view, "options1"), find(view, "options2"), find(view, "options3"));
    }

    WheelOptions(View view, boolean isRestoreItem, WheelView w1, WheelView w2, WheelView w3) {
        this.view = view;
        this.isRestoreItem = isRestoreItem;
        wv_option1 = w1;
        wv_option2 = w2;
        wv_option3 = w3;
        wv_option1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // In this stub isRestoreItem true keeps the current positions of columns 2 and 3
                // and false resets them to the first item, the reverse of Android-PickerView,
                // where isRestoreItem true resets the linked columns to their first item on a
                // switch.
                int opt2 = isRestoreItem ? wv_option2.getCurrentItem() : 0;
                int opt3 = isRestoreItem ? wv_option3.getCurrentItem() : 0;
                link(index, opt2, opt3);
                notifyChanged();
            }
        });
        wv_option2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                link(wv_option1.getCurrentItem(), index, isRestoreItem ? wv_option3.getCurrentItem() : 0);
                notifyChanged();
            }
        });
        wv_option3.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                notifyChanged();
            }
        });
    }

    private static WheelView find(View view, String name) {
        int id = view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
        View v = id == 0 ? null : view.findViewById(id);
        if (!(v instanceof WheelView)) {
            throw new IllegalStateException("layout has no com.contrarywind.view.WheelView with id " + name);
        }
        return (WheelView) v;
    }

    public View getView() {
        return view;
    }

    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items,
                          List<? extends List<? extends List<T>>> options3Items) {
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        wv_option1.setItems(options1Items);
        wv_option1.setCurrentItem(0);
        wv_option2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wv_option3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        link(0, 0, 0);
    }

    /** Fills columns 2 and 3 for the given position of column 1 and selects opt2/opt3 in them. */
    private void link(int opt1, int opt2, int opt3) {
        List<T> second = mOptions2Items != null && opt1 < mOptions2Items.size() ? mOptions2Items.get(opt1) : null;
        wv_option2.setItems(second);
        wv_option2.setCurrentItem(opt2);
        int cur2 = wv_option2.getCurrentItem();
        List<T> third = null;
        if (mOptions3Items != null && opt1 < mOptions3Items.size()) {
            List<? extends List<T>> thirds = mOptions3Items.get(opt1);
            third = thirds != null && cur2 < thirds.size() ? thirds.get(cur2) : null;
        }
        wv_option3.setItems(third);
        wv_option3.setCurrentItem(opt3);
    }

    private void notifyChanged() {
        if (optionsSelectChangeListener != null) {
            int[] items = getCurrentItems();
            optionsSelectChangeListener.onOptionsSelectChanged(items[0], items[1], items[2]);
        }
    }

    public void setCurrentItems(int option1, int option2, int option3) {
        wv_option1.setCurrentItem(option1);
        link(wv_option1.getCurrentItem(), option2, option3);
    }

    public int[] getCurrentItems() {
        return new int[]{wv_option1.getCurrentItem(), wv_option2.getCurrentItem(), wv_option3.getCurrentItem()};
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wv_option1.setCyclic(cyclic1);
        wv_option2.setCyclic(cyclic2);
        wv_option3.setCyclic(cyclic3);
    }

    public void setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        optionsSelectChangeListener = listener;
    }
}
