package cn.quaderex.feitu.presenter.contract;

import cn.quaderex.common2.model.SeriesEntity;

/**
 * Files a study under favourite classifications, or removes it.
 */
public interface SeriesPresenter {

    void loadFavorClassify(SeriesEntity seriesEntity, int position);

    void updateClassify(SeriesEntity seriesEntity, int position, String classifyIds);

    void saveFavor(SeriesEntity seriesEntity, int position, String classifyIds, Boolean isFavor);
}
