package cn.quaderex.feitu.presenter.contract;

/**
 * Releases the lock a doctor holds on a PACS report.
 */
public interface UnlockContract {
    void unlock(int pacsStatus, String seriesUuid, String studyId, String hospitalCode, String studyUuid,
                String lockScene);

    /** The same for a study that has a saved draft (draftFlag "1"). */
    void unlock(int pacsStatus, String draftFlag, String seriesUuid, String studyId, String hospitalCode,
                String studyUuid, String lockScene);
}
