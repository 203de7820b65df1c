package cn.quaderex.feitu.fragment.pacs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.fragment.BaseListFragment;
import cn.quaderex.feitu.presenter.contract.ListDataView;
import cn.quaderex.feitu.presenter.contract.ListPresenter;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * The paged list of cloud PACS studies (GET api/pacs/list). The query parameter is a search
 * keyword, null for all. A tapped row opens CloudPacsStudyDetailsActivity (see BaseListFragment).
 */
public class CloudPacsStudyFragment extends BaseListFragment<String> {

    @Override
    public ListPresenter createPresenter() {
        return new PacsListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getRootView();
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRefreshDone(queryParam);
    }

    /** Loads one page of the user's cloud PACS studies; requests are tagged with the view. */
    private static class PacsListPresenter implements ListPresenter {
        private final ListDataView view;

        PacsListPresenter(ListDataView view) {
            this.view = view;
        }

        @Override
        public void loadList(int pageSize, int pageIndex, String lastStudyTime, String lastStudyUuids, Object queryParam, final boolean refresh) {
            Map<String, String> params = new HashMap<>();
            params.put("token", TokenHelper.getToken());
            params.put("userId", TokenHelper.getUserId());
            params.put("pageSize", String.valueOf(pageSize));
            params.put("pageIndex", String.valueOf(pageIndex));
            if (lastStudyTime != null) {
                params.put("lastStudyTime", lastStudyTime);
            }
            params.put("lastStudyUuids", lastStudyUuids == null ? "" : lastStudyUuids);
            if (queryParam != null) {
                params.put("keyword", String.valueOf(queryParam));
            }
            HttpRequestManager.get(view, "api/pacs/list", params, new HttpCallback<Object>() {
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
}
