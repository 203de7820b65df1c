package cn.quaderex.utils.event;

/** Posted by the image viewer: whether the AI progress should still show for the series at position. */
public class AiProgressEvent {
    public int position;
    public boolean showProgress;

    public AiProgressEvent(int position, boolean showProgress) {
        this.position = position;
        this.showProgress = showProgress;
    }
}
