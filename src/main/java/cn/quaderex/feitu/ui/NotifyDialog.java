/*
 * A message dialog with a single button that dismisses it. Any call to dismiss(), from the button
 * or from elsewhere, first notifies the optional listener. showNotify opens the window and then
 * fills in the message text.
 */
package cn.quaderex.feitu.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

public class NotifyDialog extends Dialog {
    /**
     * At most one listener is held, and setting a new one replaces the old one.
     */
    private OnDismissListener listener;

    public NotifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setListener(OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // The listener, when set, is called before the window closes.
        if (listener != null) {
            listener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the button lookup below finds its view.
        setContentView(R.layout.show_notify_dialog);
        super.onCreate(savedInstanceState);

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * show() runs first because it triggers onCreate, which inflates the layout; the message
     * TextView does not exist until then.
     */
    public void showNotify(String msg) {
        show();
        ((TextView)findViewById(R.id.notify_l)).setText(msg);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
