package cn.quaderex.feitu.mvp.presenter.diagnosis;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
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
 * Loads the diagnosis applications page by page, newest apply time first. After the first page
 * the apply time and uuids at the tail of the previous page are sent as the cursor; the query
 * parameter, if any, is sent as the keyword. Requests are tagged with the view.
 */
public class ApplyListPresenter implements ListPresenter {
    private final ListDataView view;

    public ApplyListPresenter(ListDataView view) {
        this.view = view;
    }

    @Override
    public void loadList(int pageSize, int pageIndex, String lastApplyTime, String lastStudyUuids, Object queryParam, final boolean refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("token", TokenHelper.getToken());
        params.put("userId", TokenHelper.getUserId());
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        if (lastApplyTime != null) {
            params.put("lastApplyTime", lastApplyTime);
        }
        params.put("lastStudyUuids", lastStudyUuids == null ? "" : lastStudyUuids);
        if (queryParam != null) {
            params.put("keyword", String.valueOf(queryParam));
        }
        HttpRequestManager.get(view, "api/diagnosis/apply/list", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                List<SeriesEntity> list = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<SeriesEntity>>() {}.getType());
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
