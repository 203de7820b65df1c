/*
 * Builds the list in code inside a ScrollView. A null or empty list shows one grey "暂无医院" row with
 * no click handler, so nothing can be picked and the index is ignored. Each row captures its
 * position and bean when it is built, so replacing items in the passed list later does not change
 * what a tap reports. The listener is read only at tap time, so it may be set after construction.
 */
package cn.quaderex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import cn.quaderex.listener.OnHospitalSelectListener;
import cn.quaderex.model.entity.SearchHospitalBean;

/**
 * A bottom popup listing hospitals by name; the one at index is marked as the current one.
 * Tapping a hospital closes the popup and reports its index and bean.
 */
public class HospitalPickerPopup extends PopupWindow {
    private OnHospitalSelectListener onHospitalSelectListener;

    public HospitalPickerPopup(Context context, int index, List<SearchHospitalBean> hospitals) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        // 14 dp turned into pixels and truncated: at density 2.75 it is 38.5, so each side gets 38
        // px.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        if (hospitals == null || hospitals.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText("暂无医院");
            empty.setTextColor(Color.GRAY);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(pad, pad, pad, pad);
            list.addView(empty);
        } else {
            for (int i = 0; i < hospitals.size(); i++) {
                final int position = i;
                final SearchHospitalBean bean = hospitals.get(i);
                TextView item = new TextView(context);
                item.setText(bean.getHospitalName());
                item.setTextSize(16);
                item.setGravity(Gravity.CENTER);
                item.setPadding(pad, pad, pad, pad);
                // Only a row whose position equals index is highlighted; -1 or any value past the
                // end highlights none.
                item.setTextColor(i == index ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
                item.setOnClickListener(v -> {
                    dismiss();
                    // Dismissal comes before the callback, so the popup is already closing when
                    // the listener runs; with no listener set a tap only closes it.
                    if (onHospitalSelectListener != null) onHospitalSelectListener.onHospitalSelected(position, bean);
                });
                list.addView(item);
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);
    }

    public void setOnHospitalSelectListener(OnHospitalSelectListener listener) {
        this.onHospitalSelectListener = listener;
    }
}
