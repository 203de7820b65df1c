/*
 * Serializable holder for one two-level auth token string, with a getter, a setter and a toString
 * that prints the token value.
 */
package cn.quaderex.feitu.bean;

import java.io.Serializable;

public class TwoLevelAuthBaan implements Serializable {

    private String twoLevelAuthToken;

    public String getTwoLevelAuthToken() {
        return twoLevelAuthToken;
    }

    public void setTwoLevelAuthToken(String twoLevelAuthToken) {
        this.twoLevelAuthToken = twoLevelAuthToken;
    }

    @Override
    public String toString() {
        return "TwoLevelAuthBaan{" +
                "twoLevelAuthToken='" + twoLevelAuthToken + '\'' +
                '}';
    }
}
