/* A hospital the user can search in or send a study to: its code and name. */
package cn.quaderex.model.entity;

public class SearchHospitalBean {
    private String hospitalCode;
    private String hospitalName;

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public SearchHospitalBean(String hospitalCode, String hospitalName) {
        this.hospitalCode = hospitalCode;
        this.hospitalName = hospitalName;
    }
}
