/* What a share sends to the share platform: page url, title, description, code and time limit. */
package cn.quaderex.feitu.bean;

public class ShareData {
    public String webpageUrl;
    public String title;
    public String description;
    public String verifyCode;
    public int limitTime;
    public String limitTimeStr;
}
