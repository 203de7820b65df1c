/*
 * Bottom popup built in code that lists favor classifies for one row. setData copies the
 * classifies, and show rebuilds the whole content each time, colouring the already chosen ids
 * blue. A tap on a classify dismisses the popup and reports that single id with true; the cancel
 * row only dismisses.
 */
package cn.quaderex.feitu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.model.entity.AttentionClassifyModel;

/**
 * A bottom popup over rootView listing the favor classifies. Tapping one adds the study to that
 * classify: the listener gets its id and true.
 */
public class ClassifyPopup extends PopupWindow {
    /**
     * Kept for building views in show, which runs after construction.
     */
    private final Context context;
    private final View rootView;
    /**
     * Row position handed back untouched in the callback.
     */
    private final int position;
    private final List<AttentionClassifyModel> classifyList = new ArrayList<>();
    private ClassifyCallback.ClassifyListener listener;

    public ClassifyPopup(Context context, View rootView, int position) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        this.position = position;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable so the popup gets key events, which lets the back key close it.
        setFocusable(true);
    }

    public void setData(List<AttentionClassifyModel> list) {
        classifyList.clear();
        if (list != null) classifyList.addAll(list);
    }

    public void setListener(ClassifyCallback.ClassifyListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the classifies at the bottom of rootView; the ids given are marked as chosen.
     *
     * @param outsideTouchable whether a touch outside the popup closes it
     */
    public void show(List<String> selectedIds, boolean outsideTouchable) {
        // Set before showAtLocation so it applies to this showing; a PopupWindow that is already
        // shown needs update for such changes.
        setOutsideTouchable(outsideTouchable);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (14 * density);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("收藏到分类");
        title.setTextColor(Color.GRAY);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        items.addView(title);
        for (AttentionClassifyModel model : classifyList) {
            // Ids are strings, so id 7 is marked when selectedIds holds "7". Marking only changes
            // the colour, and tapping a marked classify still reports it.
            final String id = String.valueOf(model.getId());
            TextView item = new TextView(context);
            item.setText(model.getName());
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(selectedIds != null && selectedIds.contains(id) ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
            item.setOnClickListener(v -> {
                dismiss();
                // Always reports true: this popup can only add the study to one classify, never
                // clear it.
                if (listener != null) listener.onClassifySelected(id, position, true);
            });
            items.addView(item);
        }
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(Color.DKGRAY);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(v -> dismiss());
        items.addView(cancel);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(items);
        // The scroll view lets a long list of classifies scroll inside the popup.
        setContentView(scroll);
        // Anchored at the bottom of rootView's window, full width.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
