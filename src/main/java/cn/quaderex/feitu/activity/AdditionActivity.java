/*
 * Lists the additional materials of one study. The study arrives as a Serializable extra, and its
 * hospital code, uuid and id go as parameters to api/study/additions. Each element of the answer's
 * result array then becomes a numbered line shown through showLines. Without a study the list is
 * shown empty and no request is sent. Requests started with this activity are cancelled in
 * onDestroy.
 */
package cn.quaderex.feitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.overlay.TokenHelper;

/**
 * The additional materials of a study (GET api/study/additions).
 */
public class AdditionActivity extends SimpleListActivity {

    /**
     * Shared by both start overloads, so the Activity and Fragment paths put identical extras in
     * the Intent.
     */
    private static Intent intent(Context context, SeriesEntity study, boolean editable) {
        return new Intent(context, AdditionActivity.class).putExtra("extra_study_entity", study).putExtra("editable", editable);
    }

    public static void start(Activity activity, SeriesEntity study, boolean editable) {
        activity.startActivity(intent(activity, study, editable));
    }

    public static void start(Fragment fragment, SeriesEntity study, boolean editable) {
        fragment.startActivity(intent(fragment.getContext(), study, editable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("附加资料");
        SeriesEntity study = (SeriesEntity) getIntent().getSerializableExtra("extra_study_entity");
        if (study == null) {
            showLines(new ArrayList<>());
            return;
        }
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", study.getHospitalCode());
        params.put("studyUuid", study.getStudyUuid());
        params.put("studyId", study.getStudyId());
        showLoadingDialog();
        // A refused or failed answer goes to error, which closes the loading dialog and shows the
        // message, and showLines is not called for it.
        HttpRequestManager.get(this, "api/study/additions", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                List<String> items = new ArrayList<>();
                // A result that is missing or is not a JSON array leaves items empty, so an empty
                // list is shown.
                if (entity.getResult() != null && entity.getResult().isJsonArray()) {
                    int index = 1;
                    for (JsonElement addition : entity.getResult().getAsJsonArray()) {
                        // The index starts at 1 and counts every element, named or not:
                        // [{"name":"CT"},{"id":5}] gives "附加资料 1：CT" and "附加资料 2".
                        items.add("附加资料 " + index++ + (addition.isJsonObject() && addition.getAsJsonObject().has("name")
                                ? "：" + addition.getAsJsonObject().get("name").getAsString() : ""));
                    }
                }
                showLines(items);
            }
        });
    }

    @Override
    protected void onDestroy() {
        HttpRequestManager.cancelRequests(this);
        super.onDestroy();
    }
}
