/*
 * Confirm dialog that adds a fee line, a fee-check state line and a default-setting check box to
 * the content supplied by ConfirmDialog2. The setters only store values until addContent has
 * created the views; updateViews then copies them in, and later setter calls refresh the text
 * straight away. Confirm reports the check box state, and cancel calls onCancel.
 */
package cn.quaderex.feitu.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaderex.view.ConfirmDialog2;

/**
 * Shows the study's fee and fee-check state and asks whether the default fee setting is used.
 */
public class FeeCheckDialog extends ConfirmDialog2 {
    private FeeCheckListener listener;
    private String fee;
    private boolean skipFeeCheck;
    private TextView feeView;
    private TextView stateView;
    private CheckBox defaultCheck;

    public FeeCheckDialog(Context context) {
        super(context, "费用核查", "请确认本次检查的费用信息", "确定", "取消");
    }

    public void setListener(FeeCheckListener listener) {
        this.listener = listener;
    }

    public void setFee(String fee) {
        this.fee = fee;
        updateViews();
    }

    public void setSkipFeeCheck(boolean skipFeeCheck) {
        this.skipFeeCheck = skipFeeCheck;
        updateViews();
    }

    @Override
    protected void addContent(LinearLayout root) {
        feeView = new TextView(getContext());
        feeView.setTextColor(Color.BLACK);
        feeView.setTextSize(15);
        root.addView(feeView);
        stateView = new TextView(getContext());
        stateView.setTextColor(Color.DKGRAY);
        stateView.setTextSize(14);
        stateView.setPadding(0, dp(6), 0, dp(6));
        root.addView(stateView);
        defaultCheck = new CheckBox(getContext());
        defaultCheck.setText("使用默认费用设置");
        defaultCheck.setTextColor(Color.BLACK);
        root.addView(defaultCheck);
        updateViews();
    }

    private void updateViews() {
        // The views are null until addContent has run, so a setter called earlier only stores its
        // value.
        if (feeView == null) return;
        // A null or empty fee shows "无"; a fee of "120" shows "检查费用：120".
        feeView.setText("检查费用：" + (fee == null || fee.isEmpty() ? "无" : fee));
        stateView.setText(skipFeeCheck ? "当前状态：免费用核查" : "当前状态：需要费用核查");
    }

    @Override
    protected void onSure() {
        // Passes whether the user ticked the default setting box.
        if (listener != null) listener.onConfirm(defaultCheck.isChecked());
    }

    @Override
    protected void onCancelPressed() {
        if (listener != null) listener.onCancel();
    }

    public interface FeeCheckListener {
        void onConfirm(boolean useDefault);

        void onCancel();
    }
}
