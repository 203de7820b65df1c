package cn.quaderex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts. A null context (e.g. a fragment already detached) shows nothing.
 */
public class ToastUtils2 {

    public static void show(Context context, CharSequence msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
