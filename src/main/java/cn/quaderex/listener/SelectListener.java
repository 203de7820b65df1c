package cn.quaderex.listener;

/**
 * Answer of a two-button confirm dialog.
 */
public interface SelectListener {
    void selectSure();

    void selectCancel();
}
