/*
 * Builds its own centred grey label in code; show and hide switch the whole view between visible
 * and gone.
 */
package cn.quaderex.feitu.activity.videomeet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "no meetings" notice shown in place of an empty meeting list.
 */
public class CommenEmptyView extends LinearLayout {

    /**
     * The only constructor takes attributes, which is how layout inflation creates the view.
     */
    public CommenEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setText("暂无会议");
        textView.setTextColor(0xFF999999);
        // setTextSize with one argument uses scaled pixels, so 15 follows the user's font size.
        textView.setTextSize(15);
        addView(textView);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
