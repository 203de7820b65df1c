/*
 * Runs the two server steps of favouriting a study row for a SeriesActionListener. toggleFavor
 * fetches the favourite classes of the row's hospital for showClassifyDialog, and saveFavor posts
 * the chosen class ids and reports back through onFavorSaved. The entity and position pass through
 * both steps unchanged, so the view can update the right row. Both requests use Answer, which
 * sends non-success answers and failures to view.error.
 */
package cn.quaderex.feitu.mvp.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.view.SeriesActionListener;
import cn.quaderex.feitu.presenter.contract.FavorContract;
import cn.quaderex.model.entity.AttentionClassifyModel;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Favourites of one study row: loads the favourite classes of the study's hospital for the screen
 * to choose from, and saves the chosen class ids. Requests are tagged with the context.
 */
public class FavorPresenter implements FavorContract {
    private final Context context;
    /**
     * Final and never cleared, so every answer reaches this view.
     */
    private final SeriesActionListener view;

    public FavorPresenter(Context context, SeriesActionListener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void toggleFavor(final SeriesEntity entity, final int position) {
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", entity.getHospitalCode());
        HttpRequestManager.get(context, "api/favor/classify", params, new Answer() {
            @Override
            void onResult(ResponseEntity result) {
                List<AttentionClassifyModel> list = JsonUtils.fromJson(result.getResult(),
                        new TypeToken<List<AttentionClassifyModel>>() {}.getType());
                view.showClassifyDialog(entity, position, list);
            }
        });
    }

    @Override
    public void saveFavor(final SeriesEntity entity, final int position, final String classifyIds, final Boolean isAdd) {
        Map<String, String> params = TokenHelper.params();
        params.put("studyUuid", entity.getStudyUuid());
        params.put("hospitalCode", entity.getHospitalCode());
        // A null classifyIds is sent as an empty string, but onFavorSaved still receives the
        // original null.
        params.put("classifyIds", classifyIds == null ? "" : classifyIds);
        HttpRequestManager.post(context, "api/favor/save", params, new Answer() {
            @Override
            void onResult(ResponseEntity result) {
                // isAdd is not sent to the server; it only travels back to the view with the
                // entity and position.
                view.onFavorSaved(entity, position, classifyIds, isAdd);
            }
        });
    }

    /** Hands a successful answer on and any error to the view. */
    private abstract class Answer extends HttpCallback<Object> {
        abstract void onResult(ResponseEntity result);

        @Override
        protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
            // A non-success answer reuses onFailure, so onResult runs only for success answers.
            if (!TokenHelper.isSuccess(entity)) {
                return onFailure(entity.getMessage());
            }
            onResult(entity);
            return true;
        }

        @Override
        protected boolean onFailure(String message) {
            // Every error from either request is handed to the view, and true marks it as handled.
            view.error(message);
            return true;
        }
    }
}
