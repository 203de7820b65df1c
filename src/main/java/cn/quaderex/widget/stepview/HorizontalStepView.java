/*
 * The step list and current index live in the outer view, and StepBar, its only child, reads them
 * to size and draw itself. setSteps and setCurrentStep both run applyCurrentStep, which rewrites
 * every item's status from the index; drawing reads those statuses, not the index. With scrolling
 * off the bar asks for width 0, and fill-viewport stretches it to the view, so the steps share the
 * width evenly. Touches reach the scroll logic only while scrolling is on.
 */
package cn.quaderex.widget.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.widget.stepview.model.StepItem;

/**
 * A row of steps joined by a line, each a dot with its label below. Steps before the current one
 * are done (green), the current one is blue, later ones grey. With scrolling on, each step keeps
 * a minimum width and the row can be dragged sideways when it is wider than the view.
 */
public class HorizontalStepView extends HorizontalScrollView {
    private static final int DONE_COLOR = Color.rgb(0x43, 0xA0, 0x47);
    private static final int CURRENT_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int PENDING_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);

    private final List<StepItem> steps = new ArrayList<>();
    private final StepBar bar;
    private int currentStep;
    private boolean scrollEnabled;
    private float textSizeSp = 12;

    public HorizontalStepView(Context context) {
        this(context, null);
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        bar = new StepBar(context);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setSteps(List<StepItem> items) {
        steps.clear();
        // A null list leaves no steps, which onDraw draws as nothing.
        if (items != null) steps.addAll(items);
        // Statuses are set on the very StepItem objects the caller passed in, so the caller's
        // items change too.
        applyCurrentStep();
        bar.requestLayout();
        bar.invalidate();
    }

    /** Marks the step at index as current; steps before it become done. */
    public void setCurrentStep(int index) {
        // There is no range check: an index past the end marks every step done, and a negative one
        // leaves all of them pending.
        currentStep = index;
        applyCurrentStep();
        bar.invalidate();
    }

    /** Label size in sp. */
    public void setTextSize(int sp) {
        textSizeSp = sp;
        bar.invalidate();
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        bar.requestLayout();
    }

    private void applyCurrentStep() {
        for (int i = 0; i < steps.size(); i++) {
            steps.get(i).setStatus(i < currentStep ? StepItem.STATUS_DONE
                    : i == currentStep ? StepItem.STATUS_CURRENT : StepItem.STATUS_PENDING);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off both touch methods return false, so the row neither scrolls nor
        // consumes touches.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    private class StepBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        StepBar(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        private float dp(float v) {
            return v * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 64 dp per step: at density 2, five steps ask for 640 px.
            int width = scrollEnabled ? (int) (steps.size() * dp(64)) : 0;
            int height = (int) dp(56);
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int n = steps.size();
            if (n == 0) return;
            // Each step owns an equal slot with its dot at the slot centre; at 640 px with 5 steps
            // the dots fall at 64, 192, 320, 448 and 576.
            float stepWidth = getWidth() / (float) n;
            float radius = dp(6);
            float cy = getHeight() * 0.35f;
            paint.setStrokeWidth(dp(2));
            for (int i = 0; i < n - 1; i++) {
                // A segment takes the colour of the step it leads into, so it turns green once
                // that step is current or done.
                paint.setColor(steps.get(i + 1).getStatus() == StepItem.STATUS_PENDING ? PENDING_COLOR : DONE_COLOR);
                canvas.drawLine(stepWidth * (i + 0.5f), cy, stepWidth * (i + 1.5f), cy, paint);
            }
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
            for (int i = 0; i < n; i++) {
                StepItem item = steps.get(i);
                int color = item.getStatus() == StepItem.STATUS_DONE ? DONE_COLOR
                        : item.getStatus() == StepItem.STATUS_CURRENT ? CURRENT_COLOR : PENDING_COLOR;
                float cx = stepWidth * (i + 0.5f);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, item.getStatus() == StepItem.STATUS_CURRENT ? radius * 1.3f : radius, paint);
                paint.setColor(item.getStatus() == StepItem.STATUS_PENDING ? Color.GRAY : Color.BLACK);
                // The ascent is negative, so subtracting it puts the text's top, not its baseline,
                // dp(6) below the dot.
                canvas.drawText(item.getText() == null ? "" : item.getText(), cx, cy + radius + dp(6) - paint.ascent(), paint);
            }
        }
    }
}
