package cn.quaderex.feitu.presenter.contract;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.view.BaseView;

/**
 * A paged study list: receives one page, with the server's notice message (empty for none) and
 * whether it replaces the list (refresh) or is appended.
 */
public interface ListDataView extends BaseView {

    void onListLoaded(List<SeriesEntity> list, String msg, Boolean isRefresh);
}
