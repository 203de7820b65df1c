package cn.quaderex.feitu.mvp.view;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.AttentionClassifyModel;

/**
 * A study's favourite state and the classifications it can be filed under.
 */
public interface SeriesView {

    void error(String msg);

    void onFavorClassifyLoaded(SeriesEntity seriesEntity, int position, List<AttentionClassifyModel> classifyModelList);

    void onFavorSaved(SeriesEntity seriesEntity, int position, String mIds, Boolean isFavor);
}
