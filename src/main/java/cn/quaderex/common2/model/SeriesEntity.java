/*
 * One study as the server lists and details it: patient, exam, diagnosis/report state, favour,
 * and its image, report and film series. Serializable because it travels in Intent extras and
 * fragment arguments; clone() gives a shallow copy whose lists can be replaced without touching
 * the original.
 */
package cn.quaderex.common2.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds values only: apart from clone, each method is a plain getter or setter with no checks, so
 * null, empty or unexpected values pass through unchanged. Fields such as pntStudyUuid, modality
 * and count have no setter, so no method here changes them after the object is built or
 * deserialized.
 */
public class SeriesEntity implements Serializable, Cloneable {
    /**
     * studyId, studyUuid and hospitalCode name the study in requests. AdditionActivity sends all
     * three to api/study/additions, and EditPatInfoActivity sends hospitalCode and studyUuid to
     * api/patient/update.
     */
    private String studyId;
    private String studyUuid;
    private String pntStudyUuid;
    private String hospitalCode;
    private String hospitalName;
    private String patName;
    private String patNo;
    /**
     * Kept as received. GenderFormatter.format accepts a code such as "F" or a word such as "女".
     * It trims and upper-cases the value before the lookup, keeps a value that is no code, and
     * gives "" for null.
     */
    private String patGender;
    private String patAge;
    private String studyNo;
    /**
     * The time fields are plain strings with no format enforced. DateUtils.parse turns one into a
     * Date only with the matching pattern, and returns null on a mismatch.
     */
    private String studyTime;
    private String applyTime;
    private String issueTime;
    private String modality;
    private String examBodyPart;
    private String examItem;
    private String checkPart;
    private String checkItem;
    /**
     * Text, not a number: the codes "1" to "7" are the keys of GenderFormatter.clinicSourceMap, so
     * a value outside them finds no display text there and the lookup returns null.
     */
    private String clinicSource;
    private String visitsStatus;
    private String attributes;
    private String attach;
    private String receiver;
    private String receiverHospitalName;
    /**
     * Primitive ints and booleans cannot be null: a value that was never set reads 0 or false,
     * which looks the same as a real 0 or false.
     */
    private int status;
    private int diagnosisState;
    private String draftFlag;
    private String interimReport;
    private String rptDoctor;
    private String adtDoctor;
    private String returnDoctor;
    /**
     * The three lock fields are set one by one and nothing here ties them together, so clearing a
     * lock means clearing each field.
     */
    private String lockScene;
    private String lockerId;
    private String lockerName;
    /**
     * rpFlag and pacsReport are read-only ints; like the other int fields, they read 0 when no
     * value was ever given.
     */
    private int rpFlag;
    private int pacsReport;
    private boolean urgent;
    /**
     * favor and favorClassifyIds have separate setters with no link between them, so a caller that
     * changes favour state has to keep both in step itself.
     */
    private int favor;
    private String favorClassifyIds;
    private int count;
    private int totalCount;
    private boolean needRestore;
    private boolean imageQrAnony;
    private String downloadDomain;
    private String urlReplaceStr;
    /**
     * The three lists may be null until set. Getters return the held list itself, so adding to
     * getImageSeries() changes this entity and every clone made from it. For the entity to go into
     * an Intent extra, the list objects held here must themselves be serializable.
     */
    private List<ImageSeriesBean> imageSeries;
    private List<ReportSeriesBean> reportSeries;
    private List<FilmSeriesBean> filmSeries;

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getStudyUuid() {
        return studyUuid;
    }

    public void setStudyUuid(String studyUuid) {
        this.studyUuid = studyUuid;
    }

    public String getPntStudyUuid() {
        return pntStudyUuid;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public String getPatNo() {
        return patNo;
    }

    public void setPatNo(String patNo) {
        this.patNo = patNo;
    }

    public String getPatGender() {
        return patGender;
    }

    public void setPatGender(String patGender) {
        this.patGender = patGender;
    }

    public String getPatAge() {
        return patAge;
    }

    public void setPatAge(String patAge) {
        this.patAge = patAge;
    }

    public String getStudyNo() {
        return studyNo;
    }

    public void setStudyNo(String studyNo) {
        this.studyNo = studyNo;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getModality() {
        return modality;
    }

    public String getExamBodyPart() {
        return examBodyPart;
    }

    public void setExamBodyPart(String examBodyPart) {
        this.examBodyPart = examBodyPart;
    }

    public String getExamItem() {
        return examItem;
    }

    public void setExamItem(String examItem) {
        this.examItem = examItem;
    }

    public String getCheckPart() {
        return checkPart;
    }

    public String getCheckItem() {
        return checkItem;
    }

    public String getClinicSource() {
        return clinicSource;
    }

    public String getVisitsStatus() {
        return visitsStatus;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverHospitalName() {
        return receiverHospitalName;
    }

    public void setReceiverHospitalName(String receiverHospitalName) {
        this.receiverHospitalName = receiverHospitalName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDiagnosisState() {
        return diagnosisState;
    }

    public void setDiagnosisState(int diagnosisState) {
        this.diagnosisState = diagnosisState;
    }

    public String getDraftFlag() {
        return draftFlag;
    }

    public void setDraftFlag(String draftFlag) {
        this.draftFlag = draftFlag;
    }

    public String getInterimReport() {
        return interimReport;
    }

    public void setInterimReport(String interimReport) {
        this.interimReport = interimReport;
    }

    public String getRptDoctor() {
        return rptDoctor;
    }

    public void setRptDoctor(String rptDoctor) {
        this.rptDoctor = rptDoctor;
    }

    public String getAdtDoctor() {
        return adtDoctor;
    }

    public void setAdtDoctor(String adtDoctor) {
        this.adtDoctor = adtDoctor;
    }

    public String getReturnDoctor() {
        return returnDoctor;
    }

    public void setReturnDoctor(String returnDoctor) {
        this.returnDoctor = returnDoctor;
    }

    public String getLockScene() {
        return lockScene;
    }

    public void setLockScene(String lockScene) {
        this.lockScene = lockScene;
    }

    public String getLockerId() {
        return lockerId;
    }

    public void setLockerId(String lockerId) {
        this.lockerId = lockerId;
    }

    public String getLockerName() {
        return lockerName;
    }

    public void setLockerName(String lockerName) {
        this.lockerName = lockerName;
    }

    public int getRpFlag() {
        return rpFlag;
    }

    public int getPacsReport() {
        return pacsReport;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public int getFavor() {
        return favor;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    public String getFavorClassifyIds() {
        return favorClassifyIds;
    }

    public void setFavorClassifyIds(String favorClassifyIds) {
        this.favorClassifyIds = favorClassifyIds;
    }

    public int getCount() {
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isNeedRestore() {
        return needRestore;
    }

    public void setNeedRestore(boolean needRestore) {
        this.needRestore = needRestore;
    }

    public boolean isImageQrAnony() {
        return imageQrAnony;
    }

    public void setImageQrAnony(boolean imageQrAnony) {
        this.imageQrAnony = imageQrAnony;
    }

    public String getDownloadDomain() {
        return downloadDomain;
    }

    public String getUrlReplaceStr() {
        return urlReplaceStr;
    }

    public List<ImageSeriesBean> getImageSeries() {
        return imageSeries;
    }

    public List<ReportSeriesBean> getReportSeries() {
        return reportSeries;
    }

    public void setReportSeries(List<ReportSeriesBean> reportSeries) {
        this.reportSeries = reportSeries;
    }

    public List<FilmSeriesBean> getFilmSeries() {
        return filmSeries;
    }

    public void setFilmSeries(List<FilmSeriesBean> filmSeries) {
        this.filmSeries = filmSeries;
    }

    /**
     * super.clone copies each field's value, so strings and the three lists are shared with the
     * original. setReportSeries or setFilmSeries on the copy leaves the original alone, while
     * changing a shared list's contents changes both. The covariant return type spares callers a
     * cast.
     */
    @Override
    public SeriesEntity clone() {
        try {
            return (SeriesEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            // Never reached, because the class implements Cloneable; wrapping the exception in
            // AssertionError keeps the checked exception out of clone's signature.
            throw new AssertionError(e);
        }
    }

    /** One image series of the study; iconKey names its thumbnail, imageCount is a number as text. */
    public static class ImageSeriesBean implements Serializable {
        /**
         * There are no setters, so the four values are only ever the ones the object was built or
         * deserialized with.
         */
        private String seriesId;
        private String seriesUuid;
        private String iconKey;
        /**
         * A caller that needs the count as a number must parse it and handle null or non-numeric
         * text itself.
         */
        private String imageCount;

        public String getSeriesId() {
            return seriesId;
        }

        public String getSeriesUuid() {
            return seriesUuid;
        }

        public String getIconKey() {
            return iconKey;
        }

        public String getImageCount() {
            return imageCount;
        }
    }

    /** One report series; reportType "pdf" is shown as a PDF, reportSource names where it comes from. */
    public static class ReportSeriesBean implements Serializable {
        /**
         * Serializable because it travels inside a SeriesEntity; an element that was not
         * serializable would make serializing the whole entity fail with NotSerializableException.
         */
        private String seriesId;
        private String seriesUuid;
        private String reportType;
        private String reportSource;

        public String getSeriesId() {
            return seriesId;
        }

        public String getSeriesUuid() {
            return seriesUuid;
        }

        public String getReportType() {
            return reportType;
        }

        public String getReportSource() {
            return reportSource;
        }
    }

    /** One film series; only counted by the screens. */
    public static class FilmSeriesBean implements Serializable {
    }
}
