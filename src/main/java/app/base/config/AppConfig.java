package app.base.config;

/**
 * App-wide settings. The server's base address is read from the system property "feitu.server",
 * so a run or a test can point the app at a server on this machine.
 */
public class AppConfig {
    public static String serverUrl = System.getProperty("feitu.server", "http://localhost:8080/");
    /** Name of the manifest meta-data that holds the distribution channel. */
    public static final String channelKey = "APP_CHANNEL";
    public static String appChannel;
}
