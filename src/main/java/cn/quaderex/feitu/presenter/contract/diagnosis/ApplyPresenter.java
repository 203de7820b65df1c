package cn.quaderex.feitu.presenter.contract.diagnosis;

/**
 * Applies for a remote diagnosis of a study.
 */
public interface ApplyPresenter {

    /** Hospitals that accept diagnosis requests from the given own hospital. */
    void searchHospitals(String ownHospitalCode);

    void applyDiagnosis(String studyUuid, String receiverHospitalCode, String studyId, boolean isEmergency, String description);
}
