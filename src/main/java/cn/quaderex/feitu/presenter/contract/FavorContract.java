package cn.quaderex.feitu.presenter.contract;

import cn.quaderex.common2.model.SeriesEntity;

/**
 * Favourites of a study row: toggleFavor loads the user's favourite classes so the screen can
 * choose, saveFavor stores the chosen class ids (empty ids remove the favourite).
 */
public interface FavorContract {

    void toggleFavor(SeriesEntity entity, int position);

    void saveFavor(SeriesEntity entity, int position, String classifyIds, Boolean isAdd);
}
