package cn.quaderex.base;

import app.base.config.AppConfig;

public class BaseConfig {
    /** Shared links are the server's address followed by the share path the server returns. */
    public static String shareBaseUrl = AppConfig.serverUrl;
    /** Cache size limits offered in the settings, in bytes; the first is the default. */
    public static final Long[] cacheThresholds = {500L * 1024 * 1024, 1024L * 1024 * 1024, 2048L * 1024 * 1024};
}
