package cn.quaderex.listener;

/**
 * Tells which entry of a classify list was picked.
 */
public interface OnClassifySelectListener {
    void onClassifySelected(int index);
}
