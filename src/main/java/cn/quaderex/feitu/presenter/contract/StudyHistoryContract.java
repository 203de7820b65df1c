package cn.quaderex.feitu.presenter.contract;

/**
 * The patient's detail record and study history, both found by the study's hospital, uuid and
 * time.
 */
public interface StudyHistoryContract {
    void loadPatDetailInfo(String hospitalCode, String studyUuid, String studyTime);

    void loadStudyHistory(String hospitalCode, String studyUuid, String studyTime);
}
