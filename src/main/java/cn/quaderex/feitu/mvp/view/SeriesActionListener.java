package cn.quaderex.feitu.mvp.view;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.AttentionClassifyModel;

/**
 * Favourite actions on a study row: the favour presenter's answers (classes to choose from, the
 * saved favourite) and the choices made in the classify popup and dialog.
 */
public interface SeriesActionListener extends BaseView {

    void showClassifyDialog(SeriesEntity entity, int position, List<AttentionClassifyModel> list);

    void onFavorSaved(SeriesEntity entity, int position, String classifyIds, Boolean isAdd);

    void onFavorClick(SeriesEntity entity, int adapterPos);

    void onItemFavor(String classifyIds, int position);

    void onClassifySelected(String classifyIds, int position, Boolean isFavor);
}
