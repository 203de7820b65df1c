/*
 * One diagnosis report of a study: the series/instance it is stored under, its text, and the
 * study and patient fields it shows, which replaceReportField fills from the study and the patient
 * info. Parcelable because the report screen returns it as the "result" extra.
 */
package cn.quaderex.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.quaderex.common2.model.SeriesEntity;

/**
 * Every field is a String and may be null. Only finding and conclusion have setters. The other
 * fields change only through the Parcel constructor or replaceReportField.
 */
public class DiagnosisReportBean implements Parcelable {
    private String seriesUuid;
    private String instanceUuid;
    private String finding;
    private String conclusion;
    private String patName;
    private String patGender;
    private String patAge;
    private String patNo;
    private String studyNo;
    private String modality;
    private String examBodyPart;
    private String examItem;
    private String applyDept;
    private String applyDoctor;
    private String clinicDiagnosis;

    public String getSeriesUuid() {
        return seriesUuid;
    }

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public String getFinding() {
        return finding;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setFinding(String finding) {
        this.finding = finding;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatGender() {
        return patGender;
    }

    public String getPatAge() {
        return patAge;
    }

    public String getPatNo() {
        return patNo;
    }

    public String getStudyNo() {
        return studyNo;
    }

    public String getModality() {
        return modality;
    }

    public String getExamBodyPart() {
        return examBodyPart;
    }

    public String getExamItem() {
        return examItem;
    }

    public String getApplyDept() {
        return applyDept;
    }

    public String getApplyDoctor() {
        return applyDoctor;
    }

    public String getClinicDiagnosis() {
        return clinicDiagnosis;
    }

    /** Fills the report's study fields from the study, keeping its own value where the study has none. */
    public void replaceReportField(SeriesEntity study) {
        if (study == null) {
            return;
        }
        // Example: if the study's name is empty and the report's is "A", the report keeps "A". If
        // the study's is "B", the report becomes "B".
        patName = pick(study.getPatName(), patName);
        patGender = pick(study.getPatGender(), patGender);
        patAge = pick(study.getPatAge(), patAge);
        patNo = pick(study.getPatNo(), patNo);
        studyNo = pick(study.getStudyNo(), studyNo);
        modality = pick(study.getModality(), modality);
        examBodyPart = pick(study.getExamBodyPart(), examBodyPart);
        examItem = pick(study.getExamItem(), examItem);
    }

    /** Fills the report's patient and request fields from the patient info, keeping its own value where the info has none. */
    public void replaceReportField(PatDetailInfoBean info) {
        if (info == null) {
            return;
        }
        patName = pick(info.getPatName(), patName);
        patGender = pick(info.getPatGender(), patGender);
        patAge = pick(info.getPatAge(), patAge);
        patNo = pick(info.getPatNo(), patNo);
        studyNo = pick(info.getStudyNo(), studyNo);
        examBodyPart = pick(info.getExamBodyPart(), examBodyPart);
        examItem = pick(info.getExamItem(), examItem);
        applyDept = pick(info.getApplyDept(), applyDept);
        applyDoctor = pick(info.getApplyDoctor(), applyDoctor);
        clinicDiagnosis = pick(info.getClinicDiagnosis(), clinicDiagnosis);
    }

    private static String pick(String value, String old) {
        // Null and empty strings both keep the old value. A string of spaces counts as a value and
        // replaces it.
        return TextUtils.isEmpty(value) ? old : value;
    }

    public DiagnosisReportBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both, or every later field would be read into the wrong slot.
     */
    protected DiagnosisReportBean(Parcel in) {
        seriesUuid = in.readString();
        instanceUuid = in.readString();
        finding = in.readString();
        conclusion = in.readString();
        patName = in.readString();
        patGender = in.readString();
        patAge = in.readString();
        patNo = in.readString();
        studyNo = in.readString();
        modality = in.readString();
        examBodyPart = in.readString();
        examItem = in.readString();
        applyDept = in.readString();
        applyDoctor = in.readString();
        clinicDiagnosis = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field.
        dest.writeString(seriesUuid);
        dest.writeString(instanceUuid);
        dest.writeString(finding);
        dest.writeString(conclusion);
        dest.writeString(patName);
        dest.writeString(patGender);
        dest.writeString(patAge);
        dest.writeString(patNo);
        dest.writeString(studyNo);
        dest.writeString(modality);
        dest.writeString(examBodyPart);
        dest.writeString(examItem);
        dest.writeString(applyDept);
        dest.writeString(applyDoctor);
        dest.writeString(clinicDiagnosis);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild the bean, for example from the "result"
     * extra.
     */
    public static final Creator<DiagnosisReportBean> CREATOR = new Creator<DiagnosisReportBean>() {
        @Override
        public DiagnosisReportBean createFromParcel(Parcel in) {
            return new DiagnosisReportBean(in);
        }

        @Override
        public DiagnosisReportBean[] newArray(int size) {
            // Lets Parcel build arrays of this type. The slots start null.
            return new DiagnosisReportBean[size];
        }
    };
}
