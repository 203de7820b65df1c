/*
 * The server's answer to a share request: the share url (absolute, or relative to domain) and the
 * code that unlocks an encrypted share.
 */
package cn.quaderex.model.entity;

public class ShareDataBean {
    private String url;
    private String domain;
    private String encCode;

    public String getUrl() {
        return url;
    }

    public String getDomain() {
        return domain;
    }

    public String getEncCode() {
        return encCode;
    }
}
