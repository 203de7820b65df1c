package cn.quaderex.feitu.presenter.contract;

/**
 * Loads the additions (extra files) of a study into the attached view.
 */
public interface AdditionContract {
    void attachView(StudyDetailView view);

    /** Answers after this are dropped. */
    void detachView();

    void loadAdditions(String hospitalCode, String studyUuid);
}
