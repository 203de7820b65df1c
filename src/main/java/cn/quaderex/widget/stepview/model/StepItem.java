/*
 * Holds one step's label, fixed at construction, and its status, which setStatus can change later;
 * the three int constants are the status values: 0 done, 1 pending and 2 current.
 */
package cn.quaderex.widget.stepview.model;

/**
 * One step of a HorizontalStepView: its label and its state.
 */
public class StepItem {
    public static final int STATUS_DONE = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_CURRENT = 2;

    private final String text;
    private int status;

    public StepItem(String text, int status) {
        this.text = text;
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
