/* The server's answer to a download request. */
package cn.quaderex.model.response;

public class DownloadUrlResponse {
    public static class DownloadUrl {
    }
}
