/*
 * Each load sends one GET with the token parameters, parses the JSON array result with a TypeToken
 * and hands the list to SearchAttentView. A non-success answer is turned into a failure, so the
 * server's message and network errors both reach view.error. The two loads share no state and can
 * run in any order.
 */
package cn.quaderex.feitu.mvp.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import cn.quaderex.feitu.mvp.view.SearchAttentView;
import cn.quaderex.feitu.presenter.contract.SearchAttentPresenterContract;
import cn.quaderex.model.entity.AttentionClassifyModel;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.entity.SearchHospitalBean;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads the hospitals whose favourites the user may search, and the favourite classes of one
 * hospital. Requests are tagged with the screen's context.
 */
public class SearchAttentPresenter implements SearchAttentPresenterContract {
    /**
     * Used as the request tag instead of the view.
     */
    private final Context context;
    private final SearchAttentView view;

    public SearchAttentPresenter(Context context, SearchAttentView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadHospitalList() {
        // The hospital list needs no parameters beyond the token ones.
        HttpRequestManager.get(context, "api/favor/hospitals", TokenHelper.params(), new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                // The result is read as a JSON array of hospitals and passed on as parsed.
                List<SearchHospitalBean> items = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<SearchHospitalBean>>() {}.getType());
                view.onHospitalListLoaded(items);
                return true;
            }

            /** An empty list still lets the screen restore a saved area hospital. */
            @Override
            protected boolean onFailure(String message) {
                view.error(message);
                view.onHospitalListLoaded(null);
                return true;
            }
        });
    }

    @Override
    public void loadClassifyList(String hospitalCode) {
        Map<String, String> params = TokenHelper.params();
        // The hospital code is sent as given by the caller.
        params.put("hospitalCode", hospitalCode);
        HttpRequestManager.get(context, "api/favor/classify", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                List<AttentionClassifyModel> items = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<AttentionClassifyModel>>() {}.getType());
                view.onClassifyListLoaded(items);
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                // Unlike the hospital list, a failure here only reports the error and sends no
                // list to the view.
                view.error(message);
                return true;
            }
        });
    }

}
