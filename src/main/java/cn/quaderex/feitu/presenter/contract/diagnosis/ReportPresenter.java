package cn.quaderex.feitu.presenter.contract.diagnosis;

/**
 * Works on the diagnosis report of a received study. Write, edit and audit lock the report for the
 * user and return it; unlock releases the lock of the given scene.
 */
public interface ReportPresenter {

    void writeReport(String studyUuid, String studyId, String hospitalCode);

    void editReport(String studyUuid, String studyId, String hospitalCode, String seriesUuid, String instanceUuid, String lockScene);

    void auditReport(String studyUuid, String studyId, String hospitalCode, String seriesUuid, String instanceUuid);

    void issueReport(String studyUuid, String studyId);

    void unlockReport(String seriesUuid, String studyId, String hospitalCode, String studyUuid, String lockScene);
}
