/*
 * Serializable pair of a mobile string and a two-level auth token, set together by the
 * constructor, changeable through setters, and both printed by toString.
 */
package cn.quaderex.feitu.bean;

import java.io.Serializable;

public class TwoLevelEvenBean implements Serializable {
    private String mobileStr;
    private String twoLevelAuthToken;

    /**
     * There is no no-argument constructor, so both values must be supplied at creation; either may
     * be null.
     */
    public TwoLevelEvenBean(String mobileStr, String twoLevelAuthToken) {
        this.mobileStr = mobileStr;
        this.twoLevelAuthToken = twoLevelAuthToken;
    }

    public String getMobileStr() {
        return mobileStr;
    }

    public String getTwoLevelAuthToken() {
        return twoLevelAuthToken;
    }

    public void setMobileStr(String mobileStr) {
        this.mobileStr = mobileStr;
    }

    public void setTwoLevelAuthToken(String twoLevelAuthToken) {
        this.twoLevelAuthToken = twoLevelAuthToken;
    }

    @Override
    public String toString() {
        return "TwoLevelEvenBean{" +
                "mobileStr='" + mobileStr + '\'' +
                ", twoLevelAuthToken='" + twoLevelAuthToken + '\'' +
                '}';
    }
}
