package cn.quaderex.feitu.view;

/**
 * Callback of the favor classify choosers (ClassifyPopup, ClassifyDialog).
 */
public interface ClassifyCallback {

    interface ClassifyListener {
        /**
         * @param classifyIds chosen classify ids joined by ",", empty when none is kept
         * @param position    the row the chooser was opened for
         * @param isFavor     true when the study stays or becomes a favor
         */
        void onClassifySelected(String classifyIds, int position, Boolean isFavor);
    }
}
