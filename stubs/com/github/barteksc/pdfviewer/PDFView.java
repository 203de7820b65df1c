/*
 * Small stand-in written for this project for PDFView of AndroidPdfViewer (com.github.barteksc, not
 * served by Maven Central). Only the members the project calls. It opens the document with
 * android.graphics.pdf.PdfRenderer, or, where PdfRenderer can't open it (as on a plain JVM), with
 * Apache PDFBox; it lays the pages out one under the other at the view's width, renders the visible
 * ones to bitmaps and scrolls them by dragging. The Configurator returned by fromUri collects the
 * options and listeners; load() opens the file and reports the page count, the current page and
 * failures to them.
 */
package com.github.barteksc.pdfviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.RenderParams;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows a PDF as a vertical strip of pages scaled to the view's width. load() opens the file with
 * PdfRenderer, or with PDFBox when PdfRenderer fails, reads each page's size and lays out the page
 * tops; it then reports the page count and jumps to the default page. onDraw renders only the
 * pages inside the visible band, keeping up to four bitmaps in a cache, and a page that fails once
 * is not tried again. Dragging and jumpTo move offsetY, and the page under the middle of the view
 * then becomes current and is reported to the page-change listener.
 */
public class PDFView extends View {

    private static final String TAG = PDFView.class.getSimpleName();
    /**
     * The gap between pages is fixed at 4 dp here; in the library the Configurator sets it through
     * spacing(), which defaults to 0.
     */
    private static final int PAGE_SPACING_DP = 4;
    private static final int CACHED_PAGES = 4;

    private final Paint paint = new Paint();
    private final LruCache<Integer, Bitmap> pageCache = new LruCache<Integer, Bitmap>(CACHED_PAGES) {
        @Override
        protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
            oldValue.recycle();
        }
    };
    private final Set<Integer> failedPages = new HashSet<>();

    private Configurator config;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    /** The document and its renderer when PDFBox opened it in place of PdfRenderer. */
    private PDDocument document;
    private PDFRenderer pdfBoxRenderer;
    private int pageCount;
    /** Page sizes in PDF points, as PdfRenderer or PDFBox reports them. */
    private int[] pageWidths;
    private int[] pageHeights;
    /** Top of each page and total height in pixels at the current view width. */
    private int[] pageTops;
    private int contentHeight;
    private int offsetY;
    private int currentPage = -1;
    /** Page to show once the view has a size, or -1. */
    private int pendingPage = -1;
    private float lastTouchY;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Scrolls so that the page (counted from 0) starts at the top of the view.
     */
    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (getWidth() == 0) {
            pendingPage = page;
            return;
        }
        scrollContentTo(pageTops[page]);
    }

    /**
     * Opens the file and calls the load, page-change and error listeners on the calling thread
     * before it returns. The library instead decodes the document on a background task and calls
     * them later.
     */
    private void load(Configurator configurator) {
        recycle();
        config = configurator;
        paint.setAntiAlias(configurator.antialiasing);
        paint.setFilterBitmap(configurator.antialiasing);
        try {
            fileDescriptor = open(configurator.uri);
            int count;
            try {
                renderer = new PdfRenderer(fileDescriptor);
                count = renderer.getPageCount();
            } catch (Throwable t) {
                Log.w(TAG, "PdfRenderer can't open the pdf, PDFBox opens it", t);
                try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(open(configurator.uri))) {
                    document = Loader.loadPDF(new RandomAccessReadBuffer(in));
                }
                pdfBoxRenderer = new PDFRenderer(document);
                pdfBoxRenderer.setAnnotationsFilter(annotation -> configurator.annotationRendering);
                count = document.getNumberOfPages();
            }
            if (count <= 0) {
                throw new IOException("The document has no pages");
            }
            pageWidths = new int[count];
            pageHeights = new int[count];
            for (int i = 0; i < count; i++) {
                if (document != null) {
                    PDRectangle box = document.getPage(i).getCropBox();
                    pageWidths[i] = Math.round(box.getWidth());
                    pageHeights[i] = Math.round(box.getHeight());
                    continue;
                }
                PdfRenderer.Page page = renderer.openPage(i);
                pageWidths[i] = page.getWidth();
                pageHeights[i] = page.getHeight();
                page.close();
            }
            pageCount = count;
        } catch (Throwable t) {
            recycle();
            if (configurator.onErrorListener != null) {
                configurator.onErrorListener.onError(t);
            } else {
                Log.e(TAG, "load pdf error", t);
            }
            return;
        }
        layoutPages();
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pageCount);
        }
        currentPage = -1;
        jumpTo(configurator.defaultPage);
        if (getWidth() == 0) {
            updateCurrentPage();
        }
        invalidate();
    }

    private ParcelFileDescriptor open(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ParcelFileDescriptor fd = getContext().getContentResolver().openFileDescriptor(uri, "r");
            if (fd == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return fd;
        }
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Closes the document and forgets its pages.
     */
    public void recycle() {
        pageCache.evictAll();
        failedPages.clear();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                Log.w(TAG, "close pdf", e);
            }
            document = null;
            pdfBoxRenderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "close pdf", e);
            }
            fileDescriptor = null;
        }
        pageCount = 0;
        pageTops = null;
        contentHeight = 0;
        offsetY = 0;
        currentPage = -1;
        pendingPage = -1;
    }

    private void layoutPages() {
        if (pageCount == 0) {
            return;
        }
        int width = Math.max(getWidth(), 1);
        int spacing = (int) (PAGE_SPACING_DP * getResources().getDisplayMetrics().density);
        pageTops = new int[pageCount];
        int top = 0;
        for (int i = 0; i < pageCount; i++) {
            pageTops[i] = top;
            top += pageHeight(i, width) + (i < pageCount - 1 ? spacing : 0);
        }
        contentHeight = top;
    }

    private int pageHeight(int page, int width) {
        return Math.max(1, Math.round((float) pageHeights[page] * width / pageWidths[page]));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pageCount == 0) {
            return;
        }
        int page = pendingPage >= 0 ? pendingPage : Math.max(currentPage, 0);
        pendingPage = -1;
        pageCache.evictAll();
        layoutPages();
        offsetY = -1;
        scrollContentTo(pageTops[page]);
    }

    private void scrollContentTo(int y) {
        int max = Math.max(0, contentHeight - getHeight());
        int clamped = Math.max(0, Math.min(y, max));
        if (clamped != offsetY) {
            offsetY = clamped;
            invalidate();
        }
        updateCurrentPage();
    }

    /**
     * The current page is the one under the middle of the view; listeners hear of each change.
     */
    private void updateCurrentPage() {
        if (pageCount == 0) {
            return;
        }
        int page = pageCount - 1;
        if (pageTops != null && getHeight() > 0) {
            int middle = offsetY + getHeight() / 2;
            while (page > 0 && pageTops[page] > middle) {
                page--;
            }
        } else {
            page = Math.max(0, Math.min(config.defaultPage, pageCount - 1));
        }
        if (page != currentPage) {
            currentPage = page;
            if (config.onPageChangeListener != null) {
                config.onPageChangeListener.onPageChanged(page, pageCount);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0 || pageTops == null || getWidth() == 0) {
            return;
        }
        int width = getWidth();
        int bottom = offsetY + getHeight();
        for (int i = 0; i < pageCount; i++) {
            int top = pageTops[i];
            int height = pageHeight(i, width);
            if (top + height < offsetY || top > bottom) {
                continue;
            }
            Bitmap bitmap = renderPage(i, width, height);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, top - offsetY, paint);
            } else {
                paint.setColor(Color.WHITE);
                canvas.drawRect(0, top - offsetY, width, top - offsetY + height, paint);
            }
        }
    }

    /**
     * Renders on the UI thread from inside onDraw, whereas the library renders on a separate
     * rendering thread and draws the parts once they are ready.
     */
    private Bitmap renderPage(int index, int width, int height) {
        Bitmap bitmap = pageCache.get(index);
        if (bitmap != null || failedPages.contains(index)) {
            return bitmap;
        }
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            if (pdfBoxRenderer != null) {
                BufferedImage image = pdfBoxRenderer.renderImage(index, (float) width / pageWidths[index], ImageType.RGB);
                int w = Math.min(width, image.getWidth());
                int h = Math.min(height, image.getHeight());
                bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
                pageCache.put(index, bitmap);
                return bitmap;
            }
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    int flags = config.annotationRendering
                            ? RenderParams.FLAG_RENDER_TEXT_ANNOTATIONS | RenderParams.FLAG_RENDER_HIGHLIGHT_ANNOTATIONS
                            : 0;
                    page.render(bitmap, null, null,
                            new RenderParams.Builder(RenderParams.RENDER_MODE_FOR_DISPLAY).setRenderFlags(flags).build());
                } else {
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
            } finally {
                page.close();
            }
            pageCache.put(index, bitmap);
            return bitmap;
        } catch (Throwable t) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            failedPages.add(index);
            if (config.onPageErrorListener != null) {
                config.onPageErrorListener.onPageError(index, t);
            } else {
                Log.e(TAG, "cannot render page " + index, t);
            }
            return null;
        }
    }

    /**
     * Only vertical dragging is handled here; the library's zoom, double-tap and fling have no
     * counterpart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageCount == 0 || !config.swipe) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollContentTo(offsetY + Math.round(lastTouchY - event.getY()));
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (config.pageSnap) {
                    jumpTo(currentPage);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /**
     * Options and listeners for one document; load() opens it in this view.
     */
    public class Configurator {

        private final Uri uri;
        private int defaultPage = 0;
        private boolean swipe = true;
        private boolean annotationRendering = false;
        private boolean antialiasing = true;
        private boolean pageSnap = false;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        /**
         * @param defaultPage first page shown, counted from 0
         */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Dragging scrolls through the pages. */
        public Configurator enableSwipe(boolean enableSwipe) {
            this.swipe = enableSwipe;
            return this;
        }

        /** Text and highlight annotations are drawn with the page. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        /** Page bitmaps are drawn smoothed. */
        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        /** After a drag the current page is aligned to the top of the view. */
        public Configurator pageSnap(boolean pageSnap) {
            this.pageSnap = pageSnap;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
