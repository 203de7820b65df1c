/*
 * Small stand-in written for this project for the listener of the same name in AndroidPdfViewer
 * (com.github.barteksc, not served by Maven Central). Told once the document is open.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    /**
     * @param nbPages number of pages in the opened document
     */
    void loadComplete(int nbPages);
}
