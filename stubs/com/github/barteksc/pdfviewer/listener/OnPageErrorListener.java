/*
 * Small stand-in written for this project for the listener of the same name in AndroidPdfViewer
 * (com.github.barteksc, not served by Maven Central). Told when one page cannot be rendered.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    /**
     * @param page the page that failed, counted from 0
     */
    void onPageError(int page, Throwable t);
}
