/* A scanned share code: the study it opens belongs to hospitalCode. Serializable for Intent extras. */
package cn.quaderex.common2.greendao.entity;

import java.io.Serializable;

public class QrCodeEntity implements Serializable {
    private String hospitalCode;

    public String getHospitalCode() {
        return hospitalCode;
    }
}
