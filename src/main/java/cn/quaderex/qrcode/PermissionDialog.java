/*
 * Shows a dialog built in code: a bold message, a title, a body text and two buttons, 拒绝 and 允许,
 * filled from the values given to setContent. setContent has to be called before the dialog is
 * first shown, because onCreate reads those fields once when it builds the views; a later call
 * does not change a dialog already created. A tap on either button dismisses the dialog and then
 * passes the stored code and whether 允许 was tapped to the listener.
 */
package cn.quaderex.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Explains why a permission is needed before it is requested. The listener gets the code given to
 * setContent and whether the user agreed; either button closes the dialog.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {
    private OnPermissionDialogListener listener;
    /**
     * Handed back unchanged in the result; null if setContent was never called.
     */
    private Integer code;
    private String tipTitle;
    private String tipContent;
    private String tipMsg;
    private Button allowButton;

    public interface OnPermissionDialogListener {
        void onPermissionDialogResult(Integer type, Boolean allowed);
    }

    public PermissionDialog(Context context) {
        super(context);
    }

    public void setOnPermissionDialogListener(OnPermissionDialogListener listener) {
        this.listener = listener;
    }

    public void setContent(Integer code, String tipTitle, String tipContent, String tipMsg) {
        this.code = code;
        this.tipTitle = tipTitle;
        this.tipContent = tipContent;
        this.tipMsg = tipMsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, dp(8));
        // A minimum width keeps the dialog from shrinking to a short message.
        root.setMinimumWidth(dp(280));

        TextView msgView = new TextView(context);
        msgView.setText(tipMsg);
        msgView.setTextColor(Color.BLACK);
        msgView.setTextSize(17);
        msgView.setTypeface(Typeface.DEFAULT_BOLD);
        msgView.setGravity(Gravity.CENTER);
        msgView.setPadding(0, 0, 0, dp(10));
        root.addView(msgView);

        TextView titleView = new TextView(context);
        titleView.setText(tipTitle);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(15);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setText(tipContent);
        contentView.setTextColor(Color.GRAY);
        contentView.setTextSize(14);
        contentView.setPadding(0, dp(4), 0, pad);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button denyButton = makeButton("拒绝", Color.DKGRAY);
        // Width 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(denyButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Kept in a field because onClick tells the buttons apart by identity.
        allowButton = makeButton("允许", 0xFF1E88E5);
        buttons.addView(allowButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private Button makeButton(String text, int color) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels and adds 0.5 to round rather than truncate: at density 2.75,
        // dp(10) gives 27.5 + 0.5 = 28 instead of 27.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener can request the
        // permission or open another dialog with this one already gone.
        dismiss();
        if (listener != null) {
            // Any view other than allowButton, here the 拒绝 button, reports false.
            listener.onPermissionDialogResult(code, v == allowButton);
        }
    }
}
