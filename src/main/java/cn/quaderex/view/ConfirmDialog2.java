/*
 * Builds its layout in code in onCreate: an optional bold title, the message, the addContent hook,
 * then one row with cancel on the left and sure on the right. The texts are fixed at construction,
 * and only the listener can change later. A subclass can override onSure and onCancelPressed to
 * act on a choice instead of the listener, or as well as it.
 */
package cn.quaderex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaderex.listener.SelectListener;

/**
 * A message dialog with an optional title and one or two buttons. A null sure text shows "确定";
 * a null cancel text leaves the cancel button out. Either button closes the dialog and then
 * tells the listener, if one is set.
 */
public class ConfirmDialog2 extends Dialog implements View.OnClickListener {
    private final String title;
    private final String message;
    private final String sureText;
    private final String cancelText;
    private SelectListener selectListener;
    private Button sureButton;
    private Button cancelButton;

    public ConfirmDialog2(Context context, String title, String message, String sureText, String cancelText) {
        super(context);
        this.title = title;
        this.message = message;
        this.sureText = sureText == null ? "确定" : sureText;
        this.cancelText = cancelText;
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first;
        // it removes the dialog's own title bar, so only the custom title shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, dp(8));
        root.setMinimumWidth(dp(280));

        // TextUtils.isEmpty counts both null and "" as no title, so no empty gap is left above the
        // message.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 0, 0, dp(10));
            root.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dp(4), 0, pad);
        root.addView(messageView);
        // The hook runs after the message is added and before the button row, which is what places
        // a subclass's views between the two.
        addContent(root);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (cancelText != null) {
            cancelButton = makeButton(cancelText, Color.DKGRAY);
            // Width 0 with weight 1 on each button splits the row evenly: two halves when there is
            // a cancel button, the full width for the sure button alone.
            buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        sureButton = makeButton(sureText, Color.rgb(0x1E, 0x88, 0xE5));
        buttons.addView(sureButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Lets a subclass put its own views between the message and the buttons.
     */
    protected void addContent(LinearLayout root) {
    }

    /**
     * Called when the sure button is pressed, after the dialog closed.
     */
    protected void onSure() {
        if (selectListener != null) selectListener.selectSure();
    }

    /**
     * Called when the cancel button is pressed, after the dialog closed.
     */
    protected void onCancelPressed() {
        if (selectListener != null) selectListener.selectCancel();
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than the two buttons only closes the dialog; cancelButton
        // stays null when there is no cancel text, so it can never match a real view.
        dismiss();
        if (v == sureButton) {
            onSure();
        } else if (v == cancelButton) {
            onCancelPressed();
        }
    }

    private Button makeButton(String text, int color) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        return button;
    }

    protected int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
