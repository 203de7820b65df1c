/*
 * Opens the server's viewer page in a WebView built in code. The four extras given to start are
 * appended as query parameters to serverUrl + "viewer", followed by the token from TokenHelper,
 * and the page runs with JavaScript enabled.
 */
package cn.quaderex.feitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.base.config.AppConfig;
import cn.quaderex.base.BaseActivity;
import cn.quaderex.overlay.TokenHelper;

/**
 * Shows a hospital's web image viewer for one series of a study.
 */
public class CommonWebView extends BaseActivity {

    public static void start(Activity activity, String hospitalCode, String studyUuid, String studyId, String position) {
        activity.startActivity(new Intent(activity, CommonWebView.class).putExtra("hospitalCode", hospitalCode)
                .putExtra("studyUuid", studyUuid).putExtra("studyId", studyId).putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        Uri.Builder url = Uri.parse(AppConfig.serverUrl + "viewer").buildUpon();
        for (String key : new String[]{"hospitalCode", "studyUuid", "studyId", "position"}) {
            url.appendQueryParameter(key, getIntent().getStringExtra(key));
        }
        url.appendQueryParameter("token", TokenHelper.getToken());
        webView.loadUrl(url.build().toString());
    }
}
