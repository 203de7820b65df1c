/*
 * A started service that runs the port check on the main thread, first right after creation and
 * then every five seconds. It ends the app's own process as soon as a match is found.
 */
package cn.quaderex.feitu.utils.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class PortMonitorService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (PortDebugDetector.hasDebugPort()) {
                // 执行防护操作（如终止进程）
                killOnDebugPort();
            }
            // Reposting itself keeps the loop going, and onDestroy removes the pending post to
            // stop it.
            handler.postDelayed(this, 5000); // 每5秒检测一次
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(checkRunnable);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable); // 停止检测
        super.onDestroy();
    }

    // 终止调试进程
    private void killOnDebugPort() {
        Log.e("Security", "检测到调试端口！");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
