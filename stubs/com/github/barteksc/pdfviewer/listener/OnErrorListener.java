/*
 * Small stand-in written for this project for the listener of the same name in AndroidPdfViewer
 * (com.github.barteksc, not served by Maven Central). Told when the document cannot be opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
