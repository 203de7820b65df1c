package cn.quaderex.feitu.view;

import android.content.Context;

import cn.quaderex.feitu.view.dialog.AddressListener;
import cn.quaderex.view.ConfirmDialog2;

/**
 * Warns that the image cache has nearly reached the chosen limit. The second button leads to the
 * cache settings through the listener's dismiss answer.
 */
public class CacheWarningDialog extends ConfirmDialog2 {
    private AddressListener listener;

    public CacheWarningDialog(Context context) {
        super(context, "缓存提醒", "影像缓存已接近设定的上限，请及时清理缓存", "知道了", "去清理");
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
