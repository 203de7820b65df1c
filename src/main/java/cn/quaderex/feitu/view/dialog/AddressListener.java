package cn.quaderex.feitu.view.dialog;

import android.app.Dialog;

/**
 * Answer of the network and cache warning dialogs. The dialog passes itself, so one screen can
 * tell its warning dialogs apart.
 */
public interface AddressListener {
    void onDialogConfirm(Dialog dialog);

    void onDialogDismissed(Dialog dialog);
}
