package cn.quaderex.feitu.presenter.contract.diagnosis;

/**
 * Takes over a study sent for remote diagnosis.
 */
public interface ReceivePresenter {

    void receiveStudy(String studyUuid, String studyId);
}
