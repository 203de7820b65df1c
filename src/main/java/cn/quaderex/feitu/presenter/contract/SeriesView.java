package cn.quaderex.feitu.presenter.contract;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.AttentionClassifyModel;

/**
 * A study's favourite state and the classifications it can be filed under.
 */
public interface SeriesView {

    void error(String msg);

    void onFavorClassifyLoaded(SeriesEntity seriesEntity, int position, List<AttentionClassifyModel> classifyModelList);

    void onFavorSaved(SeriesEntity seriesEntity, int position, String classifyIds, Boolean isFavor);

    /** Files the study at position under the given classification ids again. */
    void updateFavorClassify(String classifyIds, int position);

    /** Opens the classification choice for the study at position. */
    void loadFavorClassify(SeriesEntity seriesEntity, int position);
}
