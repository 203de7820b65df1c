/*
 * startProgress saves the current text and turns the arc on, setProgressText can then replace the
 * label, and stopProgress puts the saved text back. onDraw drives the animation itself: while in
 * progress each frame advances the arc and asks for another redraw 30 ms later, so the spinning
 * ends once inProgress is false.
 */
package cn.quaderex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, while a submit runs, shows a turning arc and a progress text and takes no
 * clicks. stopProgress puts the original text back.
 */
public class SubmitProgressButton extends Button {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private boolean inProgress;
    private CharSequence idleText;
    private int angle;

    public SubmitProgressButton(Context context) {
        super(context);
        init();
    }

    public SubmitProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void startProgress() {
        // The guard keeps a second start from saving the progress text over the real idle text.
        if (inProgress) return;
        inProgress = true;
        idleText = getText();
        setClickable(false);
        invalidate();
    }

    public void setProgressText(int resId) {
        setText(resId);
    }

    public void stopProgress() {
        if (!inProgress) return;
        inProgress = false;
        setText(idleText);
        setClickable(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!inProgress) return;
        float size = getHeight() * 0.4f;
        float left = getPaddingLeft() + size * 0.5f;
        float top = (getHeight() - size) / 2f;
        arcRect.set(left, top, left + size, top + size);
        arcPaint.setColor(getCurrentTextColor());
        canvas.drawArc(arcRect, angle, 270, false, arcPaint);
        // 12 degrees per 30 ms frame gives a full turn in 30 frames, about 0.9 s; the modulo keeps
        // angle in 0..359.
        angle = (angle + 12) % 360;
        postInvalidateDelayed(30);
    }
}
