package cn.quaderex.feitu.view;

import android.content.Context;

import cn.quaderex.feitu.view.dialog.AddressListener;
import cn.quaderex.view.ConfirmDialog2;

/**
 * Warns that images are about to be loaded over the mobile network. Continue confirms, cancel
 * dismisses.
 */
public class NetworkWarningDialog extends ConfirmDialog2 {
    private AddressListener listener;

    public NetworkWarningDialog(Context context) {
        super(context, "流量提醒", "当前使用移动网络，查看影像将消耗较多流量，是否继续？", "继续查看", "取消");
    }

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSure() {
        if (listener != null) listener.onDialogConfirm(this);
    }

    @Override
    protected void onCancelPressed() {
        if (listener != null) listener.onDialogDismissed(this);
    }
}
