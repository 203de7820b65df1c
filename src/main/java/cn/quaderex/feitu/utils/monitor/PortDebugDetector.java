/*
 * Reads the kernel's IPv4 and IPv6 TCP socket tables under /proc/net and reports whether any port
 * in a fixed set is bound on the any-address or the IPv4 loopback address. The first match ends
 * the scan and returns true.
 */
package cn.quaderex.feitu.utils.monitor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PortDebugDetector {

    // 可疑调试端口列表
    private static final int[] suspiciousPorts = {
            23946,
            27042,
            27043,
            5005,
            12345
    };

    // 检测TCP调试端口
    private static boolean checkTcpPorts() throws IOException {
        return scanProcFile("/proc/net/tcp");
    }

    // 检测TCPv6调试端口
    private static boolean checkTcp6Ports() throws IOException {
        return scanProcFile("/proc/net/tcp6");
    }

    // 综合端口检测
    public static boolean hasDebugPort() {
        // A read failure counts as no port found, and a failure on the IPv4 table also skips the
        // IPv6 table.
        try {
            return checkTcpPorts() || checkTcp6Ports();
        } catch (Exception e) {
            Log.e("PortMonitor", "检测失败: " + e.getMessage());
            return false;
        }
    }

    // 扫描/proc文件系统
    private static boolean scanProcFile(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (int port : suspiciousPorts) {
                    // The port field in these tables is four uppercase hex digits. Unpadded
                    // uppercase hex matches that field because every listed port is four hex
                    // digits long.
                    String hexPort = Integer.toHexString(port).toUpperCase();
                    if (line.contains("00000000:" + hexPort) ||  // 监听任意地址
                            line.contains("0100007F:" + hexPort)) {   // 本地回环
                        Log.w("PortMonitor", "发现可疑端口: " + port + " (" + path + ")");
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
