/*
 * Runs once when the app process starts. It first checks the app's signing certificate and ends
 * the process if the certificate does not match. It then records the singleton and the main
 * thread's handler, and wipes caches and stored data if a debug flag is set. Finally it
 * initializes the helper libraries in a fixed order. runOnMainThread relies on mainThread and
 * mainHandler, which are assigned in onCreate, so it must not be called before the application has
 * been created.
 */
package cn.quaderex.feitu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import cn.quaderex.common2.format.GenderFormatter;
import cn.quaderex.common2.config.ConfigInitializer;
import cn.quaderex.common2.util.AppInitializer;
import cn.quaderex.common2.util.DensityUtils;
import cn.quaderex.util.FileUtils;
import cn.quaderex.feitu.manager.AppManager;
import cn.quaderex.feitu.user.ApiAuthority;
import cn.quaderex.feitu.ui.SignatureUtils;
import cn.quaderex.feitu.utils.monitor.PortMonitorService;
import cn.quaderex.image.ImageLoaderInitializer;
import cn.quaderex.image.config.ImageConfig;
import cn.quaderex.okhttp.client.HttpInitializer;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.overlay.TokenHelper;
import app.base.config.AppConfig;

import com.cci.webrtcsdk.CCIWebRTCSdk;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class AppController extends Application {

    public static boolean debugMode = false;

    private static Handler mainHandler;
    private static Thread mainThread;

    public static AtomicInteger requestCounter = new AtomicInteger();
    private static AppController instance;

    /**
     * Returns null until onCreate has passed the signature check and assigned the instance.
     */
    public static AppController getInstance() {
        return instance;
    }

    public CCIWebRTCSdk rtcSdk;

    @Override
    public void onCreate() {
        super.onCreate();
        // 签名校验失败时直接退出
        String signatureValue = "53:C9:79:0C:56:44:34:26:79:A8:E1:A3:B1:BC:69:CE:24:DC:6E:5B";

        // The fingerprint is compared as an exact string, so any difference ends the process
        // before any initialization below runs.
        String sig = SignatureUtils.getSignature(this);
        if (!sig.equals(signatureValue)) {
            System.exit(0);
        }
        initApp();
    }

    /**
     * Everything that runs once the signature check has passed: onCreate calls it right after the
     * check.
     */
    protected void initApp() {
        instance = this;
        mainHandler = new Handler(getMainLooper());
        mainThread = Thread.currentThread();
        Log.d("AppController", "-----------Applicate--------------");
        AppInitializer.init(this);
        // PrefsUtils must be initialized before the debug flag is read on the next line.
        PrefsUtils.init(this);
        // When the flag is set, the wipe runs before the managers below are initialized, so they
        // start from empty caches, preferences and databases.
        if (PrefsUtils.getBoolean(PrefsUtils.debugKey, false)) {
            FileUtils.clearDir(getCacheDir());
            FileUtils.clearDir(getExternalCacheDir());
            FileUtils.clearDir(new File("/data/data/" + getPackageName() + "/shared_prefs"));
            FileUtils.clearDir(new File("/data/data/" + getPackageName() + "/databases"));
        }

        AppManager.getInstance().init(this);
        FileUtils.init(this);
        TokenHelper.init(this);
        // The signed-in user's rights, as saved by the last sign-in.
        ApiAuthority.initFromLocal();

        FileUtils.clearTemp();
        GenderFormatter.load();
        ConfigInitializer.init(this);
        AppConfig.appChannel = DensityUtils.readMetaData(this, AppConfig.channelKey);
        ImageLoaderInitializer.init(this);

        rtcSdk = new CCIWebRTCSdk(this);
        ImageConfig.init(this);
        HttpInitializer.init(this);

        // commit writes synchronously, so this flag is false on every start before any screen can
        // read it.
        SharedPreferences.Editor editor = getSharedPreferences("notifySP", Context.MODE_PRIVATE).edit();
        editor.putBoolean("notifyNotificate", false);
        editor.commit();
        startService(new Intent(this, PortMonitorService.class));
    }

    /**
     * Posts the runnable when called off the main thread and runs it inline otherwise, so a
     * main-thread caller sees the work finished before this returns.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

}
