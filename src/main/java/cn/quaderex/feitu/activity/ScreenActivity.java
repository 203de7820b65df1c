/*
 * Loads one study by hospital code, study id and study UUID, and lists its key fields as labelled
 * lines. start stores the three ids as extras under the same key names that onCreate copies into
 * the request, so a key renamed in one place must be renamed in the other. Pending requests are
 * cancelled in onDestroy.
 */
package cn.quaderex.feitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;

/**
 * A study's key facts on one screen, read fresh from the server (GET api/study/detail).
 */
public class ScreenActivity extends SimpleListActivity {

    public static void start(Context context, String hospitalCode, String studyId, String studyUuid) {
        context.startActivity(new Intent(context, ScreenActivity.class).putExtra("hospitalCode", hospitalCode)
                .putExtra("studyId", studyId).putExtra("studyUuid", studyUuid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("检查信息");
        // TokenHelper.params supplies the base map and the three ids are added on top. A missing
        // extra goes in as null.
        Map<String, String> params = TokenHelper.params();
        for (String key : new String[]{"hospitalCode", "studyId", "studyUuid"}) {
            params.put(key, getIntent().getStringExtra(key));
        }
        showLoadingDialog();
        HttpRequestManager.get(this, "api/study/detail", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                SeriesEntity study = JsonUtils.fromJson(entity.getResult(), SeriesEntity.class);
                // showLines clears the screen's own list and copies these six lines into it.
                showLines(new ArrayList<>(Arrays.asList("姓名：" + study.getPatName(), "病人编号：" + study.getPatNo(),
                        "检查编号：" + study.getStudyNo(), "检查类型：" + study.getModality(),
                        "检查时间：" + study.getStudyTime(), "检查医院：" + study.getHospitalName())));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Requests started with this activity are cancelled before it is destroyed, so a late
        // detail answer is dropped.
        HttpRequestManager.cancelRequests(this);
        super.onDestroy();
    }
}
