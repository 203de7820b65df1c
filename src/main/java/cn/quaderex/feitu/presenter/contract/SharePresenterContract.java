package cn.quaderex.feitu.presenter.contract;

/**
 * Asks the server to create a share link for a study with the chosen options.
 */
public interface SharePresenterContract {

    void requestShareData(String studyType, String studyId, String userId, int limitHours, boolean anonymous,
                          boolean encrypt, int studyHistory, String source, boolean train, String trainModel,
                          boolean downloadDicom);
}
