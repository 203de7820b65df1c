/*
 * Wraps a PopupMenu anchored to a list row. The constructor adds the two items and one click
 * handler; the caller then sets the listener and calls show. Each click reports the position
 * captured at construction.
 */
package cn.quaderex.feitu.activity.videomeet.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The long-press menu of a meeting in the list: copy its details or delete it. The listener gets
 * the list position the menu was opened for.
 */
public class MeetingItemMenu {
    private static final int ITEM_COPY = 1;
    private static final int ITEM_DELETE = 2;
    private final PopupMenu popupMenu;
    private final int position;
    private OnMenuItemListener listener;

    public interface OnMenuItemListener {
        void copyMeeting(int position);

        void showDeleteConfirm(int position);
    }

    public MeetingItemMenu(Context context, View anchor, int position) {
        this.position = position;
        popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenu().add(0, ITEM_COPY, 0, "复制");
        popupMenu.getMenu().add(0, ITEM_DELETE, 1, "删除");
        // Without a listener the click returns false, so it is not consumed and nothing happens.
        popupMenu.setOnMenuItemClickListener(item -> {
            if (listener == null) {
                return false;
            }
            if (item.getItemId() == ITEM_COPY) {
                listener.copyMeeting(this.position);
            } else {
                listener.showDeleteConfirm(this.position);
            }
            return true;
        });
    }

    public void setOnMenuItemListener(OnMenuItemListener listener) {
        this.listener = listener;
    }

    public void show() {
        popupMenu.show();
    }
}
