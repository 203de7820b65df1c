/*
 * Gives fragments one loading dialog, created on the first showLoading that has a context, plus
 * toasts that skip a detached fragment or empty text, and a click guard based on elapsedRealtime.
 * error closes the dialog before it toasts, and onDestroyView closes the dialog so it does not
 * outlive the view.
 */
package cn.quaderex.base;

import android.os.SystemClock;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.quaderex.feitu.view.LoadingDialog;

/**
 * The fragments' common loading dialog, messages and double-click guard.
 */
public class BaseFragment extends Fragment {
    private static final long FAST_CLICK_INTERVAL = 500;
    private long lastClickTime;
    private LoadingDialog baseLoadingDialog;

    public void showLoading() {
        if (getContext() == null) {
            return;
        }
        if (baseLoadingDialog == null) {
            baseLoadingDialog = new LoadingDialog(getContext());
        }
        baseLoadingDialog.show();
    }

    public void hideLoading() {
        if (baseLoadingDialog != null && baseLoadingDialog.isShowing()) {
            baseLoadingDialog.dismiss();
        }
    }

    public void toast(String msg) {
        if (getContext() != null && msg != null && !msg.isEmpty()) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void error(String msg) {
        hideLoading();
        toast(msg);
    }

    /** True when this click comes long enough after the last accepted one. */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A refused click leaves lastClickTime as it is. With clicks at 1000, 1300 and 1600 ms,
        // the first and third pass (1600 − 1000 = 600 ≥ 500) and the second is refused (300 <
        // 500).
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        super.onDestroyView();
    }
}
