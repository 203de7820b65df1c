package cn.quaderex.feitu.view;

import android.content.Context;

import cn.quaderex.view.ConfirmDialog2;

/**
 * Asks before a study is shared; the listener hears only the confirm.
 */
public class ConfirmDialog extends ConfirmDialog2 {
    private final ConfirmListener listener;

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context, "分享提示", "分享后，收到链接的人可以查看该检查的影像和报告，是否继续？", "继续分享", "取消");
        this.listener = listener;
    }

    @Override
    protected void onSure() {
        if (listener != null) listener.onConfirm();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
