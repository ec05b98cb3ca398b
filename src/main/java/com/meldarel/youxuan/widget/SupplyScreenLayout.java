/*
 * A filter panel that lets the user pick one of five time ranges in a three-column grid, type two
 * min/max text ranges, and toggle a 0/1 flag. The constructor inflates the layout, fills the grid
 * and wires every click handler. Grid selection lives in each item's select field, while the flag
 * lives in baoyou. Reset restores the defaults, and confirm gathers the raw inputs into one
 * ScreenListener callback.
 */
package com.meldarel.youxuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meldarel.youxuan.R;
import com.meldarel.youxuan.bean.PopuListBean;
import com.meldarel.youxuan.utils.DisplayUtilsKt;

import java.util.ArrayList;
import java.util.List;

public class SupplyScreenLayout extends LinearLayout {
    private RecyclerView recyclerView;
    private SupplyScreenAdapter adapter;
    private Button btConfirm;
    private EditText etQuJianMin, etQuJianMax, etQipiMin, etQipiMax;
    private TextView tvBaoyou;
    /**
     * Only ever 0 or 1. It starts at 0, which matches the unhighlighted style and what reset()
     * restores.
     */
    private int baoyou = 0;

    private ScreenListener listener;

    public SupplyScreenLayout(Context context) {
        this(context, null);
    }

    public SupplyScreenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupplyScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes the inflated children part of it, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_supply_screen, this, true);
        recyclerView = findViewById(R.id.rv_time);
        TextView tvReset = findViewById(R.id.tv_reset);
        btConfirm = findViewById(R.id.bt_confirm);
        etQuJianMin = findViewById(R.id.et_qujian_min);
        etQuJianMax = findViewById(R.id.et_qujian_max);
        etQipiMin = findViewById(R.id.et_qipi_min);
        etQipiMax = findViewById(R.id.et_qipi_max);
        tvBaoyou = findViewById(R.id.tv_baoyou);

        // Three columns lay the five fixed items out as a row of 3 and a row of 2.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new GridItemDecoration(3, DisplayUtilsKt.dp2px(5f), false));
        adapter = new SupplyScreenAdapter();
        recyclerView.setAdapter(adapter);
        // mItems is a field initialized before this constructor body runs, so it is already
        // non-null here even though it is declared further down.
        mItems.clear();
        mItems.add(new PopuListBean("不限", 1, true));
        mItems.add(new PopuListBean("3天", 2, false));
        mItems.add(new PopuListBean("1周", 3, false));
        mItems.add(new PopuListBean("半月", 4, false));
        mItems.add(new PopuListBean("1月", 5, false));
        adapter.setList(mItems);

        // Clearing every item and then marking the tapped one keeps exactly one item selected.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            for (PopuListBean datum : adapter.getData()) {
                datum.setSelect(false);
            }
            adapter.getData().get(position).setSelect(true);
            adapter.notifyDataSetChanged();
        });

        tvBaoyou.setOnClickListener(v -> {
            // Flips 0→1 or 1→0, for example 0, tap, 1 (highlighted), tap, 0. The style below
            // follows the new value.
            baoyou = baoyou == 0 ? 1 : 0;
            tvBaoyou.setBackgroundResource(baoyou == 0 ? R.drawable.shape_normal_city_bg : R.drawable.shape_order_select_bg);
            tvBaoyou.setTextColor(ContextCompat.getColor(getContext(), baoyou == 0 ? R.color.color3 : R.color.colorPrimary));
        });

        tvReset.setOnClickListener(v -> reset());

        btConfirm.setOnClickListener(v -> {
            // With no listener set, confirm does nothing and no fields are read.
            if (listener != null) {
                String quJianMin = etQuJianMin.getText().toString();
                String quJianMax = etQuJianMax.getText().toString();
                String qipiMin = etQipiMin.getText().toString();
                String qipiMax = etQipiMax.getText().toString();
                // Falls back to the first item when nothing is selected
                PopuListBean select = adapter.getData().get(0);
                for (PopuListBean datum : adapter.getData()) {
                    if (datum.getSelect()) {
                        select = datum;
                        break;
                    }
                }
                // The texts are passed as typed, possibly empty, with no parsing. The caller must
                // validate them.
                listener.screen(quJianMin, quJianMax, qipiMin, qipiMax, baoyou, select);
            }
        });

    }

    private void reset() {
        for (PopuListBean datum : adapter.getData()) {
            datum.setSelect(false);
        }
        // Index 0 always exists because the constructor adds five items, so reset returns to the
        // same default the constructor preselects.
        adapter.getData().get(0).setSelect(true);
        adapter.notifyDataSetChanged();
        etQuJianMin.setText("");
        etQuJianMax.setText("");
        etQipiMin.setText("");
        etQipiMax.setText("");
        baoyou = 0;
        tvBaoyou.setBackgroundResource(R.drawable.shape_normal_city_bg);
        tvBaoyou.setTextColor(ContextCompat.getColor(getContext(), R.color.color3));
    }

    List<PopuListBean> mItems = new ArrayList<>();

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    public interface ScreenListener {
        void screen(String quJianMin, String quJianMax, String qipiMin, String qipiMax, int baoyou, PopuListBean bean);
    }

    class SupplyScreenAdapter extends BaseQuickAdapter<PopuListBean, BaseViewHolder> {
        public SupplyScreenAdapter() {
            super(R.layout.item_supply_time);
        }

        @Override
        protected void convert(BaseViewHolder helper, PopuListBean item) {
            // Uses the same two drawables and colors as the flag toggle, so selected items look
            // alike across the panel.
            helper.setBackgroundResource(R.id.tv_name, item.getSelect() ? R.drawable.shape_order_select_bg : R.drawable.shape_normal_city_bg);
            helper.setTextColor(R.id.tv_name, ContextCompat.getColor(getContext(), item.getSelect() ? R.color.colorPrimary : R.color.color3));
            helper.setText(R.id.tv_name, item.getName());
        }
    }
}
