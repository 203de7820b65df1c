/* The private patient data of a study (id card number, mobile) and its fee-check settings. */
package cn.quaderex.model.entity;

public class PatPrivacyInfo {
    private String idCardNo;
    private String mobile;
    private String fee;
    private boolean skipFeeCheck;

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFee() {
        return fee;
    }

    public boolean isSkipFeeCheck() {
        return skipFeeCheck;
    }
}
