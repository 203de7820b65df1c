/* The filter a series list is narrowed by, named as its header tags show it. */
package cn.quaderex.feitu.entity;

public class FilterEntity {
    private String hospitalName;
    private String classifyName;
    private String keyword;

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
