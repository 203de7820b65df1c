package cn.quaderex.feitu.presenter.contract;

/**
 * Loads one page of a study list. lastStudyTime and lastStudyUuids are the cursor taken from the
 * tail of the previous page (null and "" for the first page); queryParam is the list's filter.
 */
public interface ListPresenter {

    void loadList(int pageSize, int pageIndex, String lastStudyTime, String lastStudyUuids, Object queryParam, boolean refresh);
}
