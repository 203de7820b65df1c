/*
 * Shows one series' PDF report. onCreate builds a relative report URL from the intent's series,
 * its hospital code and the token, and PdfPresenter requests it while the progress bar shows. The
 * bytes arrive in onPdfDownloaded, are written to FileUtils.pdfDir as <seriesId>.pdf, and open in
 * the PDFView at the first page. The window is marked FLAG_SECURE, so system screenshots are
 * blocked. The only capture path is a header button that onReportInfo shows when
 * reportScreenshotFlag is 1. That button saves a watermarked screenshot to the gallery.
 */
package cn.quaderex.feitu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.presenter.PdfPresenter;
import cn.quaderex.feitu.mvp.presenter.ReportInfoPresenter;
import cn.quaderex.feitu.mvp.view.ReportView;
import cn.quaderex.feitu.mvp.view.SignatureView;
import cn.quaderex.feitu.presenter.contract.PdfPresenterContract;
import cn.quaderex.feitu.presenter.contract.ReportInfoPresenterContract;
import cn.quaderex.feitu.ui.ImageSaver;
import cn.quaderex.feitu.ui.ScreenshotUtil;
import cn.quaderex.model.response.DownloadUrlResponse;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.util.FileUtils;

import com.example.administrator.feituapp.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;

import org.json.JSONObject;

public class ShowPDFActivity extends BaseActivity implements OnPageChangeListener, ReportView, SignatureView {

    private static final String logTag = ShowPDFActivity.class.getSimpleName();
    protected ProgressBar progressBar;
    private PdfPresenterContract pdfPresenter;
    private ReportInfoPresenterContract reportPresenter;
    /**
     * Set once in onCreate and passed to the presenter with seriesId. It ends with the token, so
     * only the part before "&token=" is logged.
     */
    private String pdfUrl;
    /**
     * Besides going to the presenter, this also names the saved file, so one series maps to one
     * PDF on disk.
     */
    private String seriesId;
    private SeriesEntity.ReportSeriesBean seriesReport;
    private PDFView pdfView;
    /**
     * Watermark text for saveScreenshot. It stays empty unless onReportInfo sees flag 1, and
     * optString falls back to empty when the tips key is missing.
     */
    private String screenshotTips = "";  // 截屏提示文字

    /**
     * Needs initView and pdfUrl done first. The bar shown here is hidden again by loadComplete or
     * by error().
     */
    private void loadPdfReport() {
        progressBar.setVisibility(View.VISIBLE);
        pdfPresenter.loadReport(pdfUrl, seriesId);
    }

    /**
     * 执行截屏保存
     */
    private void saveScreenshot() {
        // A null bitmap and a null gallery Uri each get their own toast, so the user can tell a
        // capture failure from a save failure.
        Bitmap bitmap = ScreenshotUtil.captureWithWatermark(this, screenshotTips);
        if (bitmap != null) {
            android.net.Uri uri = ImageSaver.saveBitmapToGallery(this, bitmap, null);
            // Recycled right after saving, whatever the result, so the bitmap must not be used
            // past this point.
            bitmap.recycle();
            if (uri != null) {
                Toast.makeText(this, "✅ 已保存到相册", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "❌ 保存失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "❌ 截图失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        pdfView = findViewById(R.id.pdfview);
        progressBar = findViewById(R.id.photo_loading);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // PDFView calls this on each page change through the onPageChange registration in loadPdf.
        pdfView.stopNestedScroll();
    }

    @Override
    public void error(String msg) {
        super.error(msg);
        // This file also calls error() when the saved PDF is missing or rendering fails, so each
        // failure path ends with the spinner hidden.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_show);
        // 防截屏
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE,
                android.view.WindowManager.LayoutParams.FLAG_SECURE);
        // 初始化状态栏
        initStatusBar();
        initTitle();
        initBackBtn();

        // 确保目录存在
        FileUtils.ensureDirectories();

        Intent intent = getIntent();
        // The keys match the ones the start helpers write. Without "series report", seriesReport
        // is null and getSeriesId below throws.
        seriesReport = (SeriesEntity.ReportSeriesBean) intent.getSerializableExtra("series report");
        String hospitalCode = (String) intent.getSerializableExtra("hospitalCode");
        pdfPresenter = new PdfPresenter(this);
        reportPresenter = new ReportInfoPresenter(this);
        // This request runs independently of the PDF request; only onReportInfo decides whether
        // the screenshot button appears.
        reportPresenter.loadHospitalConfig(hospitalCode);
        String token = TokenHelper.getToken();

        seriesId = seriesReport.getSeriesId();
        String seriesUuid = seriesReport.getSeriesUuid();

        // For example, hospitalCode H1, seriesId 42 and seriesUuid u give
        // /api/series/pdfreport?hospitalCode=H1&version=V3.0&seriesId=42&seriesUuid=u&token=…
        pdfUrl = "/api/series/pdfreport?hospitalCode=" + hospitalCode + "&version=V3.0" + "&seriesId=" + seriesId + "&seriesUuid=" + seriesUuid + "&token=" + token;
        // 日志中不输出 token
        Log.d(logTag, "onCreate: " + pdfUrl.substring(0, pdfUrl.indexOf("&token=")));
        // initView must come before loadPdfReport, which uses progressBar.
        initView();
        loadPdfReport();

    }

    /**
     * 显示截屏按钮
     * 当服务端返回 reportScreenshotFlag == 1 时调用
     */
    public void showScreenshotButton() {
        // The button changes run on the UI thread, as Android requires for views, whichever thread
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button btn = findViewById(R.id.right_btn);
                btn.setVisibility(View.VISIBLE);

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_img);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                bd.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                android.view.ViewGroup.LayoutParams params = btn.getLayoutParams();
                params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                // The button height follows the icon's pixel height, and the minimum sizes are
                // cleared so the theme's defaults do not enlarge it past the drawable.
                params.height = bitmap.getHeight();
                btn.setLayoutParams(params);
                btn.setMinWidth(0);
                btn.setMinHeight(0);
                btn.setBackground(bd);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap captures and saves a new image; nothing is cached between taps.
                        saveScreenshot();
                    }
                });
            }
        });
    }

    public static void start(Context context, SeriesEntity.ReportSeriesBean report, String
            hospitalCode) {
        // The extra keys here must stay in step with the ones onCreate reads.
        Intent intent = new Intent(context, ShowPDFActivity.class);
        intent.putExtra("series report", report);
        intent.putExtra("hospitalCode", hospitalCode);
        context.startActivity(intent);
    }

    public static void start(Fragment fragment, SeriesEntity.ReportSeriesBean report, String
            hospitalCode) {
        // Same extras as the Context variant, but started from the fragment.
        Intent intent = new Intent(fragment.getContext(), ShowPDFActivity.class);
        intent.putExtra("series report", report);
        intent.putExtra("hospitalCode", hospitalCode);
        fragment.startActivity(intent);
    }

    @Override
    public void onPdfDownloaded(byte[] bytes, String seriesId) {
        // For example, seriesId 42 is written to pdfDir/42.pdf.
        File pdfFile = new File(FileUtils.pdfDir, seriesId + ".pdf");
        FileUtils.writeBytes(bytes, pdfFile);
        // Loads the file only if it exists after writing. Otherwise error() hides the progress
        // bar and shows a message. A later download for the same seriesId replaces the file.
        if (pdfFile.isFile()) {
            loadPdf(pdfFile, 0);
        } else {
            error("报告保存失败");
        }
    }

    /**
     * page is the zero-based page shown first; the download path passes 0. From API 24 the file
     * goes through FileProvider with this authority, which must match the app's provider
     * declaration. Older versions use a plain file Uri.
     */
    private void loadPdf(File pdf, int page) {
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = androidx.core.content.FileProvider.getUriForFile(this, "cn.quaderex.feitu.fileprovider", pdf);
        } else {
            uri = Uri.fromFile(pdf);
        }
        Logger.d(logTag, "loadPdf" + uri.getPath());
        PDFView.Configurator configurator = pdfView.fromUri(uri);
        configurator.defaultPage(page);
        configurator.enableSwipe(true);
        configurator.onPageChange(this);
        configurator.enableAntialiasing(true);
        configurator.enableAnnotationRendering(true);
        configurator.enableSwipe(true);
        // pageSnap makes a swipe settle on whole pages.
        configurator.pageSnap(true);
        configurator.onPageError(new OnPageErrorListener() {
            @Override
            public void onPageError(int pageNumber, Throwable t) {
                Logger.d(logTag, "loadPdf onPageError" + t.toString());
            }
        });
        configurator.onError(new OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                Logger.d(logTag, "loadPdf onError" + t.toString());
                error("报告加载失败");
            }
        });
        configurator.onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int nbPages) {
                // A load error hides the progress bar through error(); page errors are just
                // logged.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // load() starts rendering; loadComplete, onError and onPageError fire later.
        configurator.load();
    }

    /**
     * 获取报告信息回调
     * <p>
     * 解析服务端返回数据，reportScreenshotFlag == 1 时显示截屏按钮
     */
    @Override
    public void onReportInfo(JSONObject reportInfoJson) {
        try {
            // getInt throws if the key is missing or not numeric. The catch below then swallows
            // it, so the button stays hidden and the tips stay empty.
            int reportScreenshotFlag = reportInfoJson.getInt("reportScreenshotFlag");
            if (reportScreenshotFlag == 1) {
                // 获取截屏提示文字
                screenshotTips = reportInfoJson.optString("reportScreenshotTips", "");
                // 显示截屏按钮
                showScreenshotButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadUrl(DownloadUrlResponse.DownloadUrl downloadUrl, String localPath) {

    }

}
