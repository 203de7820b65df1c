/*
 * Shows one text line per film series of the study passed in the "extra_study_entity" extra, on
 * the list screen of SimpleListActivity. Both start methods build the same intent, one from an
 * Activity and one from a Fragment.
 */
package cn.quaderex.feitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.common2.model.SeriesEntity;

/**
 * The films of a study, one line each.
 */
public class FilmActivity extends SimpleListActivity {

    private static Intent intent(Context context, SeriesEntity study, QrCodeEntity qrCode) {
        return new Intent(context, FilmActivity.class).putExtra("extra_study_entity", study).putExtra("qr_entity", qrCode);
    }

    public static void start(Activity activity, SeriesEntity study, QrCodeEntity qrCode) {
        activity.startActivity(intent(activity, study, qrCode));
    }

    public static void start(Fragment fragment, SeriesEntity study, QrCodeEntity qrCode) {
        fragment.startActivity(intent(fragment.getContext(), study, qrCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SeriesEntity study = (SeriesEntity) getIntent().getSerializableExtra("extra_study_entity");
        // Without a study the title falls back to a plain film title; otherwise it names the
        // patient.
        initTitle(study == null ? "胶片" : study.getPatName() + " 的胶片");
        List<String> items = new ArrayList<>();
        if (study != null && study.getFilmSeries() != null) {
            for (int i = 1; i <= study.getFilmSeries().size(); i++) {
                items.add("胶片 " + i + "（" + study.getStudyNo() + "）");
            }
        }
        showLines(items);
    }
}
