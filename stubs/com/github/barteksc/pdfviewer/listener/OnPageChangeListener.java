/*
 * Small stand-in written for this project for the listener of the same name in AndroidPdfViewer
 * (com.github.barteksc, not served by Maven Central). Told whenever another page becomes current.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    /**
     * @param page      the new current page, counted from 0
     * @param pageCount number of pages in the document
     */
    void onPageChanged(int page, int pageCount);
}
