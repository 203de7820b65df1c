/*
 * Fetches one page of a study list for a ListDataView. loadList adds the paging fields to the
 * token parameters and sends a GET. A success answer is parsed into SeriesEntity rows and handed
 * to onListLoaded with the caller's refresh flag; any other outcome goes to view.error. The path
 * and query name are fixed per instance, so one presenter serves one list.
 */
package cn.quaderex.feitu.mvp.presenter;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.presenter.contract.ListDataView;
import cn.quaderex.feitu.presenter.contract.ListPresenter;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads a paged list of studies: by default the AI demonstration studies of one type (the query
 * parameter, GET api/ai/demos); with another path and query name, any other study list of the
 * same form. Requests are tagged with the view.
 */
public class AIDemoListPresenter implements ListPresenter {
    private final ListDataView view;
    private final String path;
    private final String queryName;

    public AIDemoListPresenter(ListDataView view) {
        this(view, "api/ai/demos", "type");
    }

    public AIDemoListPresenter(ListDataView view, String path, String queryName) {
        this.view = view;
        this.path = path;
        this.queryName = queryName;
    }

    @Override
    public void loadList(int pageSize, int pageIndex, String lastStudyTime, String lastStudyUuids, Object queryParam, final boolean refresh) {
        // TokenHelper supplies the base parameters, and the paging fields are added to that map.
        Map<String, String> params = TokenHelper.params();
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        // A null lastStudyTime is left out of the request, while lastStudyUuids is always sent, as
        // an empty string when null.
        if (lastStudyTime != null) {
            params.put("lastStudyTime", lastStudyTime);
        }
        params.put("lastStudyUuids", lastStudyUuids == null ? "" : lastStudyUuids);
        // Any object is sent through String.valueOf, so a type of 2 becomes "2"; null sends no
        // query field at all.
        if (queryParam != null) {
            params.put(queryName, String.valueOf(queryParam));
        }
        HttpRequestManager.get(view, path, params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // A non-success answer goes through onFailure, so the view gets the server's
                // message by the same path as a transport failure.
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                List<SeriesEntity> list = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<SeriesEntity>>() {}.getType());
                // A null parse result becomes an empty list, so the view always gets a list. The
                // refresh flag is passed through unchanged.
                view.onListLoaded(list == null ? new ArrayList<SeriesEntity>() : list, entity.getMessage(), refresh);
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.error(message);
                return true;
            }
        });
    }
}
