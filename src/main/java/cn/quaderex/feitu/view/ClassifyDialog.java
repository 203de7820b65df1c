/*
 * Dialog that lists favor classifies as check boxes built in code. setData copies the classifies,
 * show builds a fresh content view with the given ids ticked, and confirm reads the boxes back in
 * list order. It then reports the ticked ids together with the row position given at construction.
 * Cancel only dismisses; the listener hears nothing.
 */
package cn.quaderex.feitu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.model.entity.AttentionClassifyModel;

/**
 * Lets the user tick the favor classifies a study belongs to. The ids given to show are ticked at
 * the start; on confirm the listener gets the ticked ids joined by ",". No ticked id means the
 * favor is removed.
 */
public class ClassifyDialog extends Dialog {
    private final View rootView;
    private final int position;
    /**
     * classifyList and checkBoxes run in parallel: box i belongs to classify i, and confirm relies
     * on this. buildContent creates them to match, so setData belongs before show.
     */
    private final List<AttentionClassifyModel> classifyList = new ArrayList<>();
    private final List<CheckBox> checkBoxes = new ArrayList<>();
    private ClassifyCallback.ClassifyListener listener;

    public ClassifyDialog(Context context, View rootView, int position) {
        super(context);
        this.rootView = rootView;
        // The position is handed back untouched in the callback so the caller knows which row the
        // choice is for.
        this.position = position;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setData(List<AttentionClassifyModel> list) {
        classifyList.clear();
        if (list != null) classifyList.addAll(list);
    }

    public void setListener(ClassifyCallback.ClassifyListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the classifies with the given ids ticked.
     *
     * @param cancelable whether a touch outside the dialog closes it
     */
    public void show(List<String> selectedIds, boolean cancelable) {
        // The whole content is rebuilt on every show, so ticks from an earlier showing are dropped
        // and only selectedIds count.
        setCanceledOnTouchOutside(cancelable);
        setContentView(buildContent(selectedIds));
        show();
    }

    private View buildContent(List<String> selectedIds) {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setMinimumWidth((int) (280 * density));

        TextView title = new TextView(context);
        title.setText("选择收藏分类");
        title.setTextColor(Color.BLACK);
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        checkBoxes.clear();
        for (AttentionClassifyModel model : classifyList) {
            CheckBox box = new CheckBox(context);
            box.setText(model.getName());
            box.setTextColor(Color.BLACK);
            // Ids are compared as strings: a classify with id 7 is ticked when selectedIds holds
            // "7". A null selectedIds ticks nothing.
            box.setChecked(selectedIds != null && selectedIds.contains(String.valueOf(model.getId())));
            checkBoxes.add(box);
            items.addView(box);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(items);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(v -> dismiss());
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        sure.setBackgroundColor(Color.TRANSPARENT);
        sure.setOnClickListener(v -> confirm());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    /**
     * Collects the ids of ticked boxes in list order. With ids 3 and 7 ticked, the listener gets
     * "3,7" and true; with none ticked it gets "" and false, which means the favor is removed. The
     * dialog is dismissed before the listener runs.
     */
    private void confirm() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) ids.add(String.valueOf(classifyList.get(i).getId()));
        }
        dismiss();
        if (listener != null) {
            listener.onClassifySelected(TextUtils.join(",", ids), position, !ids.isEmpty());
        }
    }
}
