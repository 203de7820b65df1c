/*
 * Requests behind the patient privacy and fee dialogs; each one names the study by its uuid,
 * hospital code and study date.
 */
package cn.quaderex.feitu.presenter.contract;

/**
 * Reads and edits a patient's private details and registration-fee check.
 */
public interface FeePresenterContract {

    void loadPatPrivacyInfo(String pntStudyUuid, String studyDate, String hospitalCode, boolean patPrivacy);

    void updatePatPrivacyInfo(String pntStudyUuid, String idCard, String phone, String hospitalCode, String studyDate);

    /**
     * Same request as updatePatPrivacyInfo, with the registration fee sent as well.
     */
    void updatePatPrivacyInfoWithFee(String pntStudyUuid, String idCard, String phone, String fee, String hospitalCode, String studyDate);

    /**
     * Changes only the fee check, through two flags, and sends no privacy details.
     */
    void updateFeeCheck(String pntStudyUuid, String hospitalCode, boolean useDefault, boolean skipFeeCheck, String studyDate);
}
