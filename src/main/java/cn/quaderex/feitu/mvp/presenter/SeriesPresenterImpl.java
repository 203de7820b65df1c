/*
 * Both requests carry the study's hospital code with the token parameters, and both echo the
 * SeriesEntity and its list position back to SeriesView so the view can update that row.
 * loadFavorClassify parses the answer as a list of AttentionClassifyModel; updateClassify and
 * saveFavor send the chosen ids as one string. In every request a non-success answer is treated as
 * a failure and its message goes to view.error.
 */
package cn.quaderex.feitu.mvp.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.presenter.contract.SeriesView;
import cn.quaderex.feitu.presenter.contract.SeriesPresenter;
import cn.quaderex.model.entity.AttentionClassifyModel;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads the favourite classifications of a study's hospital (GET api/favor/classify) and files the
 * study under the chosen ones, or removes it with none (POST api/favor/save).
 */
public class SeriesPresenterImpl implements SeriesPresenter {
    /**
     * Tag of every request in this class.
     */
    private final Context context;
    private final SeriesView view;

    public SeriesPresenterImpl(Context context, SeriesView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadFavorClassify(final SeriesEntity seriesEntity, final int position) {
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", seriesEntity.getHospitalCode());
        HttpRequestManager.get(context, "api/favor/classify", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                // The result is a JSON array of classes, parsed with a TypeToken for the list
                // type.
                List<AttentionClassifyModel> list = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<AttentionClassifyModel>>() { }.getType());
                view.onFavorClassifyLoaded(seriesEntity, position, list);
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.error(message);
                return true;
            }
        });
    }

    @Override
    public void updateClassify(SeriesEntity seriesEntity, int position, String classifyIds) {
        // The flag is derived from the ids: a non-empty string such as "3" gives isFavor true,
        // while null or "" gives false.
        saveFavor(seriesEntity, position, classifyIds, classifyIds != null && !classifyIds.isEmpty());
    }

    @Override
    public void saveFavor(final SeriesEntity seriesEntity, final int position, final String classifyIds, final Boolean isFavor) {
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", seriesEntity.getHospitalCode());
        params.put("studyUuid", seriesEntity.getStudyUuid());
        // A null id string is sent as "", the same as choosing no class.
        params.put("classifyIds", classifyIds == null ? "" : classifyIds);
        HttpRequestManager.post(context, "api/favor/save", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                // The view gets the ids and flag as they were sent, not values read from the
                // answer.
                view.onFavorSaved(seriesEntity, position, classifyIds, isFavor);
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
