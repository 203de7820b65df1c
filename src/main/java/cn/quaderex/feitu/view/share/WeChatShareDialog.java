/*
 * Extends ConfirmDialog2 with three text lines (title, link and access code) and turns its confirm
 * button into a copy to the clipboard. setContent stores the strings and addContent builds the
 * views. Both call updateViews, so the text is filled by whichever of the two runs later, and
 * content can be set before the views exist.
 */
package cn.quaderex.feitu.view.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaderex.view.ConfirmDialog2;

/**
 * Shown after a WeChat share: the share link and its access code, with a button that copies both.
 */
public class WeChatShareDialog extends ConfirmDialog2 {
    private String title;
    private String url;
    private String code;
    private TextView titleView;
    private TextView urlView;
    private TextView codeView;

    public WeChatShareDialog(Context context) {
        // The confirm label is the copy action and the cancel label closes the dialog.
        super(context, null, "链接已生成，复制后可发给他人查看", "复制链接", "关闭");
    }

    public void setContent(String title, String url, String code) {
        this.title = title;
        this.url = url;
        this.code = code;
        updateViews();
    }

    @Override
    protected void addContent(LinearLayout root) {
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(16);
        root.addView(titleView);
        urlView = new TextView(getContext());
        urlView.setTextColor(Color.BLUE);
        urlView.setTextIsSelectable(true);
        urlView.setPadding(0, dp(8), 0, dp(4));
        root.addView(urlView);
        codeView = new TextView(getContext());
        codeView.setTextColor(Color.BLACK);
        root.addView(codeView);
        // Shows strings that setContent stored before the views existed.
        updateViews();
    }

    private void updateViews() {
        // The views exist only after addContent, so until then the strings just wait in the
        // fields.
        if (titleView == null) return;
        titleView.setText(title);
        urlView.setText(url);
        // A null code still shows the label, with an empty value.
        codeView.setText("提取码：" + (code == null ? "" : code));
    }

    @Override
    protected void onSure() {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Link and code go into one plain-text clip. The toast shows only when the clipboard
            // service was found.
            cm.setPrimaryClip(ClipData.newPlainText(null, url + " 提取码：" + code));
            Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
        }
    }
}
