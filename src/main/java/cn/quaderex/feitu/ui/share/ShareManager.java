/*
 * Builder-style sharer: with() makes a fresh instance, setPlatform and setShareData fill it, and
 * share() sends the text once both are set. Both routes carry the same text: title, description,
 * link and the optional code and validity lines.
 */
package cn.quaderex.feitu.ui.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.quaderex.feitu.bean.ShareData;

/**
 * Hands a study's share link to the chosen platform. The link is copied to the clipboard, or sent
 * through the system share sheet, where WeChat or any other installed app can take it; the app
 * carries no WeChat SDK of its own.
 */
public class ShareManager {

    /**
     * Only Clipboard gets its own route in share(); the other four values all open the system
     * chooser.
     */
    public enum SharePlatform {
        WeChatSession, WeChatTimeline, WeChatFavorite, Clipboard, QRCode
    }

    private final Context context;
    private SharePlatform platform;
    private ShareData data;

    private ShareManager(Context context) {
        this.context = context;
    }

    public static ShareManager with(Context context) {
        return new ShareManager(context);
    }

    public ShareManager setPlatform(SharePlatform platform) {
        this.platform = platform;
        return this;
    }

    public ShareManager setShareData(ShareData data) {
        this.data = data;
        return this;
    }

    /**
     * Builds three lines (title, description, link), then adds the verification-code and validity
     * lines only when their values are non-null and non-empty; with verifyCode "1234" and an empty
     * limitTimeStr the result has four lines.
     */
    private String text() {
        StringBuilder sb = new StringBuilder();
        sb.append(data.title).append('\n').append(data.description).append('\n').append(data.webpageUrl);
        if (data.verifyCode != null && !data.verifyCode.isEmpty()) {
            sb.append("\n验证码：").append(data.verifyCode);
        }
        if (data.limitTimeStr != null && !data.limitTimeStr.isEmpty()) {
            sb.append("\n有效期：").append(data.limitTimeStr);
        }
        return sb.toString();
    }

    public void share() {
        // Calling share before both setters have run does nothing, and the user sees no message.
        if (data == null || platform == null) {
            return;
        }
        if (platform == SharePlatform.Clipboard) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's label is the share title, and its content is the full text.
            clipboard.setPrimaryClip(ClipData.newPlainText(data.title, text()));
            Toast.makeText(context, "链接已复制", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, data.title).putExtra(Intent.EXTRA_TEXT, text());
        Intent chooser = Intent.createChooser(send, data.title);
        // The context may be an application context rather than an Activity, and starting an
        // activity from one needs a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
