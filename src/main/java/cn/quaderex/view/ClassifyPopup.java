/*
 * Builds the whole list in code inside a ScrollView, so a long list scrolls instead of growing
 * past the screen. The listener can be set after construction, because each click handler reads
 * the field only when tapped.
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

import cn.quaderex.listener.OnClassifySelectListener;

/**
 * A bottom popup listing classify names; the entry at index is marked as the current one. Tapping
 * an entry closes the popup and reports its index.
 */
public class ClassifyPopup extends PopupWindow {
    private OnClassifySelectListener onClassifySelectListener;

    public ClassifyPopup(Context context, int index, String[] items) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        // 14 dp turned into pixels and truncated; at density 2 each side gets 28 px.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            // The index is only compared with row positions, so -1 or any value past the end marks
            // no entry.
            item.setTextColor(i == index ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
            item.setOnClickListener(v -> {
                // Dismissal comes first, so the popup is already closing when the listener hears
                // the choice; with no listener set a tap only closes the popup.
                dismiss();
                if (onClassifySelectListener != null) onClassifySelectListener.onClassifySelected(position);
            });
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);
    }

    public void setOnClassifySelectListener(OnClassifySelectListener listener) {
        this.onClassifySelectListener = listener;
    }
}
